/*
 * Builds one editable row per barcode map, showing ProductName, Count and Remark. While the state
 * set by setDemandState is 0, TextWatchers copy every change straight into that same map, so the
 * caller reads the edits from its own list. Any other state disables both fields.
 */
package com.ralvebex.pointshow.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 需求单中的条码列表, 用于EditListView(每行调用一次getView, 不复用)。
 * 需求单状态为0时数量和备注可编辑, 编辑内容写回该行map的"Count"和"Remark"。
 */
public class DemandBarAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Read on each getView call, so a change takes effect only for rows built after it, for
	 * example after notifyDataSetChanged.
	 */
	private int demandState = 0;

	public DemandBarAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		listContainer = LayoutInflater.from(context);
		this.list = list;
	}

	/** 0 可编辑, 其他 只读 */
	public void setDemandState(int state) {
		this.demandState = state;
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
		// A fresh view on every call means watchers are never added twice to a recycled EditText,
		// and no earlier row's watcher writes into another row's map.
		View view = listContainer.inflate(R.layout.demand_bar_item, null);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		EditText edCount = (EditText) view.findViewById(R.id.edit1);
		EditText edRemark = (EditText) view.findViewById(R.id.edit2);

		final HashMap<String, Object> item = list.get(position);
		tvName.setText(SysUtil.ObjToStr(item.get("ProductName")));
		edCount.setText(SysUtil.ObjToStr(item.get("Count")));
		edRemark.setText(SysUtil.ObjToStr(item.get("Remark")));

		if (demandState == 0) {
			// 监听在setText之后加上, 只写回用户的修改
			edCount.addTextChangedListener(new ItemWatcher(item, "Count"));
			edRemark.addTextChangedListener(new ItemWatcher(item, "Remark"));
		} else {
			edCount.setEnabled(false);
			edRemark.setEnabled(false);
		}
		return view;
	}

	private static class ItemWatcher implements TextWatcher {
		private HashMap<String, Object> item;
		private String key;

		ItemWatcher(HashMap<String, Object> item, String key) {
			this.item = item;
			this.key = key;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Stores the text as a String, so a Count that arrived as a number becomes text after
			// the first edit, and an emptied field stores "".
			item.put(key, s.toString());
		}
	}
}
