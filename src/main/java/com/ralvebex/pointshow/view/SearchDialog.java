/*
 * Builds the content of a search dialog: a keyword field plus up to three spinners for industry,
 * city and interest. Each spinner's row is shown only when its constructor flag is true. Each
 * shown spinner is filled from a list of maps loaded through Util, and the getters map the
 * selected position back to the ID stored in that same list. Only call a getter for a spinner
 * enabled in the constructor, because its list is created only then.
 */
package com.ralvebex.pointshow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchDialog extends MainDialog {
	private EditText edKeyword;
	private Spinner sprCity, sprIndustry, sprInterest;
	private boolean isShowIndustry = false, isShowCity = false,
			isShowInterest = false;;
	private ArrayList<HashMap<String, Object>> industryList, citylist,
			interestlist;
	private Context mContext;

	public SearchDialog(Context context, boolean isaddIndustry,
			boolean isaddCity, boolean isaddInterest) {
		super(context);

		this.mContext = context;
		this.isShowIndustry = isaddIndustry;
		this.isShowCity = isaddCity;
		this.isShowInterest = isaddInterest;
		// initView reads the three flags, so they are assigned first.
		initView();

	}

	private void initView() {

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated with no parent and handed to setCenterView once the rows are set up.
		View v = inflater.inflate(R.layout.search_dialog, null);
		edKeyword = (EditText) v.findViewById(R.id.edKeyword);
		sprCity = (Spinner) v.findViewById(R.id.sprCity);
		sprIndustry = (Spinner) v.findViewById(R.id.sprIndustry);
		sprInterest = (Spinner) v.findViewById(R.id.sprInterest);

		if (isShowIndustry) {
			setShowIndustry();
		} else {
			// The whole enclosing row is set GONE, so it takes no space in the dialog.
			v.findViewById(R.id.linearLayout2).setVisibility(View.GONE);
		}
		if (isShowCity) {
			setShowCity();
		} else {
			v.findViewById(R.id.linearLayout3).setVisibility(View.GONE);
		}
		if (isShowInterest) {
			setShowInterest();
		} else {
			v.findViewById(R.id.linearLayout4).setVisibility(View.GONE);
		}
		setCenterView(v);
	}

	private void setShowIndustry() {
		industryList = new ArrayList<HashMap<String, Object>>();
		industryList.addAll(Util.getListIndustry(mContext));

		HashMap<String, Object> first_item = new HashMap<String, Object>();
		first_item.put("IndName", "所有行业");
		first_item.put("IndustryID", "0");

		// Inserted at index 0 so the default selection is "all industries" with the ID string "0",
		// and spinner position i still maps to industryList index i.
		industryList.add(0, first_item);

		SimpleAdapter saIndustry = new SimpleAdapter(mContext, industryList,
				R.layout.my_spinner, new String[] { "IndName" },
				new int[] { android.R.id.text1 });

		sprIndustry.setAdapter(saIndustry);
	}

	private void setShowCity() {
		citylist = new ArrayList<HashMap<String, Object>>();
		// There is no "all" entry here, so position 0 is the first loaded city.
		citylist.addAll(Util.getListCitys(mContext));
		SimpleAdapter saCity = new SimpleAdapter(mContext, citylist,
				R.layout.my_spinner, new String[] { "CityName" },
				new int[] { android.R.id.text1 });
		sprCity.setAdapter(saCity);
	}

	private void setShowInterest() {
		interestlist = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> item = new HashMap<String, Object>();
		// The interest default stores its ID as the Integer 0, while the industry default uses the
		// String "0"; the getters pass both through SysUtil.ObjToInt.
		item.put("InterestID", 0);
		item.put("IntName", "所有兴趣");
		interestlist.add(item);
		interestlist.addAll(Util.getListInterest(mContext));

		SimpleAdapter saInterest = new SimpleAdapter(mContext, interestlist,
				R.layout.my_spinner, new String[] { "IntName" },
				new int[] { android.R.id.text1 });

		sprInterest.setAdapter(saInterest);
	}

	public String getKeyword() {
		// Concatenating with "" turns the Editable text into a String before conversion.
		return SysUtil.ObjToStr("" + edKeyword.getText());
	}

	/**
	 * 获得选中行业ID
	 */
	public int getIndustryID() {
		// The position indexes industryList directly because the adapter shows that same list in
		// the same order.
		return SysUtil.ObjToInt(industryList.get(
				sprIndustry.getSelectedItemPosition()).get("IndustryID"));
	}

	/**
	 * 获得选中的兴趣ID
	 */
	public int getInterestID() {
		return SysUtil.ObjToInt(interestlist.get(
				sprInterest.getSelectedItemPosition()).get("InterestID"));
	}

	/**
	 * 获得选中的城市ID
	 */
	public int getCityID() {
		return SysUtil.ObjToInt(citylist
				.get(sprCity.getSelectedItemPosition()).get("CityID"));
	}
}
