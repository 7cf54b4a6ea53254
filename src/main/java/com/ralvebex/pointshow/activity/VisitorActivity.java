/*
 * Navigation screen with a title bar and a fixed list of five entries; the back button closes it.
 */
package com.ralvebex.pointshow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ralvebex.pointshow.R;

/**
 * 观展商界面
 * 
 */
public class VisitorActivity extends NavigatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initTitle("返回", "观展商", "周边");
		setListItem(new String[] { "我的观展商", "点评观展商", "关注的观展商", "有需求的观展商", "附近的观展商" });
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
	}

	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		}
	}

	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
