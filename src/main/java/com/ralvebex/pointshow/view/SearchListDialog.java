/*
 * Dialog for picking a city from an alphabet-indexed list. setList connects the list view to the
 * given adapter and to a lookup that finds the first row for a letter. A tapped row, or a
 * setSelection call, writes the city name onto a caller-supplied button and keeps the city ID for
 * getSelectionCityID; a tap also closes the dialog. setBtn and setList must be called before any
 * selection, and the dialog's content view must contain the list view.
 */
package com.ralvebex.pointshow.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择城市的搜索对话框
 */
public class SearchListDialog extends Dialog implements AdapterView.OnItemClickListener {

	private AlphabetListView alphabetListView;
	private AlphabetListView.AlphabetPositionListener positionListener;
	private Button btn;

	/**
	 * 选择后得到的对象,有可能返回null
	 */
	private Object CityID;

	public SearchListDialog(Context context, int theme) {
		super(context, theme);
	}

	public SearchListDialog(Context context) {
		super(context);
	}

	public void setList(final ArrayList<HashMap<String, Object>> list,
			BaseAdapter adapter) {

		positionListener = new AlphabetListView.AlphabetPositionListener() {

			@Override
			public int getPosition(String letter) {
				// The scan returns the first row whose Appendix value starts with letter, or -1
				// when none does; only the first character is compared, so letter must be one
				// character to match.
				int count = list.size();
				for (int i = 0; i < count; i++) {
					HashMap<String, Object> map = list.get(i);
					Character item = map.get("Appendix").toString().charAt(0);
					if (item.toString().equals(letter)) {
						return i;
					}
				}
				return -1;
			}
		};

		// 实例化对象
		alphabetListView = (AlphabetListView) findViewById(R.id.lll_v2);
		alphabetListView.setAdapter(adapter, positionListener);
		alphabetListView.setItemClickListener(this);
	}

	/**
	 * 设置选中标签(外部调用时使用)
	 * 
	 * @param position
	 */
	public void setSelection(int position) {

		CityID = alphabetListView.getItem(position, "CityID");

		btn.setText(SysUtil.ObjToStr(alphabetListView.getItem(position,
				"CityName")));
	}

	public void setBtn(Button btn) {
		this.btn = btn;
	}

	/**
	 * 获得城市ID
	 */
	public Object getSelectionCityID() {
		return CityID;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {

		String cityName = SysUtil
				.ObjToStr(alphabetListView.getItem(position, "CityName"));

		btn.setText(cityName);

		// CityID holds whatever the row stores, which may be null; cancel closes the dialog only
		// after the button text is updated.
		CityID = alphabetListView.getItem(position, "CityID");

		cancel();
	}

}
