/*
 * Shows every city as a checkable A–Z list, pre-checks those already held in the shared
 * Common.MultiSelectTransVar, and on leaving writes the checked cities back into that same list.
 * Two adapters share item maps: saItems covers the full itemslist, and saResultItems covers
 * resultlist, which a search refills with references to itemslist entries. Typing in the search
 * box or pressing its button swaps the list's adapter. onItemClick then picks which list to toggle
 * from whichever adapter is current. The back key and the title's left button both end through
 * GotoBackValue.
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

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.MultiSelectAdapter;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;
import com.ralvebex.pointshow.view.AlphabetListView;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 多地址选择列表界面
 * */
public class MultiCitysSelectActivity extends TopTitleActivity implements AdapterView.OnItemClickListener{
	/**
	 * A-Z listview
	 */
	private AlphabetListView alphabetListView;
	private AlphabetListView.AlphabetPositionListener positionListener;
	Context curContext;
	EditText edTopSearch;
	ImageButton btnTopSearch;
	ClickListener clicklistener;
	MultiSelectAdapter saItems,saResultItems;
	ArrayList<HashMap<String, Object>> itemslist=new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> resultlist=new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_citys_list);
		curContext = this;
		// The result is set to OK before anything else, so every way of closing returns RESULT_OK;
		// the selection itself travels through Common.MultiSelectTransVar.
		setResult(RESULT_OK);
		try{
			IniView();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		positionListener = new AlphabetListView.AlphabetPositionListener() {
			@Override
			public int getPosition(String selection) {
				int count = itemslist.size();
				for (int i = 0; i < count; i++) {
					Character sortStr = itemslist.get(i).get("xAppendix").toString().charAt(0);
					if (sortStr.toString().equals(selection)) {
						return i;
					}
				}
				return -1;
			}
		};
		alphabetListView = (AlphabetListView) findViewById(R.id.lll_v3);
		alphabetListView.setAdapter(saItems, positionListener);
		alphabetListView.setItemClickListener(this);
	}
	
	private void IniView(){
		clicklistener=new ClickListener();
		initTitle("返回","请选择您的常用城市","");
		setGone(R.id.btnRight);
		edTopSearch=(EditText)findViewById(R.id.edTopSearch);
		btnTopSearch=(ImageButton)findViewById(R.id.btnTopSearch);
		btnTopSearch.setOnClickListener(clicklistener);
		edTopSearch.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				SearchList(s.toString());
			}});
		GetItems();
		showCheckedItem();//地址回显
	}
	
	//地址回显
	private void showCheckedItem(){
		// Items are matched to saved entries by xID compared as trimmed integers, so "12 " and 12
		// count as the same city; a match sets xChecked to 1 and stops the inner loop.
		for(int i=0;i<itemslist.size();i++){
			for(int j=0;j<Common.MultiSelectTransVar.size();j++){
				if(Integer.parseInt(SysUtil.ObjToStr(itemslist.get(i).get("xID")).trim())
				==Integer.parseInt(SysUtil.ObjToStr(Common.MultiSelectTransVar.get(j).get("xID")).trim()))
				{
					itemslist.get(i).put("xChecked",1);
					break;
				}
			}
		}
		saItems.notifyDataSetChanged();
	}
	
	private void GetItems(){
		itemslist.clear();
		for(int i=0;i<Util.getAllCitys(curContext).size();i++){
			HashMap<String, Object> item=new HashMap<String, Object>();
			item.put("ID", Util.getAllCitys(curContext).get(i).get("ID"));
			item.put("xID",Util.getAllCitys(curContext).get(i).get("CityID"));
			item.put("xName", Util.getAllCitys(curContext).get(i).get("CityName"));
			// Every city starts unchecked, and showCheckedItem runs afterwards to restore earlier
			// picks.
			item.put("xChecked", 0);
			item.put("xAppendix", Util.getAllCitys(curContext).get(i).get("Appendix"));
			itemslist.add(item);
		}
		saItems=new MultiSelectAdapter(this, itemslist);
		// resultlist stays the same list object for the activity's life, so saResultItems sees
		// each refill made in SearchList.
		saResultItems=new MultiSelectAdapter(this, resultlist);
	}
	
	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			GotoBackValue();
			break;
		}
	}
	
	private void GotoBackValue(){
		try{			
			// The shared list is cleared first and then receives the checked maps of itemslist in
			// list order, so unchecked cities drop out of any earlier selection.
			Common.MultiSelectTransVar.clear();
			for(int i=0;i<itemslist.size();i++){
				if(SysUtil.ObjToInt(itemslist.get(i).get("xChecked"))==1){
					Common.MultiSelectTransVar.add(itemslist.get(i));
				}
			}
			finish();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void SearchList(String skey){
		try{
			if(!skey.trim().equals("")){
				resultlist.clear();
				for(int i=0;i<itemslist.size();i++){
					String xName = SysUtil.ObjToStr(itemslist.get(i).get("xName"));
					String xAppendix = SysUtil.ObjToStr(itemslist.get(i).get("xAppendix")).toUpperCase();
					// Names match case-sensitively, while appendices match case-insensitively
					// because both sides are uppercased; a blank key restores the full list.
					if(xName.indexOf(skey)>=0 || xAppendix.indexOf(skey.toUpperCase())>=0 ){
						resultlist.add(itemslist.get(i));
					}
				}
				alphabetListView.getListView().setAdapter(saResultItems);
				saResultItems.notifyDataSetChanged();
			}else{
				alphabetListView.getListView().setAdapter(saItems);
				saItems.notifyDataSetChanged();
			}
		}catch(Exception ex){
			alphabetListView.getListView().setAdapter(saItems);
			saItems.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			GotoBackValue();
		}
		// The selection is stored before super handles the key.
		return super.onKeyDown(keyCode, event);
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnTopSearch:
				SearchList(edTopSearch.getText().toString());
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter now shown decides whether position indexes itemslist or resultlist.
		if(alphabetListView.getListView().getAdapter().equals(saItems)){
			if(SysUtil.ObjToInt(itemslist.get(position).get("xChecked"))==0)
				itemslist.get(position).put("xChecked", 1);
			else
				itemslist.get(position).put("xChecked", 0);
			saItems.notifyDataSetChanged();
		}else{
			// resultlist holds the same maps as itemslist, so toggling a search hit also changes
			// the item GotoBackValue reads.
			if(SysUtil.ObjToInt(resultlist.get(position).get("xChecked"))==0)
				resultlist.get(position).put("xChecked", 1);
			else
				resultlist.get(position).put("xChecked", 0);
			saResultItems.notifyDataSetChanged();
		}
	}

}
