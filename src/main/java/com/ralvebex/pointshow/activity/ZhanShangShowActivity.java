/*
 * Hosts four child activities (profile, products, reviews, contacts) inside one ViewFlipper,
 * switched by tab radio buttons or horizontal swipes. IniView starts each child through the
 * LocalActivityManager with the same extras and adds its decor view at a fixed index from 0 to 3,
 * so tab number and flipper index match. Tab taps call FlingTo to pick the slide direction and
 * then setBtn to recolour the tabs and switch the page. Flings do the same through showNext or
 * showPrevious.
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
import com.ralvebex.pointshow.view.TopTitleView;

public class ZhanShangShowActivity extends ActivityGroup implements
		GestureDetector.OnGestureListener {
	Context mContext;
	Integer ZhanShangID;
	String ZhanShangName;
	RadioButton btnTab1, btnTab2, btnTab3, btnTab4;
	ViewFlipper layoutBody = null;

	private GestureDetector mGestureDetector;

	TopTitleView topTitleView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhanshang_show);
		mContext = this;
		mGestureDetector = new GestureDetector(this, this);

		IniView();
	}

	ClickListener clicklistener;

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnTab1:
				// Each tab acts only when its page is not already shown, so FlingTo never receives
				// equal indices from a tap.
				if (layoutBody.getDisplayedChild() != 0) {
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
	private void IniView() {
		if (this.getIntent().getExtras() != null) {
			ZhanShangID = this.getIntent().getExtras().getInt("ZhanShangID");
			ZhanShangName = this.getIntent().getExtras().getString("ZhanShangName");
		}

	
		layoutBody = (ViewFlipper) this.findViewById(R.id.layoutBody);

		Bundle bundle = getIntent().getExtras();

		// 展商简介
		Intent intent1 = new Intent(this, ZhanShangJianJieActivity.class);
		intent1.putExtras(bundle);
		// Each child's decor view is inserted at an explicit index, and the tab handlers and
		// setBtn address pages by that same position.
		layoutBody.addView(
				getLocalActivityManager()
						.startActivity("ZhanShangJianJieActivity",
								intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),0
				);

		// 展商参展产品
		Intent intent2 = new Intent(this, ZhanShangChanPinActivity.class);
		intent2.putExtras(bundle);
		layoutBody.addView(
				getLocalActivityManager()
						.startActivity("ZhanShangChanPinActivity",
								intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),1
				);

		// 展商点评
		Intent intent3 = new Intent(this, PingJiaActivity.class);
		// Intent.putExtras copies the bundle, so the first two children do not see PingJia_Type.
		// The contacts child, whose intent is filled after this line, receives it as well.
		bundle.putInt("PingJia_Type", 2);
		intent3.putExtras(bundle);
		layoutBody.addView(
				getLocalActivityManager()
						.startActivity("PingJiaActivity",
								intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),2
				);

		// 公司联系人
		Intent intent4 = new Intent(this, CompanyContactsActivity.class);
		intent4.putExtras(bundle);
		layoutBody.addView(
				getLocalActivityManager()
						.startActivity("CompanyContactsActivity",
								intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(),3
				);
	
	

		clicklistener = new ClickListener();
		topTitleView = (TopTitleView) this.findViewById(R.id.top_view);
		topTitleView.initTitle("返回", ZhanShangName, "点评");
		// The right button sends a message to this exhibitor using the ID and name from the
		// extras, and the left one closes the group.
		topTitleView.setOnTopClickListener(new TopTitleView.OnTopClickListener() {
			@Override
			public void onTopClick(View view) {
				switch (view.getId()) {
				case R.id.btnLeft:
					finish();
					break;
				case R.id.btnRight:
					Common.SendMsg2Company(ZhanShangShowActivity.this,
							ZhanShangID, ZhanShangName);
					break;

				}
			}
		});

		btnTab1 = (RadioButton) this.findViewById(R.id.btnTab1);
		btnTab1.setOnClickListener(clicklistener);
		btnTab2 = (RadioButton) this.findViewById(R.id.btnTab2);
		btnTab2.setOnClickListener(clicklistener);
		// Only the tab button is hidden here. The products page stays in the flipper at index 1
		// and can still be reached by swiping.
		if (this.getIntent().getExtras()!=null&&this.getIntent().getExtras().getInt("PartnerRoleID") == 2) {
			// PartnerRoleID 为 2 时隐藏参展产品标签
			btnTab2.setVisibility(View.GONE);
		}
		btnTab3 = (RadioButton) this.findViewById(R.id.btnTab3);
		btnTab3.setOnClickListener(clicklistener);
		btnTab4 = (RadioButton) this.findViewById(R.id.btnTab4);
		btnTab4.setOnClickListener(clicklistener);
	}

	/**
	 * Marks the tab at index as checked with white text, greys the other three, and shows the
	 * matching page. An index outside 0 to 3 does nothing. The page switch plays whichever
	 * animations were last set on the flipper.
	 */
	private void setBtn(int index) {
		switch (index) {
		case 0:
			btnTab1.setTextColor(Color.rgb(255, 255, 255));
			btnTab2.setTextColor(Color.rgb(102, 102, 102));
			btnTab3.setTextColor(Color.rgb(102, 102, 102));
			btnTab4.setTextColor(Color.rgb(102, 102, 102));
			btnTab1.setChecked(true);
			layoutBody.setDisplayedChild(0);
			break;
		case 1:
			btnTab2.setTextColor(Color.rgb(255, 255, 255));
			btnTab1.setTextColor(Color.rgb(102, 102, 102));
			btnTab3.setTextColor(Color.rgb(102, 102, 102));
			btnTab4.setTextColor(Color.rgb(102, 102, 102));
			btnTab2.setChecked(true);
			layoutBody.setDisplayedChild(1);
			break;
		case 2:
			btnTab3.setTextColor(Color.rgb(255, 255, 255));
			btnTab2.setTextColor(Color.rgb(102, 102, 102));
			btnTab1.setTextColor(Color.rgb(102, 102, 102));
			btnTab4.setTextColor(Color.rgb(102, 102, 102));
			btnTab3.setChecked(true);
			layoutBody.setDisplayedChild(2);
			break;
		case 3:
			btnTab4.setTextColor(Color.rgb(255, 255, 255));
			btnTab2.setTextColor(Color.rgb(102, 102, 102));
			btnTab3.setTextColor(Color.rgb(102, 102, 102));
			btnTab1.setTextColor(Color.rgb(102, 102, 102));
			btnTab4.setChecked(true);
			layoutBody.setDisplayedChild(3);
			break;

		}
	}

	/**
	 * Only chooses the slide direction; the actual switch happens afterwards in setBtn. A higher
	 * index uses the push-left animations and a lower one the push-right ones. Example: from page
	 * 1 to 3, cur 1 < 3, so the push-left pair is set.
	 */
	private void FlingTo(int index) {
		// 判断是左还是右
		int cur = layoutBody.getDisplayedChild();
		if (cur < index) {
			layoutBody.setInAnimation(this, R.anim.push_left_in);
			layoutBody.setOutAnimation(this, R.anim.push_left_out);
		} else if (cur > index) {
			layoutBody.setInAnimation(this, R.anim.push_right_in);
			layoutBody.setOutAnimation(this, R.anim.push_right_out);
		}

	}

	/**
	 * Feeds touches that reach the activity to the detector and always consumes them by returning
	 * true.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {

		synchronized (layoutBody) {
			mGestureDetector.onTouchEvent(me);
		}
		return true;
	}

	// 分发手势事件到手势识别器 为了在Activity里面使用GestureDetector
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is passed to the detector here before normal dispatch, so swipes are
		// recognised even over child views that handle the events themselves.
		synchronized (layoutBody) {
			mGestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A left swipe needs more than 100 px of leftward travel and a horizontal speed above 200
		// px/s. For example, x going from 400 to 250 at velocity -800 gives 150 and 800, so the
		// next page is shown. ViewFlipper wraps around, so swiping past the last page returns to
		// the first, and setBtn then syncs the tabs with the new index.
		if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {
			// 向左滑动
			layoutBody.setInAnimation(this, R.anim.push_left_in);
			layoutBody.setOutAnimation(this, R.anim.push_left_out);
			layoutBody.showNext();
			setBtn(layoutBody.getDisplayedChild());
		} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200) {
			// 向右滑动
			layoutBody.setInAnimation(this, R.anim.push_right_in);
			layoutBody.setOutAnimation(this, R.anim.push_right_out);
			layoutBody.showPrevious();
			setBtn(layoutBody.getDisplayedChild());
		}

		return false;

	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}
}
