/*
 * Contact rows built on CheckShowAdapter. The name comes from the main_text key, and the second
 * line shows CompanyName or MobileNo depending on the Type extra of the launching activity. The
 * tvHuiyou badge appears only when ContactUserID is a positive integer.
 */
package com.ralvebex.pointshow.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述： 和CheckShowAdapter类似，但是增加了一些功能，比如是否是汇友，再加一些数据等等
 */
public class CompanyContactsAdapter extends CheckShowAdapter {
	private int Type = 0;

	public CompanyContactsAdapter(Context context,
			ArrayList<HashMap<String, Object>> listItems, String main_text) {
		super(context, listItems, main_text);
		// The context must be an Activity, or this cast throws ClassCastException; Type defaults
		// to 0.
		Type = ((Activity) context).getIntent().getIntExtra("Type", 0);
	}

	@Override
	protected void setItemView(ListItemView listItemView, View convertView) {
		super.setItemView(listItemView, convertView);
		listItemView.tvHuiyou = (TextView) convertView
				.findViewById(R.id.tvHuiyou);
	}

	@Override
	protected void setItemText(int position, ListItemView listItemView) {
		listItemView.tvContactName.setText(SysUtil.ObjToStr(listItems.get(
				position).get(main_text)));
		String phone = "";
		if (Type == 1)
			phone = SysUtil.ObjToStr(listItems.get(position).get("CompanyName"));
		else
			phone = SysUtil.ObjToStr(listItems.get(position).get(
					"MobileNo"));
		listItemView.tvContactNumber.setText(phone);
		String text = SysUtil.ObjToStr(listItems.get(position).get(
				"ContactUserID"));
		// recycled rows must not keep the badge of a previous contact
		listItemView.tvHuiyou.setVisibility(View.GONE);
		if (null != text && !text.equals("")) {
			try {
				// "12" shows the badge, while "0", "-3" or a non-numeric value leave it hidden; a
				// non-numeric value also prints the NumberFormatException.
				int id = Integer.parseInt(text);
				if (id > 0)
					listItemView.tvHuiyou.setVisibility(View.VISIBLE);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

	}

}
