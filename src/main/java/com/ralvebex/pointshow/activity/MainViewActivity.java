/*
 * Hosts the home screen: a horizontal scroll container holding a left menu plus a padded main
 * page, a bottom bar of pop buttons, and two popup menus anchored to that bar. onCreate takes its
 * start data from saved state or the launch intent and builds the views in a fixed order, then
 * starts background work and may jump to the message screen. Touches feed a gesture detector that
 * slides between menu and main page on a horizontal fling unless MainCenterView.isTouch is set.
 * Back asks before finishing, and onDestroy closes databases, resets shared flags and stops the
 * location service.
 */
package com.ralvebex.pointshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.baidu.mobstat.StatActivity;
import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.http.CacheDBManager;
import com.ralvebex.pointshow.http.DBManager;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.GetWebInformationService;
import com.ralvebex.pointshow.util.LocationService;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;
import com.ralvebex.pointshow.view.LeftPopupMenuView;
import com.ralvebex.pointshow.view.MainCenterView;
import com.ralvebex.pointshow.view.MainDialog;
import com.ralvebex.pointshow.view.MyHorizontalScrollView;
import com.ralvebex.pointshow.view.PopView;
import com.ralvebex.pointshow.view.RightPopupMenuView;
import com.ralvebex.pointshow.view.TopTitleView;
import com.weibo.net.Weibo;

/**
 * 主窗体主界面
 */
public class MainViewActivity extends StatActivity  implements PopView.OnPopViewClickListener{
	private LayoutInflater inflater; // 布局管理
	
	// 横向滑动布局容器
	private MyHorizontalScrollView scrollView;
	private TopTitleView topTitleView; //滑动布局控键条
	private MainCenterView mainCenterView; //主页面
	private GestureDetector mGestureDetector; // 管势器

	//主页面重要数据
	private Bundle mBundle;
	
	//菜单页面 与 主页面
	private View leftMenu;
	/**
	 * Inflated in initScrollMenu; initBottomButton looks up the pop view inside it, so that lookup
	 * only works after initScrollMenu has run.
	 */
	private View mainView;
	
	//底部按钮层
	private PopView popView;
	
	private RightPopupMenuView rightPopupMenuView;
	/**
	 * Rebuilt by showRightPopupWindow whenever it is not showing, and dismissed through
	 * closePopupWindow(1).
	 */
	private PopupWindow rightPopupWindow;
	
	private Context mContext;
	
	private LeftPopupMenuView leftPopupMenuView;
	/**
	 * Rebuilt by showLeftPopupWindow whenever it is not showing, and dismissed through
	 * closePopupWindow(0).
	 */
	private PopupWindow leftPopupWindow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = LayoutInflater.from(this);
		mContext =this;
		setContentView(inflater.inflate(R.layout.mainview, null)); // 设置内容
		// Must come before initScrollMenu, which hands mBundle to the center view.
		setBundle(savedInstanceState); // 复制重要数据
		// Inflates mainView, which initBottomButton reads next; swapping these two calls would
		// leave mainView null there.
		initScrollMenu(); // 初化滑动菜单
		initBottomButton(); //初底部按钮 
		initPopupMenuView();
		initSrollListener(); // 初化手势管理器
		
		//初始化一些Service
		initService();
		

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// mBundle is null when the activity started without extras and no saved state, in which
		// case only the framework's own state is saved.
		if (null != mBundle) {
			outState.putAll(mBundle);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		popView.start(); //启动浮动按钮
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Coming back from another activity always slides to the right-hand page.
		srollToRight(); //滑动到右侧页面
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		popView.stop(); //停止浮动按钮
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		releaseAll();//注销服务，关闭数据库。防止存在进程
	}

