/*
 * Base screen for a filtered list, with an industry spinner, a city picker and a search control
 * above a list. It keeps the chosen industry and city IDs in fields that subclasses can read.
 * onCreate only sets the layout, and initView wires the controls. initView must run after
 * setListItem has supplied the row labels, because initData reads them. The city choice comes back
 * through onActivityResult, while search and list clicks go to protected hooks that do nothing
 * here.
 */
package com.ralvebex.pointshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.MainCenterListAdapter;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class NavigatActivity extends TopSearchActivity {

	/**
	 * Request code passed when ChangeCityActivity is started, and matched again in
	 * onActivityResult.
	 */
	public static final int REQUEST_CITY = 1;

	protected ArrayList<HashMap<String, Object>> list=null;
	protected ArrayList<HashMap<String, Object>> spinner1_list;
	
	// 行业
	protected int curIndustryID = 0;
	// 城市
	protected int curCityID = 0;
	
	// 行业选择器
	protected Spinner spinner1;
	
	// 城市选择
	protected View layout_changeCity;
	protected TextView tv_changeCity;

	protected ListView listView;
	protected MainCenterListAdapter adapter;
	
	// 搜索
	protected View layout_search;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.navigat);
	}
	
	protected void initView() {
		spinner1_list = new ArrayList<HashMap<String,Object>>();
		spinner1_list.addAll(Util.getListIndustry(this));
		// 另外添加一个所有行业的选项
		HashMap<String, Object> first_item = new HashMap<String, Object>();
		first_item.put("IndName", "所有行业");
		first_item.put("IndustryID", "0");
		// Inserted at index 0 so spinner position 0 is all industries. Its ID is the string "0",
		// which ObjToInt converts when the row is selected.
		spinner1_list.add(0, first_item);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		SimpleAdapter spinner1_adapter = new SimpleAdapter(this, spinner1_list, R.layout.my_spinner,
                new String[] { "IndName" },
                new int[] { android.R.id.text1 });
		spinner1.setAdapter(spinner1_adapter);
		spinner1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions line up with spinner1_list because the adapter was built from it, so
				// position 0 yields the added row and curIndustryID 0. Selecting only stores the
				// ID and does not run search.
				curIndustryID = SysUtil.ObjToInt(spinner1_list.get(position).get("IndustryID"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		layout_changeCity = findViewById(R.id.layout_changeCity);
		layout_changeCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择城市
				Intent intent = new Intent();  
				intent.setClass(NavigatActivity.this, ChangeCityActivity.class);
				// The picked city arrives in onActivityResult under REQUEST_CITY.
				startActivityForResult(intent, REQUEST_CITY);
			}
		});
		tv_changeCity = (TextView) findViewById(R.id.tv_changeCity);
		// The label shows all until a city result comes back.
		tv_changeCity.setText("所有");
		layout_search = findViewById(R.id.layout_search);
		layout_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		
		// items must already have been set through setListItem at this point, since initData reads
		// items.length.
		list = initData();
		adapter = new MainCenterListAdapter(this, list);
		listView = (ListView) findViewById(R.id.list_myexpo);
		listView.setAdapter(adapter);
		// Clicks are forwarded to the protected onListItemClick hook, so a subclass overrides that
		// hook instead of replacing this listener.
		listView.setOnItemClickListener(new OnNavigatListItemClickListener());
	}

	private String[] items;

	// 查询条件变化
	protected void search() {
	}
	
	/**
	 * Stores the labels that initData turns into list rows, so it has to be called before initView
	 * for them to appear.
	 */
	public void setListItem( String[] items ) {
		this.items = items;
	}
	
	/**
	 * Builds one map per label under the key "item", keeping the order of the array; for example,
	 * {"A","B"} gives two rows.
	 */
	private ArrayList<HashMap<String, Object>> initData() {
		ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
		for ( int i=0; i< items.length; i++ )
		{
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("item", items[i]);
			list.add(map);
		}
		return list;
	}

	private class OnNavigatListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onListItemClick(parent,view,position,id);
		}

	}

	// 点击列表某项
	protected void onListItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CITY:
			// Only a confirmed pick changes the label and ID; a cancelled picker leaves the
			// previous city in place.
			if( resultCode == RESULT_OK ) {
				tv_changeCity.setText(data.getStringExtra("CityName"));
				curCityID = data.getIntExtra("CityID", 0);
			}
			break;
		}
	}
}
