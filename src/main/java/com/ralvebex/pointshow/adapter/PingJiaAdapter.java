/*
 * Binds rating records, each a map from column name to value, to the rows of a ListView. getView
 * inflates pingjia_list_item only when no recycled row is offered. It caches the row's child views
 * in a ListItemView kept as the row tag. On every call it refills those views from the map at the
 * given position: avatar, content, rating, date, alias and client type. Tapping the avatar opens
 * that user's info through Common.ShowUserInfo, and avatars appear only while
 * SystemSetup.ShowPicture is set.
 */
package com.ralvebex.pointshow.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.SystemSetup;

import java.util.ArrayList;
import java.util.HashMap;

public class PingJiaAdapter extends BaseAdapter {

	private ListItemView selectItem = null;
	/**
	 * One flag per row, toggled by checkedChange and read by hasChecked.
	 */
	private boolean[] hasChecked;	
	private Context context;
	private LayoutInflater listContainer;
	private ArrayList<HashMap<String, Object>> listItems;
	public PingJiaAdapter(Context context,ArrayList<HashMap<String, Object>> listItems) {
		this.context = context;
		listContainer= LayoutInflater.from(context);
		this.listItems= listItems;
		// The array length is fixed at the list size at this moment; indices at or beyond it throw
		// ArrayIndexOutOfBoundsException in hasChecked and checkedChange.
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
	 * Builds a modal dialog titled with the row's "info" value and showing its "detail" text; if
	 * the map has no "detail" key, toString throws NullPointerException.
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
		// Only a fresh row inflates the layout and looks up its children; a recycled row reuses
		// the holder from its tag, so every view below must be set on each call or text from an
		// earlier position would remain.
		if (convertView == null) {
			listItemView = new ListItemView();
		    //这个方法有两个参数，第一个参数是要加载的布局文件的id，第二个就是这个文件的根布局
			convertView = listContainer.inflate(R.layout.pingjia_list_item, null);
		    //这边findViewById需要调用convertView，不然会使用setContentView的布局      
			// 获取控件对象
			listItemView.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			
			listItemView.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			listItemView.tvPingFen= (TextView) convertView.findViewById(R.id.tvPingFen);
			listItemView.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			listItemView.btnPerson = (TextView) convertView.findViewById(R.id.btnPerson);
			
			listItemView.tvClient = (TextView) convertView.findViewById(R.id.tvClient);
			listItemView.tvObjName = (TextView) convertView.findViewById(R.id.tvObjName);
			
			
			listItemView.tvObjName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				}
			});	
			
			convertView.setTag(listItemView);            	

		}
		else{
			listItemView = (ListItemView) convertView.getTag();
		}

		// The tag is reset on each bind, so a recycled image carries the user id of the position
		// it now shows, as converted by SysUtil.ObjToInt.
		listItemView.imgIcon.setTag(SysUtil.ObjToInt(listItems.get(position).get("UserID")));
		
		// A new listener replaces the old one on every bind; position is final, so the click reads
		// the map of the row this view currently shows.
		listItemView.imgIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Common.ShowUserInfo(context,SysUtil.ObjToInt(listItems.get(position).get("UserID")));
			}
		});
		
		//加载图像并显示
		 if (SystemSetup.ShowPicture){
			 listItemView.imgIcon.setVisibility(View.VISIBLE);
			 // A blank or whitespace-only UserLogo skips the network load and shows the local
			 // person placeholder; otherwise the loader is given logo_default as its fallback
			 // image.
			 if (!SysUtil.ObjToStr(listItems.get(position).get("UserLogo")).trim().equals("")){
					SysUtil.LoadImageFromNetworkWithThread(context, SysUtil.ObjToStr(listItems.get(position).get("UserLogo")),listItemView.imgIcon ,R.drawable.logo_default,false);
					
				}
				else
				{
					listItemView.imgIcon.setImageResource(R.drawable.logo_default_person);
				}
		 }
		 else {
			 listItemView.imgIcon.setVisibility(View.GONE);
		 }
		 

		
		

		listItemView.tvContent.setText(SysUtil.ObjToStr(listItems.get(position).get("Content")));
		listItemView.tvPingFen.setText(SysUtil.ObjToInt(listItems.get(position).get("Rating")).toString());
		listItemView.tvDate.setText(SysUtil.GetDateTime(SysUtil.ObjToStr(listItems.get(position).get("CreateDate"))));
		listItemView.btnPerson.setText(SysUtil.ObjToStr(listItems.get(position).get("UserAlias")));
		listItemView.btnPerson.setTag(SysUtil.ObjToInt(listItems.get(position).get("UserID")));
		
		// The "来自" prefix is added only for a non-blank client type; the else branch clears text
		// left over from a recycled row.
		if (!SysUtil.ObjToStr(listItems.get(position).get("ClientType")).trim().equals("")){
			listItemView.tvClient.setText("来自" + SysUtil.ObjToStr(listItems.get(position).get("ClientType")));
		}else{
			listItemView.tvClient.setText("");
		}
		// Cleared on every bind, so the object-name field of the shared layout stays empty in this
		// list.
		listItemView.tvObjName.setText("");

		return convertView;
	}


	

	/** 
	  * ListView Item控件
	  */
	public final class ListItemView{                //自定义控件集合
			/**
			 * Holder for the child views found once per inflated row and stored in that row's tag.
			 */
			public ImageView imgIcon;
			public TextView tvContent;
			public TextView tvDate;
			public TextView btnPerson;
			public TextView tvObjName;
			public TextView tvClient;
			public TextView tvPingFen;
	}


}
