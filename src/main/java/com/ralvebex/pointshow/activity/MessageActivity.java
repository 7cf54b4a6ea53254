/*
 * Builds the message centre as a tabbed screen. Four child activities are started through the
 * local activity manager, and their windows are stacked into a ViewFlipper; four radio buttons
 * choose which one is shown. The counts in the launching intent go only to the third page, while
 * pages two to four get the logged-in user's id and alias. Common.isNotificationGo is flipped on
 * each start and stop, and Common.isGoMsgActivity is cleared on create.
 */
package com.ralvebex.pointshow.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatService;
import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;
import com.ralvebex.pointshow.view.TopTitleView;

/*
 * 消息中心
 * */
@SuppressWarnings("deprecation")
public class MessageActivity extends ActivityGroup{
	/**
	 * 顶部标题视图
	 */
	private TopTitleView topTitleView;
	RadioGroup main_radio;
	RadioButton btnTab1;
	RadioButton btnTab2;
	RadioButton btnTab3;
	RadioButton btnTab4;
	/**
	 * These are static and set in IniView, so they stay null until a MessageActivity has been
	 * created, and they then point at the last one built.
	 */
	public static TextView tvWoStatus;
	public static TextView tvSixinStatus;
	Context mContext;
	/**
	 * Holds the four embedded pages; the index given to addView in IniView is the index
	 * ClickListener shows for each tab.
	 */
	ViewFlipper layoutBody = null;
	ClickListener clicklistener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center);
		mContext=this;
		// If building the views throws, the error is only printed, and the screen stays open with
		// whatever pages were added before the failure.
		try{
			IniView();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		if(Common.isGoMsgActivity)
			Common.isGoMsgActivity=false;
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Flipped here and again in onStop, so a full start/stop cycle leaves the flag as it was,
		// and while the screen is visible it holds the opposite value.
		Common.isNotificationGo=!Common.isNotificationGo;
	}
	
	@Override
	protected void onResume(){
		super.onResume();		
		//百度统计
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();		
		//百度统计
		StatService.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Common.isNotificationGo=!Common.isNotificationGo;
	}
	
	
	private void IniView(){
		topTitleView = (TopTitleView) findViewById(R.id.top_view);
		topTitleView.initTitle("返回", getString(R.string.message_title), "广播");
		topTitleView.setOnTopClickListener(new TopTitleView.OnTopClickListener() {
			@Override
			public void onTopClick(View v) {
				// The left button closes this screen; the right one calls Common.SendMsg2User with
				// zero ids and an empty alias.
				switch (v.getId()) {
					case R.id.btnLeft:
						finish();
						break;
					case R.id.btnRight:
						Common.SendMsg2User(MessageActivity.this,0,"",0);
						break;
					default:
						break;
				}
			}
		});
		
		tvWoStatus=(TextView)findViewById(R.id.tvWoStatus);
		tvSixinStatus=(TextView)findViewById(R.id.tvSixinStatus);
		layoutBody=(ViewFlipper)findViewById(R.id.layoutBody);
		
		//评论
		Bundle mbundle=new Bundle();
		// The comment page gets user 0 and an empty alias, unlike the other three pages, which get
		// the logged-in user.
		mbundle.putInt("ShowType", 0);
		mbundle.putInt("UserId", 0);
		mbundle.putString("UserAlias", "");
		Intent it0=new Intent(this,PingLunXiaoXiActivity.class);
		it0.putExtras(mbundle);
		layoutBody.addView(getLocalActivityManager().startActivity("PingLunXiaoXiActivity",it0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),0);
			
		Bundle mcnt1=new Bundle();
		mcnt1.putInt("contentType", 1);
		mcnt1.putInt("ShowType", 0);
		mcnt1.putInt("UserId",SysUtil.ObjToInt(Util.getLoginUser(mContext).get("UserID")));
		mcnt1.putString("UserAlias", SysUtil.ObjToStr(Util.getLoginUser(mContext).get("UserAlias")));
		Intent it1=new Intent(this,WoDeXiaoXiActivity.class);
		it1.putExtras(mcnt1);
		// This page and the next are both WoDeXiaoXiActivity, differing by contentType (1 here, 0
		// next); their distinct ids _0 and _1 keep them as two separate instances in the local
		// activity manager.
		layoutBody.addView(getLocalActivityManager().startActivity("WoDeXiaoXiActivity_0",it1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),1);
			
		Bundle mcnt=new Bundle();
		// Only this page receives the msgcount and primsgcount extras of the launching intent,
		// each defaulting to 0 when absent.
		mcnt.putInt("msgcount", getIntent().getIntExtra("msgcount", 0));
		mcnt.putInt("primsgcount", getIntent().getIntExtra("primsgcount", 0));
		mcnt.putInt("contentType", 0);
		mcnt.putInt("ShowType", 0);
		mcnt.putInt("UserId",SysUtil.ObjToInt(Util.getLoginUser(mContext).get("UserID")));
		mcnt.putString("UserAlias", SysUtil.ObjToStr(Util.getLoginUser(mContext).get("UserAlias")));
		Intent it=new Intent(this,WoDeXiaoXiActivity.class);
		it.putExtras(mcnt);
		layoutBody.addView(getLocalActivityManager().startActivity("WoDeXiaoXiActivity_1",it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),2);
		
		//通知
		Bundle mbundle2=new Bundle();
		mbundle2.putInt("UserID", SysUtil.ObjToInt(Util.getLoginUser(mContext).get("UserID")));
		mbundle2.putInt("ShowType", 0);
		mbundle2.putString("UserAlias", SysUtil.ObjToStr(Util.getLoginUser(mContext).get("UserAlias")));
		
		Intent it2=new Intent(this,TiXingActivity.class);
		it2.putExtras(mbundle2);
		layoutBody.addView(getLocalActivityManager().startActivity("TiXingActivity",it2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),3);
		
		clicklistener=new ClickListener();
		main_radio=(RadioGroup)this.findViewById(R.id.main_radio);
		btnTab1=(RadioButton)this.findViewById(R.id.btnTab1);
		btnTab1.setOnClickListener(clicklistener);
		btnTab2=(RadioButton)this.findViewById(R.id.btnTab2);
		btnTab2.setOnClickListener(clicklistener);
		btnTab3=(RadioButton)this.findViewById(R.id.btnTab3);
		btnTab3.setOnClickListener(clicklistener);
		btnTab4=(RadioButton)this.findViewById(R.id.btnTab4);
		btnTab4.setOnClickListener(clicklistener);
	}
	
	
	//main_radio
	class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The clicked tab's text turns white (255,255,255) and the other three turn grey
			// (102,102,102), then the flipper shows the page at the matching index; for example,
			// btnTab3 shows child 2, the second WoDeXiaoXiActivity page.
			switch(v.getId()){
				case R.id.btnTab1:
					btnTab1.setTextColor(Color.rgb(255, 255, 255));
					btnTab2.setTextColor(Color.rgb(102, 102, 102));
					btnTab3.setTextColor(Color.rgb(102, 102, 102));
					btnTab4.setTextColor(Color.rgb(102, 102, 102));
					layoutBody.setDisplayedChild(0);
					break;
				case R.id.btnTab2:
					btnTab2.setTextColor(Color.rgb(255, 255, 255));
					btnTab1.setTextColor(Color.rgb(102, 102, 102));
					btnTab3.setTextColor(Color.rgb(102, 102, 102));
					btnTab4.setTextColor(Color.rgb(102, 102, 102));
					layoutBody.setDisplayedChild(1);
					break;
				case R.id.btnTab3:
					btnTab3.setTextColor(Color.rgb(255, 255, 255));
					btnTab2.setTextColor(Color.rgb(102, 102, 102));
					btnTab1.setTextColor(Color.rgb(102, 102, 102));
					btnTab4.setTextColor(Color.rgb(102, 102, 102));
					layoutBody.setDisplayedChild(2);
					break;
				case R.id.btnTab4:
					btnTab4.setTextColor(Color.rgb(255, 255, 255));
					btnTab2.setTextColor(Color.rgb(102, 102, 102));
					btnTab3.setTextColor(Color.rgb(102, 102, 102));
					btnTab1.setTextColor(Color.rgb(102, 102, 102));
					layoutBody.setDisplayedChild(3);
					break;
			}
		}
	}
	
	
	
	
	
	

}
