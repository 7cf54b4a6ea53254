/*
 * Swaps the list's selector just before a row is pressed, so the pressed highlight can take a
 * shape that matches the row's place: the only row, the top, the bottom or any row between.
 * Nothing changes until setSelectorDrawable has supplied all four resources.
 */
package com.ralvebex.pointshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 圆角列表: 按下某行时按其位置(唯一一行/第一行/中间/最后一行)换用不同的选中背景。
 */
public class CornerListView extends ListView {

	private int onlySelector;
	private int firstSelector;
	private int middleSelector;
	private int lastSelector;
	/**
	 * Stays false until setSelectorDrawable runs, so the list keeps its default selector until
	 * then.
	 */
	private boolean hasSelector = false;

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param only 列表只有一行时
	 * @param first 第一行
	 * @param middle 中间的行
	 * @param last 最后一行
	 */
	public void setSelectorDrawable(int only, int first, int middle, int last) {
		this.onlySelector = only;
		this.firstSelector = first;
		this.middleSelector = middle;
		this.lastSelector = last;
		this.hasSelector = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (hasSelector && ev.getAction() == MotionEvent.ACTION_DOWN
				&& getAdapter() != null) {
			// Only the press is checked; a touch outside every row gives INVALID_POSITION and
			// keeps the current selector.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				int last = getAdapter().getCount() - 1;
				if (position == 0) {
					// With one row, position 0 is also the last, so the single-row drawable wins
					// over the first-row one.
					if (position == last)
						setSelector(onlySelector);
					else
						setSelector(firstSelector);
				} else if (position == last) {
					setSelector(lastSelector);
				} else {
					setSelector(middleSelector);
				}
			}
		}
		// Always defers to ListView afterwards, so scrolling and clicks work as usual.
		return super.onInterceptTouchEvent(ev);
	}
}
