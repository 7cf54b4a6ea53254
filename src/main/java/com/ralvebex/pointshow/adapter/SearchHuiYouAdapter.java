/*
 * Binds user search results, each a map from column name to value, to search_huiyou_list_items
 * rows. Each row shows an avatar, a display name, a banded distance, an about text and a friend
 * badge. getView reuses the child views cached in each row's ListItemView tag and then sets every
 * view from the map at position. When SystemSetup.ShowPicture is on, the "Online" value is copied
 * into the avatar and badge tags, and a value of 0 draws both in greyscale. distanceGuifan turns
 * the "Distance" number into a short label, and tapping the avatar opens the user's info.
 */
package com.ralvebex.pointshow.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.SystemSetup;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchHuiYouAdapter extends BaseAdapter {

	private ListItemView selectItem = null;
	/**
	 * One flag per row, toggled by checkedChange and read by hasChecked; the length is fixed at
	 * construction.
	 */
	private boolean[] hasChecked;	
	private Context context;
	private LayoutInflater listContainer;
	private ArrayList<HashMap<String, Object>> listItems;
	public SearchHuiYouAdapter(Context context,ArrayList<HashMap<String, Object>> listItems) {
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
		// Returns the position itself as the id, where the other adapters here return 0.
		return position;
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
		// Inflate and look up children only for a fresh row; recycled rows bring their holder in
		// the tag.
		if (convertView == null) {
			listItemView = new ListItemView();
		    //这个方法有两个参数，第一个参数是要加载的布局文件的id，第二个就是这个文件的根布局
			convertView = listContainer.inflate(R.layout.search_huiyou_list_items, null);
		    //这边findViewById需要调用convertView，不然会使用setContentView的布局      
			// 获取控件对象
			listItemView.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			listItemView.layout2 = (LinearLayout) convertView.findViewById(R.id.linearLayout2);
			listItemView.imgIsFriend = (ImageView) convertView.findViewById(R.id.imgIsFriend);
			listItemView.tvName = (TextView) convertView.findViewById(R.id.tvName);
			listItemView.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
			listItemView.tvAbout = (TextView) convertView.findViewById(R.id.tvAbout);
			convertView.setTag(listItemView);            	

		}
		else{
			listItemView = (ListItemView) convertView.getTag();
		}

		//加载图像并显示
		 if (SystemSetup.ShowPicture){
			 listItemView.imgIcon.setVisibility(View.VISIBLE);
			 if (!SysUtil.ObjToStr(listItems.get(position).get("Logo")).trim().equals("")){
					SysUtil.LoadImageFromNetworkWithThread(context, SysUtil.ObjToStr(listItems.get(position).get("Logo")),listItemView.imgIcon ,R.drawable.logo_default_person_color,false);
					
				}
				else
				{
					listItemView.imgIcon.setImageResource(R.drawable.logo_default_person_color);
				}
				// Online is stored on both image tags so that this check and the badge check below
				// read the same value.
				listItemView.imgIcon.setTag(listItems.get(position).get("Online"));
				listItemView.imgIsFriend.setTag(listItems.get(position).get("Online"));
				// An Online of 0 sets saturation 0 and greys the avatar; any other value sets
				// saturation 1, which is the identity matrix and so undoes a grey filter left on a
				// recycled row.
				if (SysUtil.ObjToInt(listItemView.imgIcon.getTag())==0)
				{
						ColorMatrix cm = new ColorMatrix(); 
						cm.setSaturation(0); //设置需要去掉的饱和度 1为饱和 ，0 去除饱和度
						ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm); 
                        listItemView.imgIcon.setColorFilter(cf);
				}
				else
				{
						ColorMatrix cm = new ColorMatrix(); 
						cm.setSaturation(1); //设置需要去掉的饱和度 1为饱和 ，0 去除饱和度
						ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm); 
                        listItemView.imgIcon.setColorFilter(cf);
				}
		 }
		 else {
			 listItemView.imgIcon.setVisibility(View.GONE);
		 }
		 
		
		// The alias is preferred, and a blank or whitespace-only alias falls back to UserName.
		if (SysUtil.ObjToStr(listItems.get(position).get("UserAlias")).trim().equals(""))
			listItemView.tvName.setText(SysUtil.ObjToStr(listItems.get(position).get("UserName")));
		else
			listItemView.tvName.setText(SysUtil.ObjToStr(listItems.get(position).get("UserAlias")));
		
		// Distance arrives as text; if Double.parseDouble rejects it or anything else in this step
		// throws, the field is left empty and the row still binds.
		try
		{ 					
			listItemView.tvDistance.setText(distanceGuifan(Double.parseDouble(SysUtil.ObjToStr(listItems.get(position).get("Distance")))));
		}
		catch (Exception ex)
		{
			listItemView.tvDistance.setText("");
		}
		
		listItemView.tvAbout.setText(SysUtil.ObjToStr(listItems.get(position).get("AboutMe")));
		
		// The about line collapses with GONE when blank, so the row takes no empty space for it.
		if (listItemView.tvAbout.getText().toString().trim().equals(""))
		{
			listItemView.tvAbout.setVisibility(View.GONE);
		}
		else{
			listItemView.tvAbout.setVisibility(View.VISIBLE);
		}
		
		// The badge shows only when pictures are on and IsFriend is 1; INVISIBLE, unlike GONE,
		// keeps its space, so name and distance stay in the same place either way.
		if (SystemSetup.ShowPicture){
			 if (SysUtil.ObjToInt(listItems.get(position).get("IsFriend"))==1)
			 {
				 	listItemView.imgIsFriend.setVisibility(View.VISIBLE);
				 	// Reads the Online value stored in the tag above, which is set under the same
				 	// ShowPicture condition, so a friend who is offline gets a grey badge.
				 	if (SysUtil.ObjToInt(listItemView.imgIsFriend.getTag())==0)
					{
							ColorMatrix cm = new ColorMatrix(); 
							cm.setSaturation(0); //设置需要去掉的饱和度 1为饱和 ，0 去除饱和度
							ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm); 
	                        listItemView.imgIsFriend.setColorFilter(cf);
					}
					else
					{
							ColorMatrix cm = new ColorMatrix(); 
							cm.setSaturation(1); //设置需要去掉的饱和度 1为饱和 ，0 去除饱和度
							ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm); 
	                        listItemView.imgIsFriend.setColorFilter(cf);
					}
			 }
				else
				{
					listItemView.imgIsFriend.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				listItemView.imgIsFriend.setVisibility(View.INVISIBLE);
			}

		// The listener is replaced on each bind so that the captured position matches the recycled
		// row's current data.
		listItemView.imgIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Common.ShowUserInfo(context,SysUtil.ObjToInt(listItems.get(position).get("UserID")));
			}
		});

		return convertView;
	}
	
	/**
	 * Bands a distance in metres. Values in [0,100) give "100米以内". Values in [100,1000) give "约"
	 * plus the truncated metres, e.g. 356.7 gives "约356米". Values of 1000 and above give whole
	 * kilometres. Negative values and NaN match no band and return an empty string.
	 */
	private  String distanceGuifan(double distance){
		String result="";
		
		if (distance>=0 && distance<100){
			result="100米以内";
		}
		else if(distance>=100 && distance<1000){
			result="约" + (int)distance + "米";
		}else if(distance>=1000){
			// The cast binds before the division, so this is integer division: 2500.0 becomes 2500
			// / 1000 = 2, giving "约2公里", and 1999 becomes 1.
			result="约" + (int)distance/1000 + "公里";
		}
		return result;
		
	}
	

	/** 
	  * ListView Item控件
	  */
	public final class ListItemView{                //自定义控件集合
			/**
			 * Holder for the child views found once per inflated row and kept in the row's tag.
			 */
			public ImageView imgIcon;
			public ImageView imgIsFriend;
			public TextView tvName;
			public Button btnCheck;
			public TextView tvDistance;
			public TextView tvAbout;
			public LinearLayout layout2;
	}


}
