/*
 * Defines a popup menu with a fixed title, set in both constructors, whose four entries all open
 * ExpoListActivity and differ only in the ExpoList_ShowType value put in the bundle. After any
 * tap, it closes the host's popup when the host is a MainViewActivity.
 */
package com.ralvebex.pointshow.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.ralvebex.pointshow.activity.ExpoListActivity;
import com.ralvebex.pointshow.activity.MainViewActivity;

public class LeftPopupMenuView extends PopupMenuView {

	public LeftPopupMenuView(Context context) {
		super(context);
		setTitle("我的展会");
	}

	public LeftPopupMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTitle("我的展会");
	}
	
	@Override
	public String[] getItems() {
		return new String[] {"全部", "参展", "观展", "关注"};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mIntent = new Intent();
		mBundle = new Bundle();
		// Position maps to show type by adding 5: 0→5, 1→6, 2→7, 3→8. Any other position starts
		// nothing but still reaches the popup-closing step below.
		switch (position) {
		case 0:
			//全部
			gotoActivity(5);
			break;
		case 1:
			//参展
			gotoActivity(6);
			break;
		case 2:
			//观展
			gotoActivity(7);
			break;
		case 3:
			//关注
			gotoActivity(8);
			break;
		}
		if (mContext instanceof MainViewActivity) {
			((MainViewActivity)mContext).closePopupWindow(0);
		}
	}
	
	//跳转到指定界面
	private void gotoActivity(int showType) {
		// Relies on onItemClick having just created mIntent and mBundle; the show type is the only
		// extra passed.
		mIntent.setClass(mContext, ExpoListActivity.class);
		mBundle.putInt("ExpoList_ShowType", showType);
		mIntent.putExtras(mBundle);
		mContext.startActivity(mIntent);
	}
}
