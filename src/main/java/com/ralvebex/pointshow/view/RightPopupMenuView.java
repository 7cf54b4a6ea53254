/*
 * Menu with four fixed entries whose list position picks the activity to start; after any tap, if
 * the context is a MainViewActivity, it asks that activity to close popup 1.
 */
package com.ralvebex.pointshow.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.activity.MainViewActivity;
import com.ralvebex.pointshow.activity.MyCardActivity;
import com.ralvebex.pointshow.activity.MyDemandActivity;
import com.ralvebex.pointshow.activity.SelectActivity;
import com.ralvebex.pointshow.activity.inviteFriends;

/**
 * 展会助手弹出菜单ListView
 * 
 */

public class RightPopupMenuView extends PopupMenuView {

	public RightPopupMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTitle("展会助手");
	}

	public RightPopupMenuView(Context context) {
		super(context);
		setTitle("展会助手");
	}

	@Override
	public String[] getItems() {
		// The order matters: onItemClick maps positions 0 to 3 to these labels.
		return new String[] { "需求拍摄", "需求查询","电子名片", "邀请会友"};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mIntent = new Intent();
		mBundle = new Bundle();
		// Positions outside 0 to 3 start nothing but still reach the close call below.
		switch (position) {
		case 0:
			mIntent.setClass(mContext, SelectActivity.class);
			mContext.startActivity(mIntent);
			
			break;
		case 1:
			mIntent.setClass(mContext, MyDemandActivity.class);
			mContext.startActivity(mIntent);
			break;
		case 2:
			mIntent.setClass(mContext, MyCardActivity.class);
			// NO_HISTORY keeps the card screen off the back stack once the user leaves it; it also
			// receives a title string and a Type extra of "3".
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			mIntent.putExtra("Title", mContext.getString(R.string.mycard));
			mIntent.putExtra("Type", "3");
			mContext.startActivity(mIntent);			
			break;
		case 3:
			mIntent.setClass(mContext, inviteFriends.class);
			mContext.startActivity(mIntent);
			break;
		}
		if (mContext instanceof MainViewActivity) {
			((MainViewActivity) mContext)
					.closePopupWindow(1);
		}

	}

}
