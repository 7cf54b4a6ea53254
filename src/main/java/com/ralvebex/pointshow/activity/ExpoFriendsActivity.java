/*
 * Offers a menu of five friend lists and opens ExpoFriendsListActivity for the chosen one. Each
 * menu position is passed as ShowType, and the right title button jumps straight to type 4.
 * search() passes type 5 with the typed keyword and the city and industry held by the base class.
 */
package com.ralvebex.pointshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ralvebex.pointshow.R;

public class ExpoFriendsActivity extends NavigatActivity {

	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("返回","会友", "周边");
		super
				.setListItem(new String[] { "全部会友", "我的好友", 
						"我关注的会友", "我的同行", "周边会友" });
		initView();
	}

	// 初始化View
	@Override
	protected void initView() {
		super.initView();
	}

	@Override
	protected void search() {
		mIntent = new Intent(this, ExpoFriendsListActivity.class);
		// Type 5 is the search type, and the three filter extras go with it.
		mIntent.putExtra("ShowType", 5);
		mIntent.putExtra("Keywords", getEditText());
		mIntent.putExtra("CityID", curCityID);
		mIntent.putExtra("IndustryID", curIndustryID);
		startActivity(mIntent);
	}

	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			gotoActivity(4);
			break;
		}
	}

	@Override
	protected void onListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Positions 0 to 4 map to the same ShowType; any other position does nothing.
		switch (position) {
		case 0:
			gotoActivity(0);
			break;
		case 1:
			gotoActivity(1);
			break;
		case 2:
			gotoActivity(2);
			break;
		case 3:
			gotoActivity(3);
			break;
		case 4:
			gotoActivity(4);
			break;
		}
	}

	private void gotoActivity(int showType) {
		mIntent = new Intent(this, ExpoFriendsListActivity.class);
		mIntent.putExtra("ShowType", showType);
		startActivity(mIntent);
	}
}
