/*
 * Shows one row per exhibition from a list of string-keyed maps, reusing inflated rows through a
 * ListItemView holder that is kept in the row's tag. getView fills in the logo (only when
 * SystemSetup.ShowPicture is set), the name, the date range, the place, the visit and focus counts
 * and a state label. It then decides whether the check-in button is shown by comparing the
 * distance between Common.curLatLon and the row's "Position" with a range taken from the login
 * user's DistRange. A tap passes the row's ExpoID, held as the button tag, to
 * Common.UserCheckInExpo.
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

public class MainZhanHuiAdapter extends BaseAdapter
{
	private Context context; // 运行上下文
	private ListItemView selectItem = null;
	
	private LayoutInflater listContainer; // 视图容器
	private ArrayList<HashMap<String, Object>> listItems; // 展会信息集合
	/**
	 * One flag per row, sized once from getCount() in the constructor; checkedChange flips an
	 * entry and hasChecked reads it.
	 */
	private boolean[] hasChecked; // 记录选中状态  
	
	public MainZhanHuiAdapter(Context mcontext, ArrayList<HashMap<String, Object>> listItems)
	{
		this.context = mcontext;
		listContainer = LayoutInflater.from(context); 
		this.listItems = listItems;
		// listItems must be assigned first, because getCount() reads its size; a null list throws
		// here.
		hasChecked = new boolean[this.getCount()];
	}

	public int getCount() 
	{
		return listItems.size();
	}

	public Object getItem(int arg0) 
	{
		return null;
	}

	public long getItemId(int arg0) 
	{
		return 0;
	}
	
	private void checkedChange(int checkedID) {  
	      hasChecked[checkedID] = !hasChecked[checkedID];  
	}  
	  
	public boolean hasChecked(int checkedID) {  
	      return hasChecked[checkedID];  
	}  
	 
	
	//显示详细信息
	private void showDetailInfo(int clickID) {  
	    // The title uses "info" and the message uses "detail".toString(), so a row map without
	    // "detail" throws NullPointerException.
	    AlertDialog dialog = new AlertDialog.Builder(context)  
	                .setTitle("详情：" + listItems.get(clickID).get("info"))  
	                .setMessage(listItems.get(clickID).get("detail").toString())  
	                .setPositiveButton("确定", null).show();  
	}  
	
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// 自定义视图
		ListItemView  listItemView = null;
		
		// A new row inflates the layout and caches its child views in the holder; a recycled row
		// gets them back from the tag. A recycled row still shows the old values, so every field
		// below is set again.
		if (convertView == null)
		{
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.main_zhanhui_list_item, null );
			listItemView.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);	//展会logo					
			
			listItemView.tvName = (TextView) convertView.findViewById(R.id.tvName);		//展会名称
			listItemView.tvTime = (TextView) convertView.findViewById(R.id.tvTime);		//展会时间
			listItemView.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress); //展会地点
			listItemView.btnCheck = (Button) convertView.findViewById(R.id.btnCheck); //签到按钮
			
			listItemView.tvBaodao = (TextView) convertView.findViewById(R.id.tvBaodao); //报到参展商个数
			listItemView.tvGuanzhu = (TextView) convertView.findViewById(R.id.tvGuanzhu); //关注参展商个数
			listItemView.tvExpoState = (TextView) convertView.findViewById(R.id.tv_expo_state); //展会状态
			convertView.setTag(listItemView);
		}
		else
		{
			listItemView = (ListItemView) convertView.getTag();
		}

		/*读取展会设置中，是否显示展会图片*/
		if (SystemSetup.ShowPicture){
			listItemView.imgIcon.setVisibility(View.VISIBLE);
			// A blank logo sets the default drawable explicitly, so a recycled row does not keep
			// the previous exhibition's image; otherwise the image loads on a thread with the
			// default as fallback.
			if (!SysUtil.ObjToStr(listItems.get(position).get("Logo")).trim().equals(""))
				SysUtil.LoadImageFromNetworkWithThread(context,
						SysUtil.ObjToStr(listItems.get(position).get("Logo")), listItemView.imgIcon,
						R.drawable.logo_default,false);
			else
				listItemView.imgIcon.setImageResource(R.drawable.logo_default);
		}
		else
			listItemView.imgIcon.setVisibility(View.GONE);
		
		
		listItemView.tvName.setText(SysUtil.ObjToStr(listItems.get(position).get("ExpoName")));
		listItemView.tvTime.setText(SysUtil.GetDate(SysUtil.ObjToStr(listItems.get(position).get("BeginDate"))) 
									+ " 至 " + SysUtil.GetDate(SysUtil.ObjToStr(listItems.get(position).get("EndDate"))));
		listItemView.tvAddress.setText(SysUtil.ObjToStr(listItems.get(position).get("PlaceName")));

		// Counts fall back to "0" when ObjToStr yields an empty string for a missing value.
		String baodaoTimes = "0";
		String guanzhuTimes = "0";
		if(!SysUtil.ObjToStr(listItems.get(position).get("FocusCount")).equals(""))
			guanzhuTimes = SysUtil.ObjToStr(listItems.get(position).get("FocusCount"));
		if(!SysUtil.ObjToStr(listItems.get(position).get("VisitCount")).equals(""))
			baodaoTimes = SysUtil.ObjToStr(listItems.get(position).get("VisitCount"));

		listItemView.tvBaodao.setText(baodaoTimes);
		listItemView.tvGuanzhu.setText(guanzhuTimes);
		
		// 判断展会的状态，并设置显示未举办、举办中、已结束
		int ExpoHold = SysUtil.ObjToInt(listItems.get(position).get("ExpoHold"));
		String expoState = getExpoState(ExpoHold);
		listItemView.tvExpoState.setText(expoState);

		
		// onClick casts this tag to Integer, so ExpoID must be stored as an Integer in the map.
		listItemView.btnCheck.setTag(listItems.get(position).get("ExpoID"));
		
		Integer curWZFW = 0 ;
		Double lat1 = 0.0 ;
		Double lon1 = 0.0 ;
		Double lat2 = 0.0 ;
		Double lon2 = 0.0 ;
		
		
		// Any failure in this block, such as a position without "|" or a non-numeric part, is
		// swallowed and leaves btnCheck shown, as on a newly inflated row.
		listItemView.btnCheck.setVisibility(View.VISIBLE);
		try{
			// Only DistRange values 0 to 4 index weizhifanwei_value; any other value leaves
			// curWZFW at 0.
			if (SysUtil.ObjToInt(Util.getLoginUserPrivilege(context).get("DistRange")) >= 0 &&
					SysUtil.ObjToInt(Common.loginUserPrivilege.get("DistRange")) <= 4)
			{
				curWZFW = Common.weizhifanwei_value[SysUtil.ObjToInt(Util.getLoginUserPrivilege(context).get("DistRange"))];
			}
			
			// Both positions are "lat|lon" strings; the pipe is escaped because split takes a
			// regular expression.
			String[] curlatlonArr = Common.curLatLon.split("\\|");
			String[] toplatlonArr = SysUtil.ObjToStr(listItems.get(position).get("Position")).split("\\|");
			lat1 = Double.parseDouble(curlatlonArr[0]);
			lon1 = Double.parseDouble(curlatlonArr[1]);
			
			lat2 = Double.parseDouble(toplatlonArr[0]);
			lon2 = Double.parseDouble(toplatlonArr[1]);
			double distancespan = SysUtil.GetDistance(lat1,lon1,lat2,lon2);
			// A range of 0 shows the button at any distance. Otherwise the distance must be
			// nonzero and within the range: with a range of 500, a distance of 320 shows the
			// button, while 0 or 600 hides it.
			if (curWZFW == 0 || (distancespan != 0 && distancespan <= curWZFW))
			{
				listItemView.btnCheck.setVisibility(View.VISIBLE);
			}
			else
				listItemView.btnCheck.setVisibility(View.GONE);
		}catch (Exception e)
		{
			
		}
		
		//设置签到事件
		listItemView.btnCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Common.UserCheckInExpo(context, (Integer)v.getTag());  //展会报到
			}
		});
		
	
		return convertView;
	}
	
	/**
	 * Codes 0, 1, 2 and 10 map to labels; any other code gives an empty string, which leaves the
	 * state view blank.
	 */
	private String getExpoState(int ExpoHold){
		String es = "";
		switch(ExpoHold){
		case 0: es = "未举办"; break;
		case 1: es = "举办中"; break;
		case 2: es = "已结束"; break;
		case 10: es = "撤销"; break;
		}
		return es;
	}
	
	public final class ListItemView //自定义控件集合
	{        

		public ImageView imgIcon;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvAddress;
		public Button btnCheck;
		public TextView tvBaodao;
		public TextView tvGuanzhu;
		public TextView tvExpoState;
	}
}
