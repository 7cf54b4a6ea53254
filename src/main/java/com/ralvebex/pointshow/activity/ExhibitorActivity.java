/*
 * Menu screen for one partner role, chosen by the PartnerRoleID extra (default 1). Its five list
 * entries and its right title button each open ExhibitorListActivity with a ShowType, while search
 * sends ShowType 5 together with the current city, industry and keyword filters.
 */
package com.ralvebex.pointshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ralvebex.pointshow.R;

public class ExhibitorActivity extends NavigatActivity {
	private int PartnerRoleID = 1 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title ="";
		PartnerRoleID = getIntent().getIntExtra("PartnerRoleID", 1) ;
		// Roles other than 1 or 2 leave the title empty, so the list labels become just their
		// prefixes.
		switch(PartnerRoleID){
			case 1 : title = "参展商";break;
			case 2 : title = "观展商";break;
		}
		initTitle("返回", title, "周边" );
		setListItem(new String[]{"我的"+title,"点评的"+title,"关注的"+title,"有需求的"+title,"附近的"+title});
		initView();
	}
	
	@Override
	protected void initView() {
		super.initView();
	}
	
	@Override
	protected void search() {
		Intent intent = new Intent() ;
		Bundle bundle = new Bundle() ;
		intent.setClass(this, ExhibitorListActivity.class) ;
		bundle.putInt("PartnerRoleID", PartnerRoleID) ;
		bundle.putInt("ShowType", 5) ;
		bundle.putInt("CityID", curCityID) ;
		bundle.putInt("IndustryID", curIndustryID) ;
		bundle.putString("Keywords", getEditText()) ;
		intent.putExtras(bundle) ;
		startActivity(intent) ;
	}

	@Override
	protected void onTopClick(View v) {
		switch(v.getId()){
		case R.id.btnLeft :
			finish();
			break ;
		case R.id.btnRight :
			// The right button opens the same list as the fifth entry, ShowType 4.
			gotoActivity(4) ;
			break ;
		}
	}
	
	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Positions 0 to 4 pass straight through as ShowType 0 to 4.
		switch(position){
		case 0 :
			gotoActivity(0) ;
			break ;
		case 1 :
			gotoActivity(1) ;
			break ;
		case 2 :
			gotoActivity(2) ;
			break ;
		case 3 :
			gotoActivity(3) ;
			break ;
		case 4 :
			gotoActivity(4) ;
			break ;
		}
	}
	
	private void gotoActivity(int customShowType){
		Intent intent = new Intent() ;
		Bundle bundle = new Bundle() ;
		intent.setClass(this, ExhibitorListActivity.class) ;
		bundle.putInt("PartnerRoleID", PartnerRoleID) ;
		bundle.putInt("ShowType", customShowType) ;
		intent.putExtras(bundle) ;
		startActivity(intent) ;
	}
}
