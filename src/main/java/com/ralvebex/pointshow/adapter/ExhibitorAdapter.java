/*
 * Fills exhibitor_list_item rows with an optional logo, company name, booth, office phone with a
 * call button, expo name and date range. Each row's views are found once and cached in a
 * ListItemView tag, then rewritten on every bind. For that reason the branches also reset
 * visibility that a recycled row may carry. Empty fields show "不详" in place of a value, and
 * ZhanShang_Type, fixed at construction, decides whether the booth section is shown.
 */
package com.ralvebex.pointshow.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.SystemSetup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的展商,展商动态公用adapter
 * 
 */
public class ExhibitorAdapter extends BaseAdapter {
	/**
	 * One flag per row, sized once from the list length at construction and toggled by
	 * checkedChange.
	 */
	private boolean[] hasChecked;
	private LayoutInflater listContainer;
	private ArrayList<HashMap<String, Object>> listItems;
	private Context context;
	private int ZhanShang_Type;

	public final class ListItemView {
		public ImageView imgIcon;
		public TextView tvName;
		public TextView tvPhone;
		public TextView tvZhanWeiHao;
		public ImageButton btnCall;
		public TextView tvExpo;
		public TextView tvTime;
	}

	public ExhibitorAdapter(Context context,
			ArrayList<HashMap<String, Object>> listItems,int zhanshang_type) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		hasChecked = new boolean[getCount()];
		ZhanShang_Type=zhanshang_type;
	}

	/**
	 * listItems is read without a null check here and in the constructor, so it must be non-null.
	 */
	@Override
	public int getCount() {
		return listItems.size();
	}

	/**
	 * getItem gives null and getItemId gives 0 for every position; getView reads row data from
	 * listItems by position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private void checkedChange(int checkedID) {
		hasChecked[checkedID] = !hasChecked[checkedID];
	}

	public boolean hasChecked(int checkedID) {
		return hasChecked[checkedID];
	}

	/**
	 * Needs a non-null "detail" value, since toString is called on it. "info" is only
	 * concatenated, so a missing value shows as null in the title.
	 */
	@SuppressWarnings("unused")
	private void showDetailInfo(int clickID) {
		new AlertDialog.Builder(context).setTitle(
				"详情：" + listItems.get(clickID).get("info")).setMessage(
				listItems.get(clickID).get("detail").toString()).
				setPositiveButton("确定", null).show();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.exhibitor_list_item,
					null);

			listItemView.imgIcon = (ImageView) convertView
					.findViewById(R.id.imgIcon);
			listItemView.tvName = (TextView) convertView
					.findViewById(R.id.tvName);
			listItemView.tvPhone = (TextView) convertView
					.findViewById(R.id.tvPhone);
			listItemView.tvZhanWeiHao = (TextView) convertView
					.findViewById(R.id.tvZhanWeiHao);
			listItemView.btnCall = (ImageButton) convertView
					.findViewById(R.id.btnCall);
			listItemView.tvExpo = (TextView) convertView
					.findViewById(R.id.tvExpo);
			listItemView.tvTime = (TextView) convertView
					.findViewById(R.id.tvTime);
			convertView.setTag(listItemView);

		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// ShowPicture is a global switch. When it is on, a Logo that is blank after trimming gets
		// the default drawable directly; otherwise the image is loaded from the network with
		// logo_default passed along.
		if (SystemSetup.ShowPicture) {
			listItemView.imgIcon.setVisibility(View.VISIBLE);
			if (!SysUtil.ObjToStr(listItems.get(position).get("Logo")).trim().equals("")) {
				SysUtil.LoadImageFromNetworkWithThread(context, SysUtil
								.ObjToStr(listItems.get(position).get("Logo")),
						listItemView.imgIcon, R.drawable.logo_default,false);
			} else
				listItemView.imgIcon.setImageResource(R.drawable.logo_default);
		}
		else
			listItemView.imgIcon.setVisibility(View.GONE);

		listItemView.tvName.setText(SysUtil.ObjToStr(listItems.get(position)
				.get("CompanyName")));
		final String phoneNumb = SysUtil.ObjToStr(listItems.get(position)
				.get("OfficeNo"));
		// Type 2 hides linearLayout4, which is looked up on the row itself rather than through the
		// holder. Other types fill in the booth, showing "不详" when it is empty.
		if (ZhanShang_Type == 2)
			convertView.findViewById(R.id.linearLayout4)
					.setVisibility(View.GONE);
		else {
			String zhanWeiHao = SysUtil.ObjToStr(listItems.get(position).get(
					"Booth"));
			if (zhanWeiHao.equals("") || zhanWeiHao == null)
				listItemView.tvZhanWeiHao.setText("不详");
			else
				listItemView.tvZhanWeiHao.setText(zhanWeiHao);

		}
		
		listItemView.btnCall.setTag(phoneNumb.trim());
		// An empty number shows "不详" and hides the call button; a non-empty one makes the button
		// visible again for recycled rows.
		if (phoneNumb.equals(""))
		{
			listItemView.tvPhone.setText("不详");
			listItemView.btnCall.setVisibility(View.GONE);
		}		
		else{
			listItemView.tvPhone.setText(phoneNumb);
			listItemView.btnCall.setVisibility(View.VISIBLE);
		}			

		// A new listener is attached on every bind and dials the phoneNumb captured for this
		// position, so a recycled row never keeps the previous row's number.
		listItemView.btnCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SysUtil.GoCall(phoneNumb, context);
			}
		});
		String expoName = SysUtil.ObjToStr(listItems.get(position).get(
				"ExpoName"));
		if ("".equals(expoName))
			listItemView.tvExpo.setText("不详");
		else
			listItemView.tvExpo.setText(expoName);

		String bTime = SysUtil.ObjToStr(listItems.get(position).get("BeginDate"));
		String eTime = SysUtil.ObjToStr(listItems.get(position).get("EndDate"));
		// Both dates must be present, or the row shows "不详". When both exist, each is passed
		// through SysUtil.GetDate and the two are joined with "至".
		if ("".equals(bTime)
				|| "".equals(eTime))
			listItemView.tvTime.setText("不详");
		else {
			listItemView.tvTime.setText(SysUtil.GetDate(bTime) + "至"
					+ SysUtil.GetDate(eTime));
		}
		return convertView;
	}
}
