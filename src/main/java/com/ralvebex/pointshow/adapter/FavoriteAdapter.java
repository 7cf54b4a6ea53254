/*
 * Shows the user's favorites: an optional logo, the DestName field rendered as HTML, and a delete
 * button. The button appears only on entries whose UserID matches the logged-in user's. Pressing
 * it hands the entry's ID, FocusType and position, the backing list and this adapter to
 * Common.DelUserFav.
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
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private ArrayList<HashMap<String, Object>> listItems;
	private Context context;
	private boolean[] hasChecked;
	private ListItemView selectItem = null;

	public final class ListItemView {
		public ImageView imgIcon;
		public TextView tvName;
		public Button btnCheck;
		public Button btnDelFav;
	}

	public FavoriteAdapter(Context context,
			ArrayList<HashMap<String, Object>> listItems) {
		this.context = context;
		// 创建视图容器并设置上下文
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		// One flag per row, sized once from the list at construction, so listItems must be
		// non-null.
		hasChecked = new boolean[getCount()];

	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private void checkedChange(int checkedID) {
		hasChecked[checkedID] = !hasChecked[checkedID];
	}

	public boolean hasChecked(int checkedID) {
		return hasChecked[checkedID];
	}

	/**
	 * Needs a non-null "detail" value for toString; a missing "info" shows as null in the title.
	 */
	private void showDetailInfo(int clickID) {
		new AlertDialog.Builder(context).setTitle(
				"详情：" + listItems.get(clickID).get("info")).setMessage(
				listItems.get(clickID).get("detail").toString()).
				setPositiveButton("确定", null).show();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.favorite_list_items,
					null);
			// 获取控件对象
			listItemView.imgIcon = (ImageView) convertView
					.findViewById(R.id.imgIcon);
			listItemView.tvName = (TextView) convertView
					.findViewById(R.id.tvName);
			listItemView.btnDelFav = (Button) convertView
					.findViewById(R.id.btnDelFav);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		if (SystemSetup.ShowPicture) {
			listItemView.imgIcon.setVisibility(View.VISIBLE);
			// A Logo that is blank after trimming uses the default drawable; otherwise the image
			// is loaded from the network with logo_default passed along.
			if (!SysUtil.ObjToStr(listItems.get(position).get("Logo")).trim().equals("")) {
				SysUtil.LoadImageFromNetworkWithThread(context, SysUtil
								.ObjToStr(listItems.get(position).get("Logo")),
						listItemView.imgIcon, R.drawable.logo_default,false);
			} else
				listItemView.imgIcon.setImageResource(R.drawable.logo_default);
		} else {
			listItemView.imgIcon.setVisibility(View.GONE);
		}

		// Html.fromHtml interprets markup in DestName, so tags become formatting and entities such
		// as &amp; become their characters.
		listItemView.tvName.setText(Html.fromHtml(SysUtil.ObjToStr(listItems.get(
				position).get("DestName"))));

		// Both IDs are trimmed before they are compared, so "15 " matches "15". Util.getLoginUser
		// must return a map, since get is called on its result directly.
		if (SysUtil.ObjToStr(listItems.get(position).get("UserID")).trim()
				.equals(SysUtil.ObjToStr(Util.getLoginUser(context).get("UserID"))
						.trim()))
			listItemView.btnDelFav.setVisibility(View.VISIBLE);
		else
			listItemView.btnDelFav.setVisibility(View.GONE);

		listItemView.btnDelFav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Common.DelUserFav(context, SysUtil.ObjToInt(listItems.get(
						position).get("ID")), SysUtil.ObjToStr(listItems.get(
						position).get("FocusType")), listItems, position,
						FavoriteAdapter.this);
			}
		});

		return convertView;
	}
}
