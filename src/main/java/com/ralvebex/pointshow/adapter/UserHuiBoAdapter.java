/*
 * Binds a list of HashMap rows to huibo_list_item views showing an avatar, an optional attachment
 * picture, the author alias, HTML content, a formatted date and the client type. Each bind reuses
 * the ListItemView holder kept as the row's tag and resets every field, because rows are recycled.
 * Tapping the author name or avatar opens Common.ShowUserInfo for the row's UserID. Tapping the
 * attachment opens popupPicture, a dialog showing that same image. Binding a row whose UserID
 * matches the logged-in user also writes that row's Logo into the static Common.userlogUrl.
 */
package com.ralvebex.pointshow.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.SystemSetup;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class UserHuiBoAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private LayoutInflater listContainer; // 视图容器
	private ArrayList<HashMap<String, Object>> listItems;// 数据集合
	private ListItemView selectItem = null;// 自定义控件集合

	/**
	 * Sized once from getCount() in the constructor; an index at or past that size throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private boolean[] hasChecked;// 记录所有选项目前的状态

	public UserHuiBoAdapter(Context context,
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

		public ImageView tvPicture;

		public ImageView imgIcon;

		public TextView tvPerson;
		public TextView tvContent;
		public TextView tvDate;
		public TextView tvClient;
		public TextView tvAddress;
		public TextView tvDistance;
	}

	/**
	 * 按先后顺序，分别是每项的视图，位置，及整个列表
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 自定义视图
		ListItemView listItemView = null;

		// Inflation and findViewById happen only for a new row; the holder is stored as the tag so
		// recycled rows take the cheap else branch.
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.huibo_list_item, null);

			listItemView.imgIcon = (ImageView) convertView
					.findViewById(R.id.imgIcon);
			listItemView.tvPerson = (TextView) convertView
					.findViewById(R.id.tvPerson);
			listItemView.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			listItemView.tvDate = (TextView) convertView
					.findViewById(R.id.tvDate);
			listItemView.tvClient = (TextView) convertView
					.findViewById(R.id.tvClient);
			listItemView.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);
			listItemView.tvDistance = (TextView) convertView
					.findViewById(R.id.tvDistance);
			listItemView.tvPicture = (ImageView) convertView
					.findViewById(R.id.tvPicture);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		if (SystemSetup.ShowPicture) {
			listItemView.imgIcon.setVisibility(View.VISIBLE);
			// 设置人员图片
			if (!SysUtil.ObjToStr(listItems.get(position).get("Logo")).trim()
					.equals("")) {
				// A non-blank Logo is handed to LoadImageFromNetworkWithThread with the default
				// person drawable as its fallback, while a blank one sets that drawable directly.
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
				// The attachment view is shown and given its click handler only when Attachments
				// is non-blank; otherwise it is hidden so a recycled row does not keep a previous
				// picture.
				listItemView.tvPicture.setVisibility(View.VISIBLE);
				SysUtil.LoadImageFromNetworkWithThread(context, SysUtil
						.ObjToStr(listItems.get(position).get("Attachments")),
						listItemView.tvPicture, R.drawable.logo_default, false);
				listItemView.tvPicture
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								popupPicture(position);
							}
						});
			} else {
				listItemView.tvPicture.setVisibility(View.GONE);
			}
		} else {
			// With pictures off, both the avatar and the attachment view are hidden.
			listItemView.imgIcon.setVisibility(View.GONE);
			listItemView.tvPicture.setVisibility(View.GONE);
		}

		// 设置文字
		listItemView.tvPerson.setText(SysUtil.ObjToStr(listItems.get(position)
				.get("UserAlias")));
		// The tag holds UserID as an int, but the listeners below read listItems rather than this
		// tag.
		listItemView.tvPerson.setTag(SysUtil.ObjToInt(listItems.get(position)
				.get("UserID")));
		// Content is parsed as HTML, so markup in it is rendered rather than shown as text.
		listItemView.tvContent.setText(Html.fromHtml(SysUtil
				.ObjToStr(listItems.get(position).get("Content"))));
		listItemView.tvDate.setText(SysUtil.GetDateTime(SysUtil
				.ObjToStr(listItems.get(position).get("CreateDate"))));
		if (!SysUtil.ObjToStr(listItems.get(position).get("ClientType")).trim()
				.equals("")) {
			// A non-blank ClientType gets the 来自 prefix, so "Android" shows as "来自Android". Blank
			// clears the text so a recycled row shows nothing.
			listItemView.tvClient.setText("来自"
					+ SysUtil.ObjToStr(listItems.get(position)
							.get("ClientType")));
		} else {
			listItemView.tvClient.setText("");
		}
		// Address and distance are always cleared here.
		listItemView.tvAddress.setText("");
		listItemView.tvDistance.setText("");
		
		// The name and the avatar open the same user info, using the row's UserID.
		listItemView.tvPerson.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Common.ShowUserInfo(
						context,
						SysUtil.ObjToInt(listItems.get(position).get("UserID")));
			}
		});
		
		listItemView.imgIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Common.ShowUserInfo(
						context,
						SysUtil.ObjToInt(listItems.get(position).get("UserID")));
			}
		});
					 
		// Integer.equals matches only when the login map holds UserID as an Integer of the same
		// value. On a match, the row's Logo is stored in the static Common.userlogUrl, which is
		// shared state outside this adapter.
		if (SysUtil.ObjToInt(listItems.get(position).get("UserID")).equals(
				Util.getLoginUser(context).get("UserID"))) {
			Common.userlogUrl = SysUtil.ObjToStr(
					listItems.get(position).get("Logo"));
			Log.i("Catch", "userlog:" + Common.userlogUrl);
		}

		return convertView;
	}

	private void popupPicture(final int position) {
		// Inflates a separate popup_picture layout for each call and loads the row's attachment
		// into its image view.
		View layout = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popup_picture, null);
		ImageView img = (ImageView) layout.findViewById(R.id.imgAttachments);
		SysUtil.LoadImageFromNetworkWithThread(context, SysUtil
				.ObjToStr(listItems.get(position).get("Attachments")), img,
				R.drawable.logo_default, false);

		// show() runs before setContentView because AlertDialog installs its own layout when it is
		// created; setting the content afterwards replaces that layout with the popup.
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
}
