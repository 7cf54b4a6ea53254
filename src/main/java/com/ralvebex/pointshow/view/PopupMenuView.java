/*
 * Base for a titled list menu. The constructor inflates the menu layout, asks the subclass for its
 * labels through getItems and wraps each label in a one-entry map under the key item. A
 * SimpleAdapter then shows those maps in the list. Subclasses supply the labels and handle taps in
 * onItemClick, which is registered on the list.
 */
package com.ralvebex.pointshow.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralvebex.pointshow.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 弹出菜单的基类view
 * 
 */
public abstract class PopupMenuView extends LinearLayout implements
		AdapterView.OnItemClickListener {

	protected ListView mListView = null;
	/**
	 * One map per label in getItems order, so a list position equals the index into items.
	 */
	protected ArrayList<HashMap<String, String>> menu_list = null;
	protected String[] items;
	protected Context mContext;
	protected TextView title;
	protected Intent mIntent;
	protected Bundle mBundle;

	public PopupMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.menuview, this, true);
		initView();
	}

	public PopupMenuView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.menuview, this, true);
		initView();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		// getItems runs from the superclass constructor, so an override runs before the subclass's
		// own field initializers and must not rely on them.
		menu_list = getListData();
		SimpleAdapter adapter = new SimpleAdapter(mContext, menu_list,
				R.layout.menuview_item, new String[] { "item" },
				new int[] { R.id.item_title });

		mListView = (ListView) findViewById(R.id.list_menu);
		title = (TextView) findViewById(R.id.title);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	private ArrayList<HashMap<String, String>> getListData() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		items = getItems();
		for (int i = 0; i < items.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("item", items[i]);
			list.add(map);
		}
		return list;
	}

	/**
	 * 设置按键Listener
	 * @param keyListener:按键Listener接口
	 */
	public void setListViewOnKeyListener(View.OnKeyListener keyListener) {
		mListView.setOnKeyListener(keyListener);
	}

	public abstract String[] getItems();
	/**
	 * title is found in initView during construction, so a subclass constructor may call this
	 * right after super returns.
	 */
	public void setTitle(String t){
		title.setText(t);
	}
}
