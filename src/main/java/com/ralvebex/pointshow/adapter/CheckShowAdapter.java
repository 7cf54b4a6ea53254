/*
 * Base adapter for rows of company_contacts_item that pair a checkbox with contact text, keeping
 * one tick flag per row in hasChecked, indexed by list position. getView inflates or reuses a row
 * and lets setItemView bind its views. It then restores the row's tick and calls setItemText,
 * which does nothing here and is left for subclasses to fill the texts. A single shared listener
 * writes checkbox changes back into hasChecked, using the position stored in the checkbox tag.
 */
package com.ralvebex.pointshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvebex.pointshow.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述： 需要一个CheckBox一个联系人姓名的公用adapter
 */
public class CheckShowAdapter extends BaseAdapter {
	/**
	 * Sized from the list in the constructor and replaced only when notifyDataSetChanged finds
	 * that the list has grown.
	 */
	protected boolean[] hasChecked;
	protected LayoutInflater listContainer;
	protected ArrayList<HashMap<String, Object>> listItems;
	protected Context context;
	protected MyOnCheckedChangeListener listener;
   /**main_text为显示数据的主要字段**/
	protected String main_text;

	public final class ListItemView {
		public CheckBox checkBox;
		public TextView tvContactName;
		public TextView tvHuiyou;
		public TextView tvContactNumber;

	}

	/**
	 * listItems must be non-null here because its size sets the length of hasChecked, even though
	 * the getters accept null.
	 */
	public CheckShowAdapter(Context context,
			ArrayList<HashMap<String, Object>> listItems, String main_text) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		hasChecked = new boolean[listItems.size()];
		listener = new MyOnCheckedChangeListener();
		this.main_text = main_text;
	}

	@Override
	public int getCount() {
		return listItems != null ? listItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listItems != null ? listItems.get(position) : null;
	}

	/**
	 * Returns the array itself, so callers read and change the adapter's live flags.
	 */
	public boolean[] getChecks() {
		return hasChecked;
	}

	@Override
	public long getItemId(int position) {
		return listItems != null ? position : 0;
	}

	
	/**
	 * Only sets the flags; rows already on screen show the new state when they are next bound, for
	 * example after notifyDataSetChanged.
	 */
	public void checkedChange(boolean b) {
		int size = hasChecked.length;
		for (int i = 0; i < size; i++) {
			hasChecked[i] = b;
		}
	}

	public boolean hasChecked(int checkedID) {
		return hasChecked[checkedID];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(
					R.layout.company_contacts_item, null);
			setItemView(listItemView, convertView);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// The checkbox listener reads this tag to find which flag to update, so a recycled row is
		// re-tagged before setChecked fires that listener.
		listItemView.checkBox.setTag(position);
		listItemView.checkBox.setChecked(hasChecked[position]);
		listItemView.checkBox.setOnCheckedChangeListener(listener);
		setItemText(position,listItemView);
		return convertView;
	}
    /**
     * 绑定控件
     * @param listItemView
     * @param convertView 需要绑定的view
     */
	protected void setItemView(ListItemView listItemView, View convertView) {
		// tvHuiyou is left null here; subclasses bind it when their layout needs it.
		listItemView.checkBox = (CheckBox) convertView
				.findViewById(R.id.checkbox);
		listItemView.tvContactName = (TextView) convertView
				.findViewById(R.id.tvContactsName);
		listItemView.tvContactNumber = (TextView) convertView
				.findViewById(R.id.tvContactNumber);
	}
	/**
	 * 为控件赋值的方法，可以在子类中重写
	 * @param position
	 * @param listItemView
	 */
	protected void setItemText(int position,ListItemView listItemView) { }

	protected class MyOnCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int position = (Integer) buttonView.getTag();
			hasChecked[position] = isChecked;

		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// When the list has grown, the flags are replaced by a fresh all-false array, so every
		// tick is lost. For example, 3 rows with row 1 ticked growing to 5 leaves all 5 unticked.
		// A list that shrank or kept its size keeps its ticks.
		if (hasChecked.length < listItems.size()) {
			hasChecked = new boolean[listItems.size()];
		}
	}
}
