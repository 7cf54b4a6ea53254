/*
 * Lists reminders: each recycled row shows the map's "Content" and, when "AlertDate" is not blank,
 * that date passed through SysUtil.GetDateTime.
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
 * 提醒列表: 每行显示提醒内容Content和提醒时间AlertDate。
 */
public class XiaoXiTiXingAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	/**
	 * Held by reference; rows read it on every getView, so edits to a map, such as those
	 * EditTiXingDialog makes, show after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> list;

	public XiaoXiTiXingAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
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
		// Holder pattern: a view is inflated only when none is recycled, and its TextViews are
		// found once and kept in the tag.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.xiaoxitixing_list_item, null);
			listItemView.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			listItemView.tvAlertTime = (TextView) convertView.findViewById(R.id.tvAlertTime);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.tvContent.setText(SysUtil.ObjToStr(list.get(position).get("Content")));
		String alertDate = SysUtil.ObjToStr(list.get(position).get("AlertDate"));
		// A blank or whitespace-only date skips GetDateTime, and the explicit empty text clears a
		// time left on a recycled row.
		if (alertDate.trim().equals("")) {
			listItemView.tvAlertTime.setText("");
		} else {
			listItemView.tvAlertTime.setText(SysUtil.GetDateTime(alertDate));
		}
		return convertView;
	}

	private final class ListItemView {
		public TextView tvContent;
		public TextView tvAlertTime;
	}
}
