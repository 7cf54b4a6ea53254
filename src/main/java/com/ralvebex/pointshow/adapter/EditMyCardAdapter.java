/*
 * Builds one label-plus-EditText row per map and keeps each row's EditText by position, so
 * getEditText reads what the user typed rather than the unchanged list value.
 */
package com.ralvebex.pointshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvebex.pointshow.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 编辑名片列表, 用于EditListView(每行调用一次getView, 不复用)。
 * 每行: Title 标签, Item 初始内容(可为null), Hint 提示("*" 必填)。
 * 每行的EditText保存下来, getEditText(row)取当前输入。
 */
public class EditMyCardAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Keyed by row position; if getView runs again for a row, the newer EditText replaces the
	 * older one in the map.
	 */
	private HashMap<Integer, EditText> editTexts = new HashMap<Integer, EditText>();

	public EditMyCardAdapter(Context context, ArrayList<HashMap<String, String>> list) {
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
		View view = listContainer.inflate(R.layout.edit_mycard_list_item, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.item_title);
		EditText etEdit = (EditText) view.findViewById(R.id.etEdit);
		HashMap<String, String> item = list.get(position);
		tvTitle.setText(item.get("Title"));
		// A null Item leaves the field empty, so the Hint text shows in its place.
		if (item.get("Item") != null)
			etEdit.setText(item.get("Item"));
		etEdit.setHint(item.get("Hint"));
		editTexts.put(position, etEdit);
		return view;
	}

	/**
	 * 返回第row行的输入内容; 该行还没有生成时返回初始内容(可能为null)。
	 */
	public String getEditText(int row) {
		// Example: for row 2 that was never built, the map has no entry, so the original "Item"
		// value is returned, which is null when none was given.
		EditText etEdit = editTexts.get(row);
		if (etEdit != null)
			return etEdit.getText().toString();
		return list.get(row).get("Item");
	}
}
