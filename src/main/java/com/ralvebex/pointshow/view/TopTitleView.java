/*
 * Header bar with a left button, a title and a right button, inflated from the top view layout.
 * Both buttons forward clicks to one optional OnTopClickListener, which can tell them apart by
 * comparing the view id with LEFT and RIGHT.
 */
package com.ralvebex.pointshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.pointshow.R;

/**
 * 页面顶部组件
 * 
 */
public class TopTitleView extends LinearLayout {
	public interface OnTopClickListener {
		void onTopClick(View view);
	}

	public static final int LEFT = R.id.btnLeft;
	public static final int RIGHT = R.id.btnRight;
	public static final int TITLE = R.id.tvTitle;

	private OnTopClickListener topClickListener;

	private Button btnLeft;
	private Button btnRight;
	private TextView tvTitle;

	public TopTitleView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.top_view, this, true);
		initView();
	}

	public TopTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.top_view, this, true);
		initView();
	}

	private void initView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read on each click, so it may be set or replaced after
				// construction; with none set, clicks do nothing.
				if (topClickListener != null)
					topClickListener.onTopClick(v);
			}
		});
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topClickListener != null)
					topClickListener.onTopClick(v);
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	public void setOnTopClickListener(OnTopClickListener topClickListener) {
		this.topClickListener = topClickListener;
	}

	public void initTitle(String leftText, String title, String rightText) {
		btnLeft.setText(leftText);
		btnRight.setText(rightText);
		tvTitle.setText(title);
	}

	public void setGone(int id) {
		// The view is made INVISIBLE, not GONE, so it keeps its space in the bar; id must belong
		// to a view in this layout, such as LEFT, RIGHT or TITLE, because findViewById returns
		// null otherwise.
		findViewById(id).setVisibility(View.INVISIBLE);
	}
}