	@Override
	public void onPopViewClick(View v) {
		// One Intent is built up front but used only by the branches that start an activity. The
		// first two ids open popup menus instead, bt2 and bt3 open the same exhibitor screen told
		// apart by PartnerRoleID 1 or 2, and any other id does nothing.
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.imgbtn_myexpo:
			//我的展会
			showLeftPopupWindow();
			break;
		case R.id.imgbtn_expohelper:
			//展厅地图
			showRightPopupWindow();
			break;
		
		case R.id.bt1:
			intent.setClass(this, MyExpoActivity.class);
			startActivity(intent);
			break;
			
		case R.id.bt2:
			intent.setClass(this, ExhibitorActivity.class);
			intent.putExtra("PartnerRoleID", 1);
			startActivity(intent);
			break;
			
		case R.id.bt3:
			intent.setClass(this, ExhibitorActivity.class);
			intent.putExtra("PartnerRoleID", 2);
			startActivity(intent);
			break;
			
		case R.id.bt4:
			intent.setClass(this, MessageActivity.class);
			startActivity(intent);
		break;
		
		case R.id.bt5:
			//我的好友
			intent.setClass(this, ExpoFriendsActivity.class);
			startActivity(intent);
			break;
			
		}
	}
	
	/**
	 * 底部按钮层
	 */
	private void initBottomButton() {
		
		popView = (PopView) mainView.findViewById(R.id.popview);
		popView.setOnPopViewClickListener(this);
	}
	
	public void srollToRight() {
		scrollView.scrollToRight();
	}
	
	/**
	 * 初始化主界面和菜单界面
	 */
	@SuppressWarnings("deprecation")
	private void initScrollMenu() {
		scrollView = (MyHorizontalScrollView) findViewById(R.id.myScrollView);
		
		leftMenu = findViewById(R.id.leftmenu);
		mainView = inflater.inflate(R.layout.main_view, null);
		
		//设置主界面弹出菜单
		topTitleView = (TopTitleView) mainView.findViewById(R.id.top_view);
		topTitleView.initTitle("菜单", "会展通","账户");
		// btnLeft toggles between the menu and the main page. btnRight opens the zone screen with
		// the logged-in user and IsSubPage set to 0.
		topTitleView.setOnTopClickListener(new TopTitleView.OnTopClickListener() {
			@Override
			public void onTopClick(View v) {
				switch (v.getId()) {
				case R.id.btnLeft:
					scrollView.scrollToOther();
					break;
				case R.id.btnRight:
					Intent intent = new Intent();
					Bundle bundle=new Bundle();
					bundle.putSerializable("UserInfo", Util.getLoginUser(mContext));
					bundle.putInt("IsSubPage", 0);
					intent.setClass(MainViewActivity.this, MyZoneActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				}
			}
		});
		
		mainCenterView = (MainCenterView) mainView.findViewById(R.id.maincenterview);
		// mBundle may be null here when there were neither extras nor saved state.
		mainCenterView.updateData(mBundle); // 更新中心数据
		View leftPading = new View(this); //左补白
		leftPading.setBackgroundColor(Color.TRANSPARENT);
		
        View[] children = new View[] { leftPading , mainView };
        
        // The left padding width is the pixel width of the menu title background image; the bitmap
        // is decoded only to measure it and recycled straight away.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.leftmenu_title_bg);
        int leftWidth = bitmap.getWidth(); // 横向滑动补白的宽度
        bitmap.recycle();
        
        scrollView.initViews(children, leftMenu, leftWidth); // 设置横向滑动布局控件
	}
	
	/**
	 * 初始化弹出菜单层
	 */
	private void initPopupMenuView(){
		rightPopupMenuView = new RightPopupMenuView(this);
		leftPopupMenuView = new LeftPopupMenuView(this);
	}
	
	/**
	 * 初始化手势
	 */
	private void initSrollListener() {
		// Every callback returns false so no event is consumed here; only onFling acts.
		GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener(){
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
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}
			@Override
			public void onLongPress(MotionEvent e) {
			}
			// A fling counts only when it moves more than 100 pixels sideways and its horizontal
			// speed exceeds 200 pixels per second. For example, down at x=400 and up at x=250 at
			// 300 px/s gives 150 > 100, so scrollToRight runs; a move of 80 pixels does nothing
			// whatever the speed.
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				/**
				 * e1 代表 ACTION_DOWN，e2 代表 ACTION_UP，velocityX 代表沿x轴方向的速度，
				 * velocityY 代表沿y轴方向的速度
				 */
				//当位于主界面时可往左右滑动
				if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {
					scrollView.scrollToRight();
				} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200) {
					scrollView.scrollToLeft();
				}
				return false;
			}
		};
		mGestureDetector = new GestureDetector(this, onGestureListener);
	}
	
	/**
	 * 设置重要数据
	 * 
	 * @param savedInstanceState
	 */
	private void setBundle(Bundle savedInstanceState) {
		// Restored state wins over the launch extras.
		if (savedInstanceState == null) {
			mBundle = getIntent().getExtras();
		} else {
			mBundle = savedInstanceState;
		}
	}

	/**
	 * 初始化一些Service
	 */
	private void initService(){
		//初始化服务
		Intent serviceInfo = new Intent (this,GetWebInformationService.class);
		// Common.isOn set here is cleared again in releaseAll.
		startService(serviceInfo);
		
		Common.isOn = true;
		// 清空消息后台栏
		NotificationManager nmManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
		nmManager.cancelAll();
		// When Common.isGoMsgActivity is set, the message counts from the launch extras are
		// converted with SysUtil.ObjToInt and passed on to MessageActivity; with no extras both
		// stay 0.
		if(Common.isGoMsgActivity){ //获取已发送的消息通知
			int msgcount = 0;
			int primsgcount = 0;
			if(getIntent().getExtras()!= null){
				msgcount = SysUtil.ObjToInt(getIntent().getExtras().get("msgcount"));
				primsgcount = SysUtil.ObjToInt(getIntent().getExtras().get("primsgcount"));
			}
			Intent intent = new Intent();
			intent.setClass(this, MessageActivity.class);
			intent.putExtra("msgcount", msgcount);
			intent.putExtra("primsgcount", primsgcount);
			startActivity(intent);
		}
	}
	
	
	
	/**
	 * 弹出右PopupWindow对话框
	 */
	private void showRightPopupWindow() {
		// A new window is built and shown only when none is showing, so a second tap while it is
		// open does nothing. Any touch on its content or Back inside its list closes it.
		if (rightPopupWindow == null || !rightPopupWindow.isShowing()) {
			rightPopupWindow = new PopupWindow(rightPopupMenuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// 设置out-in动画
			rightPopupWindow.setAnimationStyle(R.style.popup_in_out);
			// 使popmenu获得焦点
			rightPopupWindow.setFocusable(true);
			rightPopupWindow.showAtLocation(popView.getRightBtn(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
			
			rightPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					closePopupWindow(1);
					return true;
				}
			});
			rightPopupMenuView.setListViewOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						closePopupWindow(1);
						return true;
					}
					return false;
				}
			});
		}
	}
	
	/**
	 * 左侧弹出菜单
	 */
	private void showLeftPopupWindow() {

		// Mirrors the right popup but anchors to the left button and closes with direction 0.
		if (leftPopupWindow == null || !leftPopupWindow.isShowing()) {
			
			leftPopupWindow = new PopupWindow(leftPopupMenuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// 设置out-in动画
			leftPopupWindow.setAnimationStyle(R.style.popup_in_out);
			// 使popmenu获得焦点
			leftPopupWindow.setFocusable(true);
			leftPopupWindow.showAtLocation(popView.getLeftBtn(), Gravity.BOTTOM | Gravity.LEFT | Gravity.CENTER, 0, 0);
			
			leftPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					closePopupWindow(0);
					return true;
				}
			});
			leftPopupMenuView.setListViewOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						closePopupWindow(0);
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * 关闭弹出菜单（0 为左侧，1 为右侧）
	 */
	public void closePopupWindow(int direction) {
		// Direction 0 closes the left popup and 1 the right one; other values are ignored, as is a
		// window never created or already dismissed.
		if(direction == 0){
			if (leftPopupWindow != null && leftPopupWindow.isShowing()) {
				leftPopupWindow.setFocusable(false);
				leftPopupWindow.dismiss(); //取消浮动框
			}	
		}else if(direction == 1){
			if (rightPopupWindow != null && rightPopupWindow.isShowing()) {
				rightPopupWindow.setFocusable(false);
				rightPopupWindow.dismiss(); //取消浮动框
			}	
		}
		
	}
	
	/**
	 * 拦截触摸事件，用于手势滑动触发。
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// While MainCenterView.isTouch is set, flings are ignored and the default handling
		// applies.
		if(!MainCenterView.isTouch) {
			return mGestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
    }
	
	/**
	 * 分发触摸事件，用于手势滑动触发。
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Also feeding the detector here lets a fling register even when a child view consumes the
		// touch; the event is still dispatched normally.
		if(!MainCenterView.isTouch) {
			mGestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	//退出事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and only shows the confirm dialog; the activity finishes only when
			// OK is pressed.
			quitDialog(this, this.getString(R.string.quit_hint_title), this.getString(R.string.quit_hint_string)).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//退出程序Dialog
	private static Dialog quitDialog(final Context context, String title, String msg) {
		// OK casts the context to Activity and finishes it, so the context passed in must be an
		// Activity. Cancel only closes the dialog.
		MainDialog mainDialog = new MainDialog(context);
		mainDialog.setTitle(title);
		mainDialog.setMessage(msg);
		//支持响应
		mainDialog.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {
			@Override
			public void onMainDialogOk() {//确定按钮
				((Activity) context).finish();
			}

			@Override
			public void onMainDialogCancel() {//取消按钮
				
			}
		});
		return mainDialog;
	}
	
	private void releaseAll(){
		 // 结束后台服务
		Common.isOn = false;
		NotificationManager nmManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
		nmManager.cancelAll();
		//关闭数据库
		DBManager.closeDB();
		CacheDBManager.closeDB();
		//注销微博
		Weibo.release();
		Common.release();
		//关闭定位服务
		stopService(new Intent(this, LocationService.class));
	}
}
