/*
 * Binds comment-message records, each a map from column name to value, to ListView rows that reuse
 * the pingjia_list_item layout. getView inflates a row only when none is recycled and keeps its
 * child views in a ListItemView set as the row tag. It then fills them from the map at position:
 * avatar from "Logo", alias, rating, HTML-rendered content, date, client type and an "@"-prefixed
 * DestName. Tapping the avatar opens that user's info through Common.ShowUserInfo.
 */
package com.ralvebex.pointshow.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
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

import java.util.ArrayList;
import java.util.HashMap;

public class PingLunXiaoXiAdapter extends BaseAdapter {

	private ListItemView selectItem = null;
	/**
	 * One flag per row, toggled by checkedChange and read by hasChecked.
	 */
	private boolean[] hasChecked;	
	private Context context;
	private LayoutInflater listContainer;
	private ArrayList<HashMap<String, Object>> listItems;
	public PingLunXiaoXiAdapter(Context context,ArrayList<HashMap<String, Object>> listItems) {
		this.context = context;
		listContainer= LayoutInflater.from(context);
		this.listItems= listItems;
		// The length is fixed at the list size here; later indices at or beyond it throw
		// ArrayIndexOutOfBoundsException.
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
	 * makes toString throw NullPointerException.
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
		// A recycled row skips inflation and lookups and takes its holder from the tag, so every
		// view must be rewritten below.
		if (convertView == null) {
			listItemView = new ListItemView();
		    //这个方法有两个参数，第一个参数是要加载的布局文件的id，第二个就是这个文件的根布局
			convertView = listContainer.inflate(R.layout.pingjia_list_item, null);
		    //这边findViewById需要调用convertView，不然会使用setContentView的布局      
			// 获取控件对象
			listItemView.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			listItemView.tvPingFen= (TextView) convertView.findViewById(R.id.tvPingFen);
			listItemView.btnPerson = (TextView) convertView.findViewById(R.id.btnPerson);
			listItemView.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			listItemView.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			listItemView.tvClient = (TextView) convertView.findViewById(R.id.tvClient);
			listItemView.tvObjName = (TextView) convertView.findViewById(R.id.tvObjName);
			convertView.setTag(listItemView);            	

		}
		else{
			listItemView = (ListItemView) convertView.getTag();
		}

		//加载图像并显示
		 if (SystemSetup.ShowPicture){
			 listItemView.imgIcon.setVisibility(View.VISIBLE);
			 // Both the blank case and the network fallback use logo_default_person, so a failed
			 // or missing logo looks the same.
			 if (!SysUtil.ObjToStr(listItems.get(position).get("Logo")).trim().equals("")){
					SysUtil.LoadImageFromNetworkWithThread(context, SysUtil.ObjToStr(listItems.get(position).get("Logo")),listItemView.imgIcon ,R.drawable.logo_default_person,false);
					
				}
				else
				{
					listItemView.imgIcon.setImageResource(R.drawable.logo_default_person);
				}
		 }
		 else {
			 // GONE removes the avatar's space from the row, not just its image.
			 listItemView.imgIcon.setVisibility(View.GONE);
		 }
		 
		 // The listener is rebuilt on each bind so the final position it captures matches the row
		 // now shown.
		 listItemView.imgIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Common.ShowUserInfo(context,SysUtil.ObjToInt(listItems.get(position).get("UserID")));
				}
			});
		 
		listItemView.btnPerson.setText(SysUtil.ObjToStr(listItems.get(position).get("UserAlias")));
			listItemView.tvPingFen.setText(SysUtil.ObjToInt(listItems.get(position).get("Rating")).toString());
		// Content is parsed with Html.fromHtml, so markup shows as styled text rather than raw
		// tags; PingJiaAdapter shows the same key as plain text.
		listItemView.tvContent.setText(Html.fromHtml(SysUtil.ObjToStr(listItems.get(position).get("Content"))));
		listItemView.tvDate.setText(SysUtil.GetDateTime(SysUtil.ObjToStr(listItems.get(position).get("CreateDate"))));
			
		if (!SysUtil.ObjToStr(listItems.get(position).get("ClientType")).trim().equals("")){
			listItemView.tvClient.setText("来自" + SysUtil.ObjToStr(listItems.get(position).get("ClientType")));
		}else{
			listItemView.tvClient.setText("");
		}
		// Unlike PingJiaAdapter, this list fills the object-name field, writing "@" before the
		// DestName value.
		listItemView.tvObjName.setText("@" +SysUtil.ObjToStr(listItems.get(position).get("DestName")));

		// The tag gets the raw UserID object, not ObjToInt's result as in PingJiaAdapter, so code
		// reading this tag must convert it itself.
		listItemView.btnPerson.setTag(listItems.get(position).get("UserID"));
		return convertView;
	}


	

	/** 
	  * ListView Item控件
	  */
	public final class ListItemView{                //自定义控件集合
			public ImageView imgIcon;
			public TextView tvContent;
			public TextView tvDate;
			public TextView btnPerson;
			public TextView tvObjName;
			public TextView tvClient;
			public Button btnCheck;
			public TextView tvPingFen;
	}


}
