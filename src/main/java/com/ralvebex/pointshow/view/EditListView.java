/*
 * Lays out every adapter item as a child of this linear layout, building all rows at once when an
 * adapter is set. Each row's click handler forwards its view and position to the item listener.
 */
package com.ralvebex.pointshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class EditListView extends LinearLayout {

	private Context mContext;
	private OnItemClickListener mOnItemClickListener;
	private BaseAdapter adapter;

	public EditListView(Context context) {
		super(context);
		this.mContext = context;
	}

	public EditListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	private void fillListView() {//填充
		int listLength = adapter.getCount();
		for (int i = 0; i < listLength; i++) {
			// A final copy lets each handler keep its own row's position.
			final int position = i;// 为了事件点击
			View v = adapter.getView(position, null, null);
			v.setId(i);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read at click time, so a listener set after the adapter still gets clicks.
					if(mOnItemClickListener!=null){
						mOnItemClickListener.onClick(v, position);
					}
				}
			});
			addView(v, i);
		}
	}

	public void addHeaderView(View v) {
	}

	public void addFooterView(View v) {
		// Goes right after the adapter's rows, so an adapter must be set first; with three items
		// it lands at index 3.
		this.addView(v, adapter.getCount());
	}

	public BaseAdapter getAdpater() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adpater) {
		this.adapter = adpater;
		fillListView();
	}

	public interface OnItemClickListener {
		public void onClick(View v, int position);
	}

	public OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}
	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}
}
