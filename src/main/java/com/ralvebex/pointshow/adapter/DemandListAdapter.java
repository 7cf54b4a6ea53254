/*
 * Binds demand_list_item rows from a list of maps. The first two lines show ExpoName and
 * CompanyName, and tvInfo3 acts as a status label whose text, background and visibility depend on
 * the Type and State fields. Row views are cached in a ListItemView holder stored as the row's
 * tag, so recycled rows skip the view lookups.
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

public class DemandListAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private ArrayList<HashMap<String, Object>> list;
	
	/**
	 * A null list is allowed: getCount then reports 0, so the list asks getView for no rows.
	 */
	public DemandListAdapter(ArrayList<HashMap<String, Object>> list,Context context) {
		listContainer = LayoutInflater.from(context);
		this.list=list;
	}
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list==null?0:position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.demand_list_item, null);
			listItemView.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
			listItemView.tvInfo2 = (TextView) convertView.findViewById(R.id.tvInfo2);
			listItemView.tvInfo3 = (TextView) convertView.findViewById(R.id.tvInfo3);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		listItemView.tvInfo.setText(SysUtil.ObjToStr(list.get(position).get("ExpoName")));
		listItemView.tvInfo2.setText(SysUtil.ObjToStr(list.get(position).get("CompanyName")));
		// a recycled row may have been hidden below
		listItemView.tvInfo3.setVisibility(View.VISIBLE);
		// For Type 0, State 0 labels the row as not submitted and any other State as submitted,
		// each with its own background.
		if (SysUtil.ObjToInt(list.get(position).get("Type")) == 0) {
			if (SysUtil.ObjToInt(list.get(position).get("State")) == 0) {
				listItemView.tvInfo3.setText("         未提交");
				listItemView.tvInfo3.setBackgroundResource(R.drawable.demand_upload_no);
			} else {
				listItemView.tvInfo3.setText("         已提交");
				listItemView.tvInfo3.setBackgroundResource(R.drawable.demand_upload_yes);
			}
		}else {
			// For any other Type, State 0 shows the new_demand background and any other State
			// hides the label.
			if (SysUtil.ObjToInt(list.get(position).get("State")) == 0) {
				listItemView.tvInfo3.setBackgroundResource(R.drawable.new_demand);
			}else {
				listItemView.tvInfo3.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private final class ListItemView {
		public TextView tvInfo;
		public TextView tvInfo2;
		public TextView tvInfo3;
	}
}
