/*
 * Binds message rows held as HashMap entries to wodexiaoxi_list_item views showing an avatar, an
 * optional picture attachment, the client type, the sender alias with an optional red count, HTML
 * content and a formatted date. Each bind reuses the ListItemView holder kept as the row's tag.
 * The static isAmrFile decides whether an attachment is treated as a picture: a path ending in
 * ".amr" hides the picture view instead of loading it. Tapping the avatar opens
 * Common.ShowUserInfo, and tapping the picture opens popupPicture, a dialog with the same image.
 */
package com.ralvebex.pointshow.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.SystemSetup;

import java.util.ArrayList;
import java.util.HashMap;

public class WoDeXiaoXiAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private LayoutInflater listContainer; // 视图容器
	private ArrayList<HashMap<String, Object>> listItems;// 数据集合
	private ListItemView selectItem = null;// 自定义控件集合

	/**
	 * Sized once from getCount() in the constructor; an index at or past that size throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private boolean[] hasChecked;// 记录所有选项目前的状态

	public WoDeXiaoXiAdapter(Context context,
			ArrayList<HashMap<String, Object>> listItems) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;

		hasChecked = new boolean[getCount()];
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	// 切换选项的状态
	private void checkedChange(final int checkedID) {
		hasChecked[checkedID] = !hasChecked[checkedID];
	}

	// 获取选项的状态
	public boolean hasChecked(final int checkedID) {
		return hasChecked[checkedID];
	}

	// 用于显示详细信息
	private void showDetailInfo(final int clickID) {
		// "detail" is converted with toString, so a row without that key throws
		// NullPointerException here.
		new AlertDialog.Builder(context)
				.setTitle("详情：" + listItems.get(clickID).get("info"))
				.setMessage(listItems.get(clickID).get("detail").toString())
				.setPositiveButton("确定", null).show();
	}

	public final class ListItemView { // 自定义控件集合

		public Button btnCheck;
		public ImageView imgIcon;

		public TextView tvFrom;
		public TextView tvPerson;
		public TextView tvContent;
		public TextView tvDate;

		public ImageView tvPicture;
	}

	/**
	 * 按先后顺序，分别是每项的视图，位置，及整个列表
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 自定义视图
		ListItemView listItemView = null;

		// Inflation and view lookup happen only for a new row; the holder stored as the tag lets
		// recycled rows skip them.
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.wodexiaoxi_list_item,
					null);

			listItemView.imgIcon = (ImageView) convertView
					.findViewById(R.id.imgIcon);

			listItemView.tvPicture = (ImageView) convertView
					.findViewById(R.id.tvPicture);
			listItemView.imgIcon.setTag(listItems.get(position).get("UserID"));

			listItemView.tvFrom = (TextView) convertView
					.findViewById(R.id.tvFrom);
			listItemView.tvPerson = (TextView) convertView
					.findViewById(R.id.tvPerson);
			listItemView.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			listItemView.tvDate = (TextView) convertView
					.findViewById(R.id.tvDate);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Reassigned on each bind so a recycled avatar opens the user of its current position,
		// read from listItems at click time.
		listItemView.imgIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 弹出窗口,显示用户
				Common.ShowUserInfo(
						context,
						SysUtil.ObjToInt(listItems.get(position).get("UserID")));
			}
		});

		// Global switch: when it is off, the avatar is hidden and neither image load is started.
		if (SystemSetup.ShowPicture) {
			listItemView.imgIcon.setVisibility(View.VISIBLE);
			// 设置图片
			if (!SysUtil.ObjToStr(listItems.get(position).get("Logo")).trim()
					.equals("")) {
				SysUtil.LoadImageFromNetworkWithThread(context, SysUtil
						.ObjToStr(listItems.get(position).get("Logo")),
						listItemView.imgIcon, R.drawable.logo_default_person,
						false);
			} else {
				listItemView.imgIcon
						.setImageResource(R.drawable.logo_default_person);
			}

			// 设置图片附件图片
			if (!SysUtil.ObjToStr(listItems.get(position).get("Attachments"))
					.trim().equals("")) {
				String attachments = SysUtil.ObjToStr(
						listItems.get(position).get("Attachments"));
				// 检查是否是语音文件
				if (!isAmrFile(attachments)) {
					listItemView.tvPicture.setVisibility(View.VISIBLE);
					SysUtil.LoadImageFromNetworkWithThread(context, SysUtil
							.ObjToStr(listItems.get(position).get(
									"Attachments")), listItemView.tvPicture,
							R.drawable.logo_default, false);
					// The click handler is attached only on this picture path.
					listItemView.tvPicture
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									popupPicture(position);
								}
							});
				} else {
					// An amr attachment leaves the picture view hidden.
					listItemView.tvPicture.setVisibility(View.GONE);
				}
			} else {
				// A blank Attachments value hides the picture view so a recycled row does not keep
				// an old image.
				listItemView.tvPicture.setVisibility(View.GONE);
			}
		} else {
			listItemView.imgIcon.setVisibility(View.GONE);
		}

		// A non-blank ClientType gets the 来自 prefix; a blank one clears the text.
		if (!SysUtil.ObjToStr(listItems.get(position).get("ClientType")).trim()
				.equals("")) {
			listItemView.tvFrom.setText("来自"
					+ SysUtil.ObjToStr(listItems.get(position)
							.get("ClientType")));
		} else {
			listItemView.tvFrom.setText("");
		}

		// An empty Count shows only the alias. Otherwise the count is wrapped in red font markup
		// inside brackets, so alias "abc" and Count "3" render as abc[3] with the 3 in red after
		// Html.fromHtml.
		String counts = SysUtil.ObjToStr(listItems.get(position).get("Count"));
		if (counts.equals(""))
			listItemView.tvPerson.setText(Html.fromHtml(SysUtil
					.ObjToStr(listItems.get(position).get("UserAlias"))));
		else
			listItemView.tvPerson.setText(Html.fromHtml(SysUtil
					.ObjToStr(listItems.get(position).get("UserAlias"))
					+ "["
					+ "<font color=red>" + counts + "</font>" + "]"));

		listItemView.tvContent.setText(Html.fromHtml(SysUtil
				.ObjToStr(listItems.get(position).get("Content"))));
		// GetDateTime receives CreateDate as a string and its result is shown as is.
		listItemView.tvDate.setText(SysUtil.GetDateTime(SysUtil
				.ObjToStr(listItems.get(position).get("CreateDate"))));

		// This tag stores the raw UserID object, without an int conversion.
		listItemView.tvPerson.setTag(listItems.get(position).get("UserID"));
		listItemView.tvPerson.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		return convertView;
	}

	// 显示大图片
	private void popupPicture(final int position) {
		// Inflates a separate popup_picture layout for each call and loads the row's attachment
		// into it.
		View layout = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popup_picture, null);
		ImageView img = (ImageView) layout.findViewById(R.id.imgAttachments);
		SysUtil.LoadImageFromNetworkWithThread(context, SysUtil
				.ObjToStr(listItems.get(position).get("Attachments")), img,
				R.drawable.logo_default, false);

		// show() comes first because AlertDialog installs its own layout when it is created, and
		// setContentView afterwards replaces it with the popup.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);

		// Tapping the enlarged image cancels the dialog.
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
	}

	/**
	 * 功能:检测是否是amr文件
	 * 
	 * @param filename
	 * @return boolean
	 */
	public static boolean isAmrFile(String filename) {
		// Only the text after the last dot counts, and the match is case-sensitive: "a/b.amr"
		// gives true, while "b.AMR", "name.", "amr", "" and null give false.
		boolean isAmr = false;
		if (filename != null && filename.length() > 0) {
			int dotPos = filename.lastIndexOf('.');
			// dotPos above -1 means a dot exists, and dotPos below length - 1 means at least one
			// character follows it, so substring never returns an empty extension.
			if (-1 < dotPos && dotPos < filename.length() - 1) {
				if (filename.substring(dotPos + 1).equals("amr")) {
					isAmr = true;
				}
			}
		}
		return isAmr;
	}
}
