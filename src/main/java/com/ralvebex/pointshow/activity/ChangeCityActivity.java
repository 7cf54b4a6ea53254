/*
 * Shows the city list loaded by Util.getListCitys in an AlphabetListView, narrows it as the user
 * types into the search box, and returns the picked city's CityID and CityName to the caller with
 * RESULT_OK. listCitys is the one list shared by the adapter, the letter-index lookup and the
 * click handler, so SearchCity refills it in place rather than replacing it.
 */
package com.ralvebex.pointshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.ChangeCityAdapter;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;
import com.ralvebex.pointshow.view.AlphabetListView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
public class ChangeCityActivity extends TopTitleActivity implements
		AdapterView.OnItemClickListener {
	ListView listCity;
	ChangeCityAdapter saCity;
	ClickListener clicklistener;
	// Backs saCity directly, so every change to it must be followed by notifyDataSetChanged for
	// the rows to update.
	ArrayList<HashMap<String, Object>> listCitys = new ArrayList<HashMap<String, Object>>();
	ImageButton btnTopSearch;
	EditText edTopSearch;
	private AlphabetListView.AlphabetPositionListener positionListener;
	private AlphabetListView alphabetListView;
	/** Called when the activity is first created. */
		@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_city);
		initTitle("返回","选择城市","");
		setGone(R.id.btnRight);
		IniView();
		positionListener = new AlphabetListView.AlphabetPositionListener() {

			@Override
			public int getPosition(String letter) {
				// 获取此英文字母在list中的位置。
				int count = listCitys.size();
				// Scans in list order and returns the first row whose Appendix starts with the
				// letter, so rows must be grouped by that first character for the jump to land at
				// the head of the group. For example, with Appendix values starting A, A, B,
				// getPosition("B") returns 2, and a letter with no match returns -1. The
				// comparison is case-sensitive.
				for (int i = 0; i < count; i++) {
					Character l = listCitys.get(i).get("Appendix").toString()
							.charAt(0);
					String tempLetter = l.toString();
					if (tempLetter.equals(letter)) {
						return i;
					}
				}
				return -1;
			}
		};

		alphabetListView = (AlphabetListView) findViewById(R.id.lll_v);
		// saCity must already exist here, so IniView has to run before this call.
		alphabetListView.setAdapter(saCity, positionListener);
		alphabetListView.setItemClickListener(this);

	}

	private void IniView() {
		clicklistener = new ClickListener();
		// Copied into the field's list rather than assigned, since the adapter is built on this
		// same list object.
		listCitys.addAll(Util.getListCitys(this));
		saCity = new ChangeCityAdapter(this, listCitys);
		edTopSearch = (EditText) findViewById(R.id.edTopSearch);
		btnTopSearch = (ImageButton) findViewById(R.id.btnTopSearch);
		btnTopSearch.setOnClickListener(clicklistener);
		edTopSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filtering runs on every edit, so the list follows the text without pressing the
				// search button.
				SearchCity();
			}
		});
	}

	// change city activity item click listener
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent intent = new Intent();
		// position is in the filtered listCitys, so the result carries the city that was
		// actually shown in that row.
		intent.putExtra("CityID",
				SysUtil.ObjToInt(listCitys.get(position).get("CityID")));
		intent.putExtra("CityName",
				SysUtil.ObjToStr(listCitys.get(position).get("CityName")));
		setResult(RESULT_OK, intent);
		finish();
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnTopSearch:
				SearchCity();
				break;
			}
		}
	}

	private void SearchCity() {
		try {
			saCity.notifyDataSetChanged();
			// Rebuilt from the full city list each time, so deleting characters brings back cities
			// that an earlier, longer query removed.
			listCitys.clear();
			ArrayList<HashMap<String, Object>> userlist = Util
					.getListCitys(ChangeCityActivity.this);
			for (int i = 0; i < userlist.size(); i++) {
				String cityName = Util.getListCitys(
						ChangeCityActivity.this).get(i).get("CityName")
						.toString();
				String appendix = userlist.get(i).get("Appendix").toString()
						.toUpperCase();
				// An empty or blank query keeps every city.
				if (edTopSearch.getText().toString().trim().equals("")) {
					listCitys.add(userlist.get(i));
					continue;
				}
				// A row matches when the raw text appears in CityName, or when its upper-cased
				// form appears in the upper-cased Appendix. For example, typing "ab" matches an
				// Appendix of "xaby". The name test uses the untrimmed text, although the blank
				// test above trims it.
				if (cityName.indexOf(edTopSearch.getText().toString()) >= 0
						|| appendix.indexOf(edTopSearch.getText().toString()
								.toUpperCase()) >= 0) {
					listCitys.add(userlist.get(i));
				}
			}
			saCity.notifyDataSetChanged();
		} catch (Exception e) {
			// An exception leaves listCitys holding only the rows added before it.
			e.printStackTrace();
		}

	}
	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
	      // Only the left button closes the screen, because the right one is hidden in onCreate.
	      case R.id.btnLeft: {
	    	  finish();
	    	break;
	      }
		}
	}

}
