/*
 * Hosts four child activities as pages of one ViewFlipper and keeps four radio-button tabs in step
 * with whichever page is visible. IniView starts each child from the incoming extras: an intro
 * page, two exhibitor list pages that differ only in ShowType 1 or 2, and a page started with
 * PingJia_Type 1. A tab tap goes through FlingTo, which picks the slide direction, and then
 * setBtn, which colours the tabs and shows the page. A horizontal fling seen by the gesture
 * detector turns one page and then calls setBtn so the tabs follow. The title bar either closes
 * the screen or opens a comment on the expo.
 */
package com.ralvebex.pointshow.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatService;
import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.view.TopTitleView;

/**
 * Acts as its own gesture listener, so the detector built in onCreate reports to the callbacks
 * below; only onFling does anything.
 */
public class ZhanHuiShowActivity extends ActivityGroup implements GestureDetector.OnGestureListener{
	Context mContext;
	TopTitleView topTitleView;


 	RadioButton btnTab1;
	RadioButton btnTab2;
	RadioButton btnTab3;
	RadioButton btnTab4;
	 
	ClickListener clicklistener;
	ViewFlipper layoutBody=null; 
	
	private GestureDetector mGestureDetector;
	
	/**
	 * Both come from the incoming extras; ExpoName is the title text, and both are passed on when
	 * the title bar's right button is pressed.
	 */
	Integer ExpoID;
    String ExpoName;
 
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.mainzhanhui_show);
	    	mContext=this;
	    	mGestureDetector = new GestureDetector(this,this);
	    	// An exception while building the pages is only logged, so the activity still opens
	    	// but without its pages or tab listeners.
	    	try
	    	{
	    	IniView(); 
	    	}
	    	catch(Exception err)
	    	{SysUtil.Log("IniView", err.toString());}
		}
	 	 
		@Override
		protected void onResume() {
			super.onResume();
			StatService.onResume(this);
		} 
		@Override
		protected void onPause() {
			super.onPause();
			StatService.onPause(this);
		}
		 
	
    private void IniView()
    {
    	// Everything below runs only when the launching intent has extras; without them no page,
    	// title or tab listener is set up and layoutBody stays null.
    	if(this.getIntent().getExtras()!=null)
    	{
    		ExpoID=this.getIntent().getExtras().getInt("ExpoID");
    		ExpoName=this.getIntent().getExtras().getString("ExpoName");
    	    // One bundle is reused for all four child intents, and putExtras copies what it holds
    	    // at that moment, so later children also see keys added earlier; for example, the last
    	    // intent carries ShowType 2 as well as PingJia_Type 1.
    	    Bundle bundle=this.getIntent().getExtras();  	
        	layoutBody=(ViewFlipper)findViewById(R.id.layoutBody);
        	
    		Intent intent =new Intent(this, ZhanHuiJianJieActivity.class);
    		intent.putExtras(bundle); 
        	// Each child's decor view goes in at a fixed index, 0 to 3, and setBtn, the tab
        	// handler and the fling handler all rely on that order. Each startActivity call uses
        	// its own id, so the local activity manager keeps four separate children.
        	layoutBody.addView(getLocalActivityManager().startActivity("ZhanHuiJianJieActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),0);
        	
        	intent =new Intent(this, ZhanShangActivity.class); 
        	bundle.putInt("ShowType", 1);
        	intent.putExtras(bundle); 
        	layoutBody.addView(getLocalActivityManager().startActivity("ZhanShangActivity_1", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),1);
        	
           	intent =new Intent(this, ZhanShangActivity.class); 
        	bundle.putInt("ShowType", 2);
        	intent.putExtras(bundle); 
        	layoutBody.addView(getLocalActivityManager().startActivity("ZhanShangActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),2);
        	 
           	intent =new Intent(this, PingJiaActivity.class); 
        	bundle.putInt("PingJia_Type", 1);
        	intent.putExtras(bundle); 
        	layoutBody.addView(getLocalActivityManager().startActivity("PingJiaActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),3);

	        //初始化标题栏
	        this.topTitleView = (TopTitleView) findViewById(R.id.top_view);
			topTitleView.initTitle("返回", ExpoName, "点评");

			topTitleView.setOnTopClickListener(new TopTitleView.OnTopClickListener() {
				@Override
				public void onTopClick(View v) {
				
					// The left button closes this screen, and the right button starts a comment on
					// this expo using ExpoID and ExpoName.
					switch (v.getId()) {
					case R.id.btnLeft:
						finish();
						break;
					case R.id.btnRight:
						//点评
			 	    	Common.SendMsg2Expo(ZhanHuiShowActivity.this,ExpoID,ExpoName);						
						break;
					}
				}
			});
			// One listener serves all four tabs and switches on the tapped view's id.
			clicklistener = new ClickListener();
			
	        btnTab1 = (RadioButton) findViewById(R.id.btnTab1);
	        btnTab1.setOnClickListener(clicklistener); 
	        
	        btnTab2 = (RadioButton) findViewById(R.id.btnTab2);
	        btnTab2.setOnClickListener(clicklistener);
	     
	        btnTab3 = (RadioButton) findViewById(R.id.btnTab3);
	        btnTab3.setOnClickListener(clicklistener);
	        
	        btnTab4 = (RadioButton) findViewById(R.id.btnTab4);
	        btnTab4.setOnClickListener(clicklistener);
     	}
    }
    
	/**
	 * Marks tab index as selected with white text, turns the other tabs gray (102,102,102) and shows
	 * the page with the same index. Values outside 0..3 change nothing.
	 */
	private void setBtn(int index) {

		switch (index) {
		case 0:
			btnTab1.setTextColor(Color.rgb(255,255,255));			
			btnTab2.setTextColor(Color.rgb(102,102,102));	
			btnTab3.setTextColor(Color.rgb(102,102,102));
			btnTab4.setTextColor(Color.rgb(102,102,102));
			
			btnTab1.setChecked(true);
			layoutBody.setDisplayedChild(0);
			break;
		case 1:
			btnTab2.setTextColor(Color.rgb(255,255,255));
			btnTab1.setTextColor(Color.rgb(102,102,102));	
			btnTab3.setTextColor(Color.rgb(102,102,102));	
			btnTab4.setTextColor(Color.rgb(102,102,102));
			
			btnTab2.setChecked(true);
			layoutBody.setDisplayedChild(1);
			break;
		case 2:
			btnTab3.setTextColor(Color.rgb(255,255,255));
			btnTab2.setTextColor(Color.rgb(102,102,102));	
			btnTab1.setTextColor(Color.rgb(102,102,102));	
			btnTab4.setTextColor(Color.rgb(102,102,102));
			btnTab3.setChecked(true);
			layoutBody.setDisplayedChild(2);
			break;
		case 3:
			btnTab4.setTextColor(Color.rgb(255,255,255));
			btnTab2.setTextColor(Color.rgb(102,102,102));	
			btnTab3.setTextColor(Color.rgb(102,102,102));	
			btnTab1.setTextColor(Color.rgb(102,102,102));
			btnTab4.setChecked(true);	
			layoutBody.setDisplayedChild(3);
			break;
		}

	}
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
               switch (view.getId()) {	 
                   case R.id.btnTab1:
                   	// A tap on the tab whose page is already shown does nothing.
                   	if (layoutBody.getDisplayedChild()!= 0) {  
                   		// FlingTo has to run before setBtn, because it compares the target with
                   		// the page still shown, and setBtn is what changes that page.
                   		FlingTo(0);
                		setBtn(0);
                   	}
                   break;
                   case R.id.btnTab2:
                   	if (layoutBody.getDisplayedChild() != 1) { 
                   		FlingTo(1);
                		setBtn(1);
                   	}
                  break;
                   case R.id.btnTab3:
                   	if (layoutBody.getDisplayedChild() != 2) { 
                   		FlingTo(2);
                		setBtn(2);
                   	}
                   break;
                   case R.id.btnTab4:
                   	if (layoutBody.getDisplayedChild() != 3) { 
                   		FlingTo(3);
                		setBtn(3);
                   	}
                   break;
                }
		}
	}
	
	/**
	 * Picks the slide animations from the direction of travel: a higher target index uses the
	 * push-left pair and a lower one the push-right pair. For example, going from page 1 to page 3
	 * slides left. When the indexes are equal, the animations set last stay in place.
	 */
	private void FlingTo(int which)
	{	int n=layoutBody.getDisplayedChild();
		if(n<which)
		{
			layoutBody.setInAnimation(this, R.anim.push_left_in);
			layoutBody.setOutAnimation(this, R.anim.push_left_out);	
		}
		else if(n>which)
		{
			layoutBody.setInAnimation(this, R.anim.push_right_in);
			layoutBody.setOutAnimation(this, R.anim.push_right_out);	
		}
	}
 	@Override
 	public boolean onTouchEvent(MotionEvent event) {
 		// Returns true, so every touch that reaches the activity itself is reported as handled.
 		synchronized (this.layoutBody) {
 			this.mGestureDetector.onTouchEvent(event);
 			return true;
 		}
 	}

 	@Override
 	public boolean dispatchTouchEvent(MotionEvent ev) {
 		synchronized (this.layoutBody) {
 			// Every touch event goes to the gesture detector before normal dispatch, so a swipe is
 			// still seen when it starts over a child page that consumes it.
 			this.mGestureDetector.onTouchEvent(ev);
 		}
 		return super.dispatchTouchEvent(ev);
 	}

 	@Override
 	public boolean onDown(MotionEvent e) {
 		return false;
 	}

 	@Override
 	public void onShowPress(MotionEvent e) {
 	}

 	@Override
 	public boolean onSingleTapUp(MotionEvent e) {
 		return false;
 	}

 	@Override
 	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
 			float distanceY) {
 		return false;
 	}

 	@Override
 	public void onLongPress(MotionEvent e) {
 	}

 	@Override
 	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
  	 
 			// A fling counts when the finger travels more than 100 pixels sideways at more than
 			// 200 pixels per second. For example, going from x=400 to x=250 at -800 px/s shows the
 			// next page. The ViewFlipper wraps around, so flinging past page 3 gives page 0, and
 			// flinging back from page 0 gives page 3.
 			if (e1.getX() - e2.getX() > 100
 					&& Math.abs(velocityX) > 200) {
 				// 向左面滑动
				layoutBody.setInAnimation(this, R.anim.push_left_in);
				layoutBody.setOutAnimation(this, R.anim.push_left_out);	
 				layoutBody.showNext();
				// setBtn runs after the flip and reads the new index, so the checked tab and the
				// tab colours match the page now shown.
				setBtn(layoutBody.getDisplayedChild());
 			} else if (e2.getX() - e1.getX() > 100
 					&& Math.abs(velocityX) > 200) {
 				// 向右面滑
				layoutBody.setInAnimation(this, R.anim.push_right_in);
				layoutBody.setOutAnimation(this, R.anim.push_right_out);	
 				layoutBody.showPrevious();
				setBtn(layoutBody.getDisplayedChild());
 			} 
  		// Returns false whether or not a page was turned.
  		return false;
 	}

}
