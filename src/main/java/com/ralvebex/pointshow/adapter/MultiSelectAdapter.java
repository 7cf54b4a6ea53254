/*
 * Draws one row per map with its "xName" and a platform checkbox image that is on only when
 * "xChecked" converts to 1. The adapter never changes the maps itself.
 */
package com.ralvebex.pointshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 多选列表: 显示xName, xChecked为1时显示选中标记。切换选中由Activity完成。
 */
public class MultiSelectAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	/**
	 * The same list object the caller edits; after "xChecked" changes in a map,
	 * notifyDataSetChanged redraws the rows from it.
	 */
	private ArrayList<HashMap<String, Object>> list;

	public MultiSelectAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		listContainer = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/** 返回该行的map, AlphabetListView.getItem(pos,key)从中取值 */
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
		// Inflates only when no recycled view is offered, and keeps the holder in the tag for
		// later reuse.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.multi_select_list_item, null);
			listItemView.tvName = (TextView) convertView.findViewById(R.id.tvName);
			listItemView.imgSelect = (ImageView) convertView.findViewById(R.id.imgSelect);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.tvName.setText(SysUtil.ObjToStr(list.get(position).get("xName")));
		// 每次都设置图片, 复用的行不会保留上一项的状态
		if (SysUtil.ObjToInt(list.get(position).get("xChecked")) == 1) {
			listItemView.imgSelect.setImageResource(android.R.drawable.checkbox_on_background);
		} else {
			// Any value that ObjToInt does not turn into 1, such as 0 or 2, shows the unchecked
			// box.
			listItemView.imgSelect.setImageResource(android.R.drawable.checkbox_off_background);
		}
		return convertView;
	}

	private final class ListItemView {
		public TextView tvName;
		public ImageView imgSelect;
	}
}
