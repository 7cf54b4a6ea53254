/*
 * Renders exhibitor rows from a list of string-keyed maps, showing a logo, company name, booth
 * number and office phone with a call button. A global SystemSetup.ShowPicture flag controls
 * whether logos appear. The type given to the constructor hides the booth section when it is 2.
 * getView reuses row widgets through a view holder stored in the row's tag.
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

public class ZhanShangAdapter extends BaseAdapter {

	/**
	 * Fixed for the adapter's lifetime, so every recycled row falls under the same
	 * booth-visibility rule.
	 */
	private int ZhanShang_Type;
	
	private Context context;

	private ArrayList<HashMap<String, Object>> listItems = null; // 数据集合

	private LayoutInflater listContainer; // 视图容器

	private boolean[] hasChecked;// 辅助boolean型数组，为CheckBox的选中状态加标志位

	public ZhanShangAdapter(Context context,
			ArrayList<HashMap<String, Object>> listItems, int ZhanShang_Type) {
		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = listItems;
		// Sized once from the row count at construction; rows added later have no flag.
		hasChecked = new boolean[getCount()]; // hasChecked数组的大小即为ListView的item的数量

		this.ZhanShang_Type=ZhanShang_Type;
	}

	/**
	 * ListView Item设置
	 */
	public final class ListItemView { // 自定义控件集合
		public ImageView imgIcon;
		public TextView tvName;
		public TextView tvPhone;
		public TextView tvZhanWeiHao;
		public ImageButton btnCall;

	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	private void checkedChange(int checkedID) {
		hasChecked[checkedID] = !hasChecked[checkedID];
	}

	public boolean hasChecked(int checkedID) {
		return hasChecked[checkedID];
	}

	private void showDetailInfo(int clickID) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setTitle("详情：" + listItems.get(clickID).get("info"));
		dlg.setMessage(listItems.get(clickID).get("detail").toString());
		dlg.setPositiveButton("确定", null);
		dlg.show();
	}

	/**
	 * 得到每一行的view对象来展示数据
	 * 
	 * @param position
	 *            毎一个行的ID
	 * @param convertView
	 *            行对象
	 * @param parent
	 *            LsitView
	 * @return View
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();

			// 获取list_item布局文件的视图
			convertView = this.listContainer
					.inflate(R.layout.zhanshang_list_item, null);
			// 获取控件对象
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

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Checked on every bind, so visibility is set in both branches for recycled rows. An empty
		// Logo uses the default drawable directly rather than calling the loader.
		if (SystemSetup.ShowPicture) {
			listItemView.imgIcon.setVisibility(View.VISIBLE);
			if (!SysUtil.ObjToStr(listItems.get(position).get("Logo")).trim()
					.equals("")) {
				SysUtil.LoadImageFromNetworkWithThread(context,
						SysUtil.ObjToStr(listItems.get(position).get("Logo")),
						listItemView.imgIcon, R.drawable.logo_default, false);
			} else {
				listItemView.imgIcon.setImageResource(R.drawable.logo_default);
			}
		} else {
			listItemView.imgIcon.setVisibility(View.GONE);
		}

		listItemView.tvName.setText(SysUtil.ObjToStr(listItems.get(position)
				.get("CompanyName")));
		
		// Final so the call listener can capture the number for this row.
		final String phoneNumb = SysUtil.ObjToStr(listItems.get(position).get(
				"OfficeNo"));
		
		// 类型2不显示展位号
		if(ZhanShang_Type==2){
			// Hidden on the row view itself; the type never changes, so no branch needs to show it
			// again.
			convertView.findViewById(R.id.linearLayout4).setVisibility(View.GONE);
		}else{
		String zhanWeiHao=SysUtil.ObjToStr(listItems.get(position).get(
		"Booth"));
		// An empty booth value is shown as "不详".
		if(!zhanWeiHao.equals("")&&zhanWeiHao!=null){
			listItemView.tvZhanWeiHao.setText(zhanWeiHao);
		}else{
			listItemView.tvZhanWeiHao.setText("不详");
		}
		}
		
		listItemView.btnCall.setTag(phoneNumb.trim());
		// An empty number shows "不详" and hides the call button. The button is made visible again
		// otherwise, because a recycled row may have hidden it.
		if (phoneNumb.equals("")) {
			listItemView.tvPhone.setText("不详");
			listItemView.btnCall.setVisibility(View.GONE);
		} else {
			listItemView.tvPhone.setText(phoneNumb);
			listItemView.btnCall.setVisibility(View.VISIBLE);
		}

		listItemView.btnCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Dials the untrimmed number captured for this row, not the trimmed copy kept in
				// the button's tag.
				SysUtil.GoCall(phoneNumb, context);
			}
		});
		return convertView;
	}
	
}
