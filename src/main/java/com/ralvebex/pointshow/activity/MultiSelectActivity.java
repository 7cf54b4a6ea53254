/*
 * Lets the user tick several cities, industries or interests, picked by the "ValueType" extra,
 * from a list that a search box can filter. IniView sets the title and listeners, GetItems loads
 * itemslist from Util and creates both adapters, and showCheckedItem pre-ticks rows already held
 * in the static Common.MultiSelectTransVar. A tap flips a row's xChecked flag, and typing or the
 * search button swaps in a filtered view of the same rows. Leaving through the top-left button or
 * the back key runs GotoBackValue, which writes the ticked rows back to Common.MultiSelectTransVar
 * and finishes.
 */
package com.ralvebex.pointshow.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.MultiSelectAdapter;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiSelectActivity extends TopTitleActivity {

	ListView listItems;
	EditText edTopSearch;
	Context curContext;
	ImageButton btnTopSearch;
	ClickListener clicklistener;
	/**
	 * saItems shows itemslist and saResultItems shows resultlist; the list view holds one of them
	 * at a time, and the click handler checks which one to index.
	 */
	MultiSelectAdapter saItems,saResultItems;
	/**
	 * Each row map has the keys ID, xID, xName, xChecked (0 or 1) and xAppendix; the same map
	 * objects are shared with resultlist and, on leaving, with Common.MultiSelectTransVar.
	 */
	ArrayList<HashMap<String, Object>> itemslist = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> resultlist = new ArrayList<HashMap<String, Object>>();
	
	String valueType="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_select_list);
		
		curContext = this;
		// The result is OK on every exit path; the chosen rows travel through
		// Common.MultiSelectTransVar, not through a result Intent.
		this.setResult(RESULT_OK);

		try {
			IniView();
		} catch (Exception ex) {
		}
	}

	private void IniView() {
		if (getIntent().getExtras() != null) {
			valueType = getIntent().getExtras().getString("ValueType");

			clicklistener = new ClickListener();
			
			// "ValueType" is matched ignoring case and surrounding spaces; any other value leaves
			// the title unset and, in GetItems, the list empty.
			if( valueType.trim().toLowerCase().equals("city") ){
				initTitle("返回", "请选择您的常用城市", "");
			}else if( valueType.trim().toLowerCase().equals("industry") ){
				initTitle("返回", "请选择您的关注行业", "");
			}else if( valueType.trim().toLowerCase().equals("interest") ){
				initTitle("返回", "请选择您的兴趣爱好", "");
			}
			
			setGone(R.id.btnRight);
			listItems = (ListView)findViewById(R.id.listItems);
			
			listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The adapter on screen decides which list position indexes: itemslist for the
					// full list, resultlist for a search. Search rows are the same map objects as
					// in itemslist, so a toggle made while filtered also marks the full list.
					if( listItems.getAdapter().equals(saItems) ){
						if (SysUtil.ObjToInt(itemslist.get(position).get("xChecked")) == 0) {
							itemslist.get(position).put("xChecked", 1);
						} else {
							itemslist.get(position).put("xChecked", 0);
						}
						saItems.notifyDataSetChanged();						
					}else{
						if (SysUtil.ObjToInt(resultlist.get(position).get("xChecked")) == 0) {
							resultlist.get(position).put("xChecked", 1);
						} else {
							resultlist.get(position).put("xChecked", 0);
						}
						saResultItems.notifyDataSetChanged();
					}
				}						
			});

			edTopSearch = (EditText) findViewById(R.id.edTopSearch);
			btnTopSearch = (ImageButton) findViewById(R.id.btnTopSearch);
			// ***************监听初始化***************//
			btnTopSearch.setOnClickListener(clicklistener);

			// Every edit reruns the search, so typing and pressing the search button give the same
			// result.
			edTopSearch.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
			
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}
			
				public void afterTextChanged(Editable s) {
					SearchList(s.toString());
				}
			
			});

			// GetItems must run before showCheckedItem, because it fills itemslist and creates
			// saItems, which showCheckedItem notifies.
			GetItems();// 加载列表项目

			showCheckedItem();			
		}
	}

	/**
	 * Ticks each row whose xID equals the xID of any earlier selection, comparing trimmed integers
	 * so "07" and "7" match; it only sets xChecked to 1 and never clears a tick.
	 */
	private void showCheckedItem() {
		for (int i = 0; i < itemslist.size(); i++) {
			for (int j = 0; j < Common.MultiSelectTransVar.size(); j++) {
				if( Integer.parseInt(SysUtil.ObjToStr(itemslist.get(i).get("xID")).trim()) 
						== Integer.parseInt(SysUtil.ObjToStr(Common.MultiSelectTransVar.get(j).get("xID")).trim())){
					itemslist.get(i).put("xChecked", 1);
					break;
				}
			}
		}
		saItems.notifyDataSetChanged();	
	}

	private void GetItems() {

		// Emptied first so that a second call would not append duplicate rows.
		itemslist.clear();

		// 城市
		if (valueType.trim().toLowerCase().equals("city")) {
			for (int i = 0; i < Util.getAllCitys(curContext).size(); i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("ID", Util.getAllCitys(curContext).get(i).get("ID"));
				item.put("xID", Util.getAllCitys(curContext).get(i).get("CityID"));
				item.put("xName", Util.getAllCitys(curContext).get(i).get("CityName"));
				item.put("xChecked", 0);
				item.put("xAppendix", Util.getAllCitys(curContext).get(i).get("Appendix"));
				itemslist.add(item);
			}
		}
		
		// 行业
		else if (valueType.trim().toLowerCase().equals("industry")) {			
			for (int i = 0; i < Util.getListIndustry(curContext).size(); i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("ID", Util.getListIndustry(curContext).get(i).get("ID"));
				item.put("xID", Util.getListIndustry(curContext).get(i).get("IndustryID"));
				item.put("xName", Util.getListIndustry(curContext).get(i).get("IndName"));
				item.put("xChecked", 0);
				item.put("xAppendix", Util.getListIndustry(curContext).get(i).get("Appendix"));
				itemslist.add(item);
			}
		}

		// 兴趣
		else if (valueType.trim().toLowerCase().equals("interest")) {			
			for (int i = 0; i < Util.getListInterest(curContext).size(); i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("ID", Util.getListInterest(curContext).get(i).get("ID"));
				item.put("xID", Util.getListInterest(curContext).get(i).get("InterestID"));
				item.put("xName", Util.getListInterest(curContext).get(i).get("IntName"));
				item.put("xChecked", 0);
				item.put("xAppendix", Util.getListInterest(curContext).get(i).get("Appendix"));
				itemslist.add(item);
			}
		}
		
		// 绑定适配器
		saItems = new MultiSelectAdapter(this, itemslist);
		listItems.setAdapter(saItems);
		// saResultItems wraps resultlist itself, so SearchList only refills that list and
		// notifies; the adapter never has to be rebuilt.
		saResultItems = new MultiSelectAdapter(this, resultlist);
	}

	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:// 返回
			GotoBackValue();
			break;

		}
	}

	private void GotoBackValue() {
		try {
			// The shared list is replaced, not merged: afterwards it holds exactly the rows ticked
			// now, in itemslist order.
			Common.MultiSelectTransVar.clear();
			
			for (int i = 0; i < itemslist.size(); i++) {
				if( SysUtil.ObjToInt(itemslist.get(i).get("xChecked")) == 1){
					Common.MultiSelectTransVar.add(itemslist.get(i));
				}
			}

			finish();// 关闭页面

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void SearchList(String keyword){
		try{
						
			// A blank or whitespace-only keyword restores the full list; any other keyword
			// rebuilds resultlist from scratch.
			if( !keyword.trim().equals("") ){				
				resultlist.clear();
				
				for (int i = 0; i < itemslist.size(); i++) {
					String name = SysUtil.ObjToStr(itemslist.get(i).get("xName"));
					String Appendix = SysUtil.ObjToStr(itemslist.get(i).get("xAppendix")).toUpperCase();
					
					// The name is matched as typed and is case-sensitive, while the appendix is
					// compared after uppercasing both sides: keyword "ab" matches xAppendix "xAbz"
					// but not xName "xAbz". The keyword is not trimmed here, so a leading space is
					// part of the search.
					if( name.indexOf(keyword) >= 0 || Appendix.indexOf(keyword.toUpperCase()) >= 0 )
						resultlist.add(itemslist.get(i));
				}		
				
				listItems.setAdapter(saResultItems);	
				saResultItems.notifyDataSetChanged();
			}
			else{
				listItems.setAdapter(saItems);
				saItems.notifyDataSetChanged();
			}
			
		}catch(Exception ex){
			// Any failure while filtering falls back to showing the full list.
			listItems.setAdapter(saItems);
			saItems.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GotoBackValue();
		}
		return super.onKeyDown(keyCode, event);
	}

	// ************监听区****************//
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnTopSearch:// 搜索
				SearchList(edTopSearch.getText().toString());
				break;
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
