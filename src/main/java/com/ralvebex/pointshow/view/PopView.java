/*
 * Shows a main button, five small ball buttons and two side image buttons, and sends their clicks
 * to one OnPopViewClickListener. The five balls fan out upward in an arc from a shared start
 * position and fold back in. The constructor inflates the layout, collects the ball containers in
 * list order and computes each ball's target offset from the screen width. The first layout pass
 * records the start bounds and starts a task that builds the animations and plays the opening
 * fan-out. After that, each accepted main-button tap toggles between the out and in sequences,
 * using isIn for the direction and isEnd to block taps while a sequence runs. start and stop let
 * the host put the balls back and replay the fan-out.
 */
package com.ralvebex.pointshow.view;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvebex.pointshow.R;

import java.util.ArrayList;

/**
 * 第一个屏幕主界面动画部分
 * 
 */
public class PopView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Called for clicks on the balls, the two image buttons and accepted main-button taps; the
	 * argument is the view that was tapped.
	 */
	public interface OnPopViewClickListener {
		void onPopViewClick(View view);
	}

	/**
	 * These equal the ids of the views passed to onPopViewClick, so a listener can tell the main
	 * button and each ball apart with view.getId().
	 */
	public static final int BTN_MAIN = R.id.btMain;
	public static final int BTN_1 = R.id.bt1;
	public static final int BTN_2 = R.id.bt2;
	public static final int BTN_3 = R.id.bt3;
	public static final int BTN_4 = R.id.bt4;
	public static final int BTN_5 = R.id.bt5;

	// 单个动画时间
	private final static int ANIMATION_TRA_TIME = 150;
	// 旋转动画时间
	private final static int ANIMATION_ROT_TIME = 400;

	// 点击事件的Listener
	private OnPopViewClickListener popViewClickListener;
	// 异步动画Task
	private StartAnimationAsyncTask startAnimationAsyncTask;
	// 包装底部5个LinearLayout
	private ArrayList<LinearLayout> list;
	/**
	 * Held in list in the order l1 to l5, which matches points and the deg and radius tables, so
	 * index i means the same ball everywhere.
	 */
	private LinearLayout l1, l2, l3, l4, l5;
	// 5个小球体
	private Button btMin1, btMin2, btMin3, btMin4, btMin5;
	// 主球体
	private Button btMain;
	// 两个ImageButton
	private ImageButton leftBtn, rightBtn;
	// 坐标类
	private Point[] points;

	// 收放动画集合
	private ArrayList<AnimationSet> outlist;
	/**
	 * One set per ball, filled by initAnimation in list order; both lists stay empty until the
	 * start task has run.
	 */
	private ArrayList<AnimationSet> inlist;

	/**
	 * Bounds of l1 taken in onLayout; every ball starts from and returns to this rectangle, and
	 * the offsets in points are added to it.
	 */
	private int Left, Top, Right, Bottom;
	// 控制是不是初始化动画
	private boolean isFirstInitAnimation = true;
	// 控制是收还是放的过程中
	private boolean isIn = false;
	// 控制收放动画是否正在执行
	private boolean isEnd = false;
	/**
	 * Set by stop when the balls were out, so the next start call replays the fan-out.
	 */
	private boolean isRestart = false;

	public PopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		list = new ArrayList<LinearLayout>();
		outlist = new ArrayList<AnimationSet>();
		inlist = new ArrayList<AnimationSet>();
		// Inflating with attachToRoot true adds the layout's views as children of this view, which
		// is what lets initView find them with findViewById.
		LayoutInflater.from(context).inflate(R.layout.popview, this, true);
		initView();
		initData(context);
	}

	public PopView(Context context) {
		super(context);
		list = new ArrayList<LinearLayout>();
		outlist = new ArrayList<AnimationSet>();
		inlist = new ArrayList<AnimationSet>();
		LayoutInflater.from(context).inflate(R.layout.popview, this, true);
		initView();
		initData(context);
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		leftBtn = (ImageButton) findViewById(R.id.imgbtn_myexpo);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) findViewById(R.id.imgbtn_expohelper);
		rightBtn.setOnClickListener(this);
		btMain = (Button) findViewById(R.id.btMain);
		l1 = (LinearLayout) findViewById(R.id.b1);
		l2 = (LinearLayout) findViewById(R.id.b2);
		l3 = (LinearLayout) findViewById(R.id.b3);
		l4 = (LinearLayout) findViewById(R.id.b4);
		l5 = (LinearLayout) findViewById(R.id.b5);
		btMin1 = (Button) findViewById(R.id.bt1);
		btMin2 = (Button) findViewById(R.id.bt2);
		btMin3 = (Button) findViewById(R.id.bt3);
		btMin4 = (Button) findViewById(R.id.bt4);
		btMin5 = (Button) findViewById(R.id.bt5);
		btMin1.setOnClickListener(this);
		btMin2.setOnClickListener(this);
		btMin3.setOnClickListener(this);
		btMin4.setOnClickListener(this);
		btMin5.setOnClickListener(this);
		// The balls stay hidden until StartOutAnimation makes them VISIBLE.
		l1.setVisibility(View.INVISIBLE);
		l2.setVisibility(View.INVISIBLE);
		l3.setVisibility(View.INVISIBLE);
		l4.setVisibility(View.INVISIBLE);
		l5.setVisibility(View.INVISIBLE);
		list.add(l1);
		list.add(l2);
		list.add(l3);
		list.add(l4);
		list.add(l5);
		btMain.setOnClickListener(this);
	}

	/**
	 * 初始化数据对象
	 */
	private void initData(Context context) {

		// The radii are the listed numbers on a 480-pixel-wide screen and scale linearly with
		// width; multiplying before dividing keeps integer precision, e.g. 720 * 195 / 480 = 292.
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int size = list.size();
		points = new Point[size];
		double val = 0;
		int x = 0;
		int y = 0;
		double[] deg = { 25, 53, 90, 53, 25 };
		int[] radius = { screenWidth * 195 / 480, screenWidth * 155 / 480, screenWidth * 140 / 480,
				screenWidth * 155 / 480, screenWidth * 195 / 480 };
		for (int i = 0; i < size; i++) {
			val = deg[i];
			// size >> 2 is 1 for five balls, so balls 0 and 1 go left (negative x) and balls 2 to
			// 4 go right; ball 2 at 90 degrees has a cosine near zero, so its x truncates to 0 and
			// it rises straight up.
			if (i <= (size >> 2)) {
				x = -(int) (Math.abs(Math.cos(Math.toRadians(val))) * radius[i]);
				// y is negative for every ball, so all offsets point upward in screen coordinates;
				// at width 480, ball 0 has radius 195, cos 25° ≈ 0.906 gives x = -176 and sin 25°
				// ≈ 0.423 gives y = -82.
				y = -(int) (Math.abs(Math.sin(Math.toRadians(val))) * radius[i]);

			} else {
				x = (int) (Math.abs(Math.cos(Math.toRadians(val))) * radius[i]);
				y = -(int) (Math.abs(Math.sin(Math.toRadians(val))) * radius[i]);
			}
			points[i] = new Point(x, y);
		}

	}

	/**
	 * 重写layout方法,记录位置信息,开启异步动画
	 * 
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// getLeft() and the other getters are only valid after super.onLayout. The flag stays true
		// until the task's onPostExecute, so bounds are read on every layout pass until then; only
		// the first pass starts the task.
		if (isFirstInitAnimation) {
			Left = list.get(0).getLeft();
			Top = list.get(0).getTop();
			Right = list.get(0).getRight();
			Bottom = list.get(0).getBottom();
			if (startAnimationAsyncTask == null) {
				startAnimationAsyncTask = new StartAnimationAsyncTask();
				startAnimationAsyncTask.execute();
			}
		}

	}

	/**
	 * 初始化动画
	 * 
	 */
	private void initAnimation() {

		for (int i = 0, size = list.size(); i < size; i++) {
			final LinearLayout ll = list.get(i);
			// The ball's out rectangle is the recorded start bounds shifted by its offset; the
			// listeners below capture it, so initAnimation must run after onLayout has set Left to
			// Bottom.
			final int left = Left + points[i].x;
			final int top = Top + points[i].y;
			final int right = Right + points[i].x;
			final int bottom = Bottom + points[i].y;
			TranslateAnimation traOut = new TranslateAnimation(0, points[i].x, 0, points[i].y);
			traOut.setDuration(ANIMATION_TRA_TIME);
			AnimationSet outSet = new AnimationSet(true);
			outSet.addAnimation(traOut);
			outlist.add(outSet);
			// This is the second out step, a 400 ms spin about the ball's centre, and it starts
			// only when the translation ends.
			final AnimationSet outAfterSet = new AnimationSet(true);
			RotateAnimation rotateOut = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateOut.setDuration(ANIMATION_ROT_TIME);
			outAfterSet.addAnimation(rotateOut);
			outSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// View animations move only the drawing, not the view's bounds, so layout
					// moves the real bounds to where the translation ended; without it the ball
					// would snap back to the start once the animation is cleared.
					ll.clearAnimation();
					ll.layout(left, top, right, bottom);
					ll.startAnimation(outAfterSet);
				}
			});
			outAfterSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					if (ll != null) {
						ll.clearAnimation();
						ll.layout(left, top, right, bottom);
						// Each ball clears isEnd when its last out step ends, which lets the main
						// button toggle again.
						isEnd = false;
					}
				}
			});

			// The in sequence is the out sequence reversed: a -360 spin in place at the out
			// position, then a translation by the negated offset.
			RotateAnimation rotateIn = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateIn.setDuration(ANIMATION_ROT_TIME);
			AnimationSet inSet = new AnimationSet(true);
			inSet.addAnimation(rotateIn);
			inlist.add(inSet);
			final TranslateAnimation tranAniIn = new TranslateAnimation(0, -points[i].x, 0, -points[i].y);
			tranAniIn.setDuration(ANIMATION_TRA_TIME);
			inSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					ll.clearAnimation();
					// The ball is placed at its out rectangle before the return translation, so
					// the translation starts from there and ends on the start rectangle.
					ll.layout(left, top, right, bottom);
					ll.startAnimation(tranAniIn);
				}
			});
			tranAniIn.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					ll.clearAnimation();
					// Back at the start rectangle the ball is hidden again, as it was before the
					// first fan-out.
					ll.layout(Left, Top, Right, Bottom);
					ll.setVisibility(View.INVISIBLE);
					isEnd = false;
				}
			});
		}
	}

	/**
	 * 收放动画入口,开始收放动画
	 */
	private void StartOutAnimation() {
		// isIn true sends the next accepted tap to StartInAnimation. outlist must already be
		// filled by initAnimation, because it is indexed per ball here.
		isIn = true;
		isEnd = true;
		for (int i = 0, size = list.size(); i < size; i++) {
			if (list.get(i).getVisibility() == View.INVISIBLE) {
				list.get(i).setVisibility(View.VISIBLE);
			}
			list.get(i).startAnimation(outlist.get(i));
		}
	}

	/**
	 * Visibility is not touched here; the balls are still visible from the preceding out sequence.
	 */
	private void StartInAnimation() {
		isIn = false;
		isEnd = true;
		for (int i = 0, size = list.size(); i < size; i++) {
			list.get(i).startAnimation(inlist.get(i));
		}
	}

	@Override
	public void onClick(View v) {
		// popViewClickListener is called with no null check, so it must be set before any of these
		// views can be tapped.
		switch (v.getId()) {
		case R.id.bt1:
			popViewClickListener.onPopViewClick(btMin1);
			break;
		case R.id.bt2:
			popViewClickListener.onPopViewClick(btMin2);
			break;
		case R.id.bt3:
			popViewClickListener.onPopViewClick(btMin3);
			break;
		case R.id.bt4:
			popViewClickListener.onPopViewClick(btMin4);
			break;
		case R.id.bt5:
			popViewClickListener.onPopViewClick(btMin5);
			break;
		case R.id.imgbtn_myexpo:
			popViewClickListener.onPopViewClick(leftBtn);
			break;
		case R.id.imgbtn_expohelper:
			popViewClickListener.onPopViewClick(rightBtn);
			break;
		case R.id.btMain:
			// Taps during a running sequence are dropped. For an accepted tap the listener is
			// notified before the toggle starts.
			if (!isEnd) {
				new SetBackgroundAsyncTask().execute();
				popViewClickListener.onPopViewClick(btMain);
				if (!isIn)
					StartOutAnimation();
				else
					StartInAnimation();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Resets isIn so the next main-button tap fans out. If stop saw the balls out, this plays the
	 * fan-out at once and clears the restart flag.
	 */
	public void start() {
		isIn = false;
		if (isRestart) {
			StartOutAnimation();
			isRestart = false;
		}
	}

	/**
	 * Puts every ball's bounds back on the start rectangle with no animation and without hiding
	 * it. If the balls were out, the next start replays the fan-out.
	 */
	public void stop() {
		for (int i = 0, size = list.size(); i < size; i++) {
			list.get(i).layout(Left, Top, Right, Bottom);
		}
		if (isIn) {
			isRestart = true;
		}
	}

	public void setOnPopViewClickListener(OnPopViewClickListener l) {
		popViewClickListener = l;
	}

	public ImageButton getLeftBtn() {
		return leftBtn;
	}

	public ImageButton getRightBtn() {
		return rightBtn;
	}

	/**
	 * 异步动画,第一次显示动画防止动画发生的太突兀.表现出从中间收放出动画.
	 * 
	 */
	private class StartAnimationAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs off the UI thread, so this wait only delays onPostExecute.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clearing the flag stops onLayout from re-reading bounds before initAnimation uses
			// them; the 200 ms sleep below runs on the UI thread before the fan-out starts.
			isFirstInitAnimation = false;
			initAnimation();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			StartOutAnimation();
		}
	}

	/**
	 * Shows the pressed background on the main button for about 400 ms; onPreExecute and
	 * onPostExecute run on the UI thread and only the wait runs in the background.
	 */
	private class SetBackgroundAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			btMain.setBackgroundResource(R.drawable.btn_main_p);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			btMain.setBackgroundResource(R.drawable.btn_main_n);
		}

	}
}
