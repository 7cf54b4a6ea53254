/*
 * Binds a list of string-keyed maps to rows of the huibo_list_item layout. getView reuses recycled
 * rows through a ListItemView holder stored as the view tag. It fills the text fields from keys
 * such as UserAlias, Content, CreateDate and ClientType. It loads the Logo and Attachments images
 * on background threads only while the global SystemSetup.ShowPicture flag is on. Tapping a name
 * or avatar opens that user's info through Common.ShowUserInfo, and tapping an attachment
 * thumbnail calls popupPicture, which shows the image in a dialog that closes when the image is
 * tapped.
 */
package com.ralvebex.pointshow.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @ClassName: HuiBoAdapter
 * @Description:《回波》列表中专用的数据适配器
 */
public class HuiBoAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;// 视图容器
	private ArrayList<HashMap<String, Object>> listItems;
	/**
	 * Per-position toggle flags, sized once from the list length at construction; the array does
	 * not follow later growth of listItems, so positions added afterwards have no slot.
	 */
	private boolean[] hasChecked;
	private ListItemView selectItem = null;

	public HuiBoAdapter(Context context, ArrayList<HashMap<String, Object>> listItems) {
		super();
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		// getCount reads listItems here, so listItems must already be assigned and non-null before
		// this line.
		this.hasChecked = new boolean[getCount()];
	}

	/**
	 * Holder for a row's child views, filled once per inflated row and kept as its tag so that
	 * reused rows skip the findViewById lookups.
	 */
	public final class ListItemView { // 自定义控件集合
		public ImageView imgIcon;
		public TextView tvPerson;
		public TextView tvContent;
		public TextView tvDate;
		public TextView tvClient;
		public TextView tvAddress;
		public TextView tvDistance;
		public ImageView tvPicture;

	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; rows are bound straight from listItems in getView
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 选中或取消
	 * 
	 * @param checkedID
	 */
	private void checkedChange(int checkedID) {
		// Flips the flag for one position; the index must be below the length captured at
		// construction or the array access throws.
		hasChecked[checkedID] = !hasChecked[checkedID];
	}

	public boolean hasChecked(int checkedID) {
		return hasChecked[checkedID];
	}

	/**
	 * 显示详细信息
	 * 
	 * @param clickID
	 */
	private void showDetailInfo(int clickID) {
		// The title joins the row's info value and the message is its detail value; the only
		// button has no listener, so tapping it just closes the dialog.
		new AlertDialog.Builder(context).setTitle("详情：" + listItems.get(clickID).get("info")).setMessage(listItems.get(clickID).get("detail").toString())
				.setPositiveButton("确定", null).show();
	}

	@SuppressWarnings("static-access")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;

		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// child views cached; otherwise the cached holder is read back from the tag.
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.huibo_list_item, null);
			// 获取控件对象
			listItemView.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			listItemView.tvPerson = (TextView) convertView.findViewById(R.id.tvPerson);
			listItemView.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			listItemView.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			listItemView.tvClient = (TextView) convertView.findViewById(R.id.tvClient);

			listItemView.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			listItemView.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
			listItemView.tvPicture = (ImageView) convertView.findViewById(R.id.tvPicture);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// With pictures off, both image views are hidden and nothing is downloaded. With pictures
		// on, an empty Logo falls back to the default person drawable and an empty Attachments
		// hides the thumbnail.
		if (SystemSetup.ShowPicture) {
			listItemView.imgIcon.setVisibility(View.VISIBLE);
			if (!SysUtil.ObjToStr(listItems.get(position).get("Logo")).trim().equals("")) {
				SysUtil.LoadImageFromNetworkWithThread(context, SysUtil.ObjToStr(listItems.get(position).get("Logo")), listItemView.imgIcon,
						R.drawable.logo_default_person, false);
			} else {
				listItemView.imgIcon.setImageResource(R.drawable.logo_default_person);
			}
			if (!SysUtil.ObjToStr(listItems.get(position).get("Attachments")).trim().equals("")) {
				listItemView.tvPicture.setVisibility(View.VISIBLE);
				SysUtil.LoadImageFromNetworkWithThread(context, SysUtil.ObjToStr(listItems.get(position).get("Attachments")),
						listItemView.tvPicture, R.drawable.logo_default, false);
				// The listener is set again on each bind, so a recycled row opens the picture for
				// its current position rather than the one it was first built for.
				listItemView.tvPicture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupPicture(position);
					}
				});
			} else {
				listItemView.tvPicture.setVisibility(View.GONE);
			}
		} else {
			listItemView.imgIcon.setVisibility(View.GONE);
			listItemView.tvPicture.setVisibility(View.GONE);
		}

		listItemView.tvPerson.setText(SysUtil.ObjToStr(listItems.get(position).get("UserAlias")));
		// The tag keeps the numeric UserID on the name view.
		listItemView.tvPerson.setTag(SysUtil.ObjToInt(listItems.get(position).get("UserID")));
		// Content is parsed as HTML, so markup in the text is rendered rather than shown
		// literally.
		listItemView.tvContent.setText(Html.fromHtml(SysUtil.ObjToStr(listItems.get(position).get("Content"))));
		listItemView.tvDate.setText(SysUtil.GetDateTime(SysUtil.ObjToStr(listItems.get(position).get("CreateDate"))));
		if (!SysUtil.ObjToStr(listItems.get(position).get("ClientType")).trim().equals("")) {
			listItemView.tvClient.setText("来自" + SysUtil.ObjToStr(listItems.get(position).get("ClientType")));
		} else {
			listItemView.tvClient.setText("");
		}
		// Cleared on every bind so a recycled row never keeps address or distance text from an
		// earlier item.
		listItemView.tvAddress.setText("");
		listItemView.tvDistance.setText("");
		// Both the name and the avatar open the same user info screen for the row's UserID.
		listItemView.tvPerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.ShowUserInfo(context, SysUtil.ObjToInt(listItems.get(position).get("UserID")));
			}
		});
		listItemView.imgIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.ShowUserInfo(context, SysUtil.ObjToInt(listItems.get(position).get("UserID")));
			}
		});

		return convertView;
	}

	private void popupPicture(int position) {
		// Builds a fresh popup on each call and loads the attachment into it on a background
		// thread, with the default person drawable as the placeholder.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_picture, null);
		ImageView img = (ImageView) layout.findViewById(R.id.imgAttachments);
		SysUtil.LoadImageFromNetworkWithThread(context, SysUtil.ObjToStr(listItems.get(position).get("Attachments")), img,
				R.drawable.logo_default_person, false);

		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// show() comes before setContentView because an AlertDialog builds its own content when
		// first shown, which would replace a view set earlier.
		dialog.show();
		dialog.getWindow().setContentView(layout);

		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

	}
}
