/*
 * Shows each map's "item" text and its "count" text in a recycled row, with a holder in the view
 * tag so the text views are looked up once per inflated row.
 */
package com.ralvebex.pointshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主界面/导航界面的列表: 每行显示"item", 有"count"(如"(3)")时显示在后面。
 */
public class MainCenterListAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	/**
	 * Held by reference, so the caller changes it in place and calls notifyDataSetChanged to
	 * refresh the rows.
	 */
	private ArrayList<HashMap<String, Object>> list;

	public MainCenterListAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		listContainer = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		// Rows are recycled, so both text views are set again on every call; otherwise a row would
		// keep the count shown for an earlier item.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.main_centerview_list_item, null);
			listItemView.tvItem = (TextView) convertView.findViewById(R.id.item_title);
			listItemView.tvCount = (TextView) convertView.findViewById(R.id.tvNumber);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// ObjToStr gives "" for a null item
		listItemView.tvItem.setText(SysUtil.ObjToStr(list.get(position).get("item")));
		listItemView.tvCount.setText(SysUtil.ObjToStr(list.get(position).get("count")));
		return convertView;
	}

	/**
	 * Stored with setTag and built once for each inflated row.
	 */
	private final class ListItemView {
		public TextView tvItem;
		public TextView tvCount;
	}
}
