/*
 * Lists cities by each map's "CityName" value and reuses row views through a holder kept in the
 * view tag. A null list shows as an empty list.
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
 * 选择城市列表。list按引用保存, 调用方原地刷新后notifyDataSetChanged即可。
 */
public class ChangeCityAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private ArrayList<HashMap<String, Object>> list;

	public ChangeCityAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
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
		// A row is inflated only when the list view offers no recycled view; otherwise the holder
		// saved in the tag gives the text view without another findViewById.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.city_list_item, null);
			listItemView.tvCity = (TextView) convertView.findViewById(R.id.tvCity);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// getView does not check list for null; it is reached only when getCount is above zero,
		// and that needs a non-null list.
		listItemView.tvCity.setText(SysUtil.ObjToStr(list.get(position).get("CityName")));
		return convertView;
	}

	private final class ListItemView {
		public TextView tvCity;
	}
}
