/*
 * Lays out a list filling the left side and a fixed A to Z letter strip on the right. Touching or
 * dragging over the strip maps the touch height to a letter, asks the listener given to setAdapter
 * for that letter's row and scrolls the list there. The strip darkens while a finger is down or
 * moving and clears on any other action. getItem reads one key from a row, and only when the
 * adapter's rows are maps.
 */
package com.ralvebex.pointshow.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

/**
 * 带A-Z字母索引的列表: 左边是列表, 右边是字母条。
 * 点按或滑过字母时, 由AlphabetPositionListener给出该字母的行位置并跳到该行。
 */
public class AlphabetListView extends LinearLayout {

	/**
	 * The order matters: the touch handler turns a height fraction into an index of this array, so
	 * each letter's slot in the strip lines up with its index.
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };

	private ListView listView;
	private LinearLayout letterLayout;
	private AlphabetPositionListener positionListener;

	public AlphabetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);

		listView = new ListView(context);
		// Width 0 with weight 1 lets the list take all the width that the letter strip leaves
		// over.
		addView(listView, new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1));

		letterLayout = new LinearLayout(context);
		letterLayout.setOrientation(LinearLayout.VERTICAL);
		// 4 dp of side padding in pixels; at density 2.0 that is 8 px.
		int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
		letterLayout.setPadding(padding, 0, padding, 0);
		for (int i = 0; i < LETTERS.length; i++) {
			TextView tv = new TextView(context);
			tv.setText(LETTERS[i]);
			tv.setTextSize(12);
			tv.setTextColor(Color.GRAY);
			tv.setGravity(Gravity.CENTER);
			// Height 0 with weight 1 gives all 26 letters equal shares of the strip height, which
			// the touch handler's linear mapping relies on.
			letterLayout.addView(tv, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, 0, 1));
		}
		letterLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN
						|| action == MotionEvent.ACTION_MOVE) {
					letterLayout.setBackgroundColor(0x33000000);
					int height = v.getHeight();
					// Touches are skipped until the strip has a height, since the mapping divides
					// by it.
					if (height > 0) {
						// Splits the height into 26 equal bands: on a 520 px strip a touch at y
						// 130 gives 130 / 520 * 26 = 6.5, cast to 6, the letter G. Drags above or
						// below the strip give values outside 0..25, which are clamped next.
						int index = (int) (event.getY() / height * LETTERS.length);
						if (index < 0)
							index = 0;
						if (index >= LETTERS.length)
							index = LETTERS.length - 1;
						selectLetter(LETTERS[index]);
					}
				} else {
					letterLayout.setBackgroundColor(Color.TRANSPARENT);
				}
				// Consuming every event, DOWN included, keeps the strip receiving the MOVE and UP
				// of the same gesture.
				return true;
			}
		});
		addView(letterLayout, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 跳到字母所在的行。数据的首字母可能是大写或小写(如"sy"), 先用大写找, 找不到再用小写。
	 */
	private void selectLetter(String letter) {
		// With no listener set yet, letter touches only change the strip's background.
		if (positionListener == null)
			return;
		int position = positionListener.getPosition(letter);
		if (position < 0)
			position = positionListener.getPosition(letter.toLowerCase());
		// When both lookups return a negative value, the list stays where it is.
		if (position >= 0)
			listView.setSelection(position);
	}

	public void setAdapter(BaseAdapter adapter,
			AlphabetPositionListener positionListener) {
		// The listener's positions go straight to setSelection, so they must follow this adapter's
		// row order.
		this.positionListener = positionListener;
		listView.setAdapter(adapter);
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * 当前列表adapter第position行map中key的值; 取不到时返回null。
	 */
	@SuppressWarnings("rawtypes")
	public Object getItem(int position, String key) {
		ListAdapter adapter = listView.getAdapter();
		// A missing adapter or an out-of-range position gives null instead of an exception.
		if (adapter == null || position < 0 || position >= adapter.getCount())
			return null;
		Object row = adapter.getItem(position);
		// Rows of any other type give null, and so does a map that lacks the key.
		if (row instanceof Map)
			return ((Map) row).get(key);
		return null;
	}

	public interface AlphabetPositionListener {
		/** 返回字母letter对应的行位置, 没有时返回-1 */
		int getPosition(String letter);
	}
}
