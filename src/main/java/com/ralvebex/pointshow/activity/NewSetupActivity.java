/*
 * Settings screen showing a list whose adapter is built from the logged-in user's privilege data,
 * under a title bar. The title bar has a back button and a hidden right button, and pressing back
 * closes the screen.
 */
package com.ralvebex.pointshow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.NewSetupAdapter;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class NewSetupActivity extends TopTitleActivity {
	ListView setuplistview;
	private ArrayList<HashMap<String, Object>> setuplist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsetup);
		setuplist = Getsetuplist();
		setuplistview = (ListView) findViewById(R.id.newsetuplistview);
		NewSetupAdapter newsetupadapter = new NewSetupAdapter(this,Util.getLoginUserPrivilege(this));
		setuplistview.setAdapter(newsetupadapter);
		initTitle("返回", "设置",  "");
		// initTitle runs first, then the right title button is hidden, leaving only the back
		// button.
		setGone(R.id.btnRight);
	}
	/**
	 * Builds one row per setting label, twelve in all. Each row holds the label under "content"
	 * and has "chk" set to 1.
	 */
	private ArrayList<HashMap<String, Object>> Getsetuplist() {
		String[] setupArr = new String[] { "是否显示图片", 
				"公开我关注的参展商",
				"公开我关注的观展商","公开我关注的展会","公开我关注的产品","公开我的会友",
				"公开我的拥泵","公开我的位置给所有人","公开我的位置给我的客户","公开我的位置给我的潜在客户","公开我的位置给我的同事","设置定位范围："};
		ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < setupArr.length; i++) {
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("content", setupArr[i]);
			map.put("chk", 1);
			list.add(map);
		}
		return list;
	}
	@Override
	protected void onTopClick(View v) {
		switch(v.getId())
		{
		 // The left button finishes the activity; clicks on any other title control are ignored.
		 case R.id.btnLeft: {
			finish();
			break;
		 }
		}
	}
}
