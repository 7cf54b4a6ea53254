/*
 * Binds focus entries, each a map from column name to value, to user_focus_list_item rows with a
 * logo, a title and a delete button. getView reuses the ListItemView cached in a recycled row's
 * tag and then sets the views from the map at position. The title is DestName, or ExpoName when
 * DestName is empty. The delete button appears only when the entry's UserID matches the logged-in
 * user from Util.getLoginUser and the entry has no ExpoName. Its click hands the entry's ID and
 * FocusType, together with the backing list, the position and this adapter, to
 * Common.DelUserFocus.
 */
package com.ralvebex.pointshow.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.SystemSetup;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class UserFocusAdapter extends BaseAdapter {

	private ListItemView selectItem = null;
	/**
	 * One flag per row, toggled by checkedChange and read by hasChecked; the length is fixed at
	 * construction.
	 */
	private boolean[] hasChecked;	
	private Context context;
	private LayoutInflater listContainer;
	private ArrayList<HashMap<String, Object>> listItems;
	public UserFocusAdapter(Context context,ArrayList<HashMap<String, Object>> listItems) {
		this.context = context;
		listContainer= LayoutInflater.from(context);
		this.listItems= listItems;
		hasChecked=new boolean[this.getCount()];
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// 设置CheckBox状态改变
	private void checkedChange(int checkedID) {
		hasChecked[checkedID]=!hasChecked[checkedID];
	}
	public boolean hasChecked(int checkedID){
		return hasChecked[checkedID];
	}
	
	/**
	 * Builds a modal dialog from the row's "info" and "detail" values; a missing "detail" key
	 * throws NullPointerException.
	 */
	private  void showDetailInfo(int clickID){
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	
    	builder.setTitle("详情：" + listItems.get(clickID).get("info"))
           .setMessage(listItems.get(clickID).get("detail").toString())
           .setPositiveButton("确定", null)
		   .show();

		return;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		// Only a fresh row is inflated; a recycled row takes its holder from the tag, so
		// visibility and text must be set on every call.
		if (convertView == null) {
			listItemView = new ListItemView();
		    //这个方法有两个参数，第一个参数是要加载的布局文件的id，第二个就是这个文件的根布局
			convertView = listContainer.inflate(R.layout.user_focus_list_item, null);
		    //这边findViewById需要调用convertView，不然会使用setContentView的布局      
			// 获取控件对象
			listItemView.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			listItemView.tvTitle= (TextView) convertView.findViewById(R.id.tvTitle);
			listItemView.btnDelFocus = (Button) convertView.findViewById(R.id.btnDelFocus);

			convertView.setTag(listItemView);            	

		}
		else{
			listItemView = (ListItemView) convertView.getTag();
		}

		//加载图像并显示
		 if (SystemSetup.ShowPicture){
			 listItemView.imgIcon.setVisibility(View.VISIBLE);
			 // A blank or whitespace-only Logo shows logo_default directly, and the same drawable
			 // is the loader's fallback.
			 if (!SysUtil.ObjToStr(listItems.get(position).get("Logo")).trim().equals("")){
					SysUtil.LoadImageFromNetworkWithThread(context, SysUtil.ObjToStr(listItems.get(position).get("Logo")),listItemView.imgIcon ,R.drawable.logo_default,false);
					
				}
				else
				{
					listItemView.imgIcon.setImageResource(R.drawable.logo_default);
				}
		 }
		 else {
			 listItemView.imgIcon.setVisibility(View.GONE);
		 }
		 

		// The fallback test is an exact empty string without trim, so a whitespace-only DestName
		// is shown as is rather than replaced by ExpoName.
		String DestName = SysUtil.ObjToStr(listItems.get(position).get("DestName"));
		if (DestName.equals(""))
		{
			DestName = SysUtil.ObjToStr(listItems.get(position).get("ExpoName"));
		}
		listItemView.tvTitle.setText(DestName);
		// Both ids are trimmed and compared as strings; Util.getLoginUser is queried on every
		// bind.
		if (SysUtil.ObjToStr(listItems.get(position).get("UserID")).trim().equals(SysUtil.ObjToStr(Util.getLoginUser(context).get("UserID")).trim()))
		{
			// An entry with an ExpoName keeps the button hidden even when it belongs to the
			// logged-in user.
			if (!SysUtil.ObjToStr(listItems.get(position).get("ExpoName")).equals(""))
			{
				listItemView.btnDelFocus.setVisibility(View.GONE);
			}
			else
			{
				listItemView.btnDelFocus.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			listItemView.btnDelFocus.setVisibility(View.GONE);
		}

		 // A new listener is set on each bind so the captured position matches this row; the
		 // button is hidden in most cases, but the listener is attached regardless.
		 listItemView.btnDelFocus.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Common.DelUserFocus(context, SysUtil.ObjToInt(listItems.get(position).get("ID")), SysUtil.ObjToStr(listItems.get(position).get("FocusType")), listItems, position, UserFocusAdapter.this);
								
				}
			});
		    
		return convertView;
	}


	

	/** 
	  * ListView Item控件
	  */
	public final class ListItemView{                //自定义控件集合
			public ImageView imgIcon;
			public TextView tvTitle;
			public Button btnDelFocus;
	}


}
