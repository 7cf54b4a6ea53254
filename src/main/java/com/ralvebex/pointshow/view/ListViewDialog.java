/*
 * Presents a list of maps in a dialog and, when a row is tapped, reports that row's id and display
 * value to a listener before cancelling itself. Callers first give the dialog a content view
 * containing R.id.list. They then call setList with the data and an adapter built on it, and
 * register a listener along with the map keys that name the id and value fields.
 */
package com.ralvebex.pointshow.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewDialog extends Dialog implements AdapterView.OnItemClickListener {
	private ListView listView;
	private ArrayList<HashMap<String, Object>> list;
	private Context context;
	private OnListViewItemClickListener onListViewItemClickListener;
	private String IDKey;
	private String ValueKey;

	public ListViewDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public ListViewDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public void setList(ArrayList<HashMap<String, Object>> list, BaseAdapter adapter) {
		this.list = list;
		// findViewById only succeeds once a layout with R.id.list is set on this dialog; the list
		// passed here must be the one the adapter shows, because clicks index it by position.
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * IDKey and ValueKey choose which entries of the tapped row's map become the callback's id and
	 * value.
	 */
	public void setOnListViewItemClickListener(OnListViewItemClickListener onListViewItemClickListener, String IDKey, String ValueKey) {
		this.onListViewItemClickListener = onListViewItemClickListener;
		this.IDKey = IDKey;
		this.ValueKey = ValueKey;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no listener set, the tap is ignored, but the dialog still cancels.
		if (onListViewItemClickListener != null) {
			onListViewItemClickListener.onListViewItemClick(
					SysUtil.ObjToInt(list.get(position).get(IDKey)), 
					SysUtil.ObjToStr(list.get(position).get(ValueKey)));
		}
		cancel();
	}
	
	/**
	 * Receives the chosen row's id, converted through SysUtil.ObjToInt, and its value converted to
	 * a string.
	 */
	public interface OnListViewItemClickListener {
		public void onListViewItemClick(int id, String value);
	}
}
