/*
 * Draws a settings list of twelve rows: eleven checkbox rows for display and privacy flags, and a
 * final row of four radio buttons for the location range. Initial states come from the map given
 * to the constructor, decoded once by GetSetupoption into ischecked. Every change writes its flag
 * into the map from Util.getLoginUserPrivilege, folds the flags into the server's format with
 * hebinshezhixiang, and saveNewSetting sends that on a background thread. On success the reply
 * replaces Common.loginUserPrivilege, and a toast reports the result through a Handler.
 */
package com.ralvebex.pointshow.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.SystemSetup;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class NewSetupAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<HashMap<String, Object>> setuplist;
	/**
	 * Each row's position is also its index in ischecked, its checkbox tag and its case in the
	 * change listener.
	 */
	String[] setupArr;
	private ListviewItem viewitem = null;
	/**
	 * Checkbox entries hold 0 or 1; index 11 holds the DistRange value that selects a radio
	 * button.
	 */
	int[] ischecked;
	HashMap<String, Object> mapfromcontext;
	/**
	 * The merged map that saveNewSetting sends; it is rebuilt before every save.
	 */
	HashMap<String,Object> maps;
	private ArrayList<HashMap<String, Object>> updatedPrivilige;
	

	public NewSetupAdapter(final Context _context,HashMap<String,Object> _map ){
		setupArr = new String[]{"是否显示图片","公开我关注的参展商","公开我关注的观展商","公开我关注的展会","公开我关注的产品","公开我的会友","公开我的拥泵","公开我的位置给所有人",
				"公开我的位置给我的客户","公开我的位置给我的潜在客户","公开我的位置给我的同事","设置定位范围："};
		this.context = _context;
		mapfromcontext = _map;
		inflater = LayoutInflater.from(context);
		
		// ischecked is filled only here, so getView always draws rows from the values passed to
		// the constructor.
		ischecked = GetSetupoption(mapfromcontext);
	}
	
	@Override
	public int getCount() {
		return setupArr.length;
	}

	@Override
	public Object getItem(int arg0) {
		return 0;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No row is recycled: the last row and the even and odd rows use different layouts, so
		// each call inflates a fresh view.
		convertView = null;
		ListviewItem viewitem = new ListviewItem();
		if(position == setupArr.length - 1){
			convertView = inflater.inflate(R.layout.newsetup_item_fanwei, null);	//最后一行的定位范围
			TextView setupContent = (TextView)convertView.findViewById(R.id.setup_item_content);
			setupContent.setText(setupArr[position]);
			viewitem.radiobutton1 = (RadioButton)convertView.findViewById(R.id.fanweiradio1);
			// The tags 1, 2 and 3 and the tag 0 on the fourth button become DistRange. A stored
			// value of 1 to 3 checks the matching button, and any other value checks the fourth.
			viewitem.radiobutton1.setTag(1);
			viewitem.radiobutton1.setOnClickListener(radiobuttonlistener);
			viewitem.radiobutton2 = (RadioButton)convertView.findViewById(R.id.fanweiradio2);
			viewitem.radiobutton2.setTag(2);
			viewitem.radiobutton2.setOnClickListener(radiobuttonlistener);
			viewitem.radiobutton3 = (RadioButton)convertView.findViewById(R.id.fanweiradio3);
			viewitem.radiobutton3.setTag(3);
			viewitem.radiobutton3.setOnClickListener(radiobuttonlistener);
			viewitem.radiobutton4 = (RadioButton)convertView.findViewById(R.id.fanweiradio4);
			viewitem.radiobutton4.setTag(0);
			viewitem.radiobutton4.setOnClickListener(radiobuttonlistener);
			if (ischecked[position] ==1)
				viewitem.radiobutton1.setChecked(true);
			else if(ischecked[position] ==2)
				viewitem.radiobutton2.setChecked(true);
			else if(ischecked[position] ==3)
				viewitem.radiobutton3.setChecked(true);
			else  viewitem.radiobutton4.setChecked(true);
				
		}
		else {
			// Even rows use newsetup_item_n and odd rows use newsetup_item_m.
			if (position % 2 == 0)
				convertView = inflater.inflate(R.layout.newsetup_item_n, null);
			else
				convertView = inflater.inflate(R.layout.newsetup_item_m, null);
			
			viewitem.content = (TextView)convertView.findViewById(R.id.setup_item_content);
			viewitem.content.setText(setupArr[position]);
			viewitem.chk = (CheckBox)convertView.findViewById(R.id.setup_item_chk);
			
			if (ischecked[position] ==0)
				viewitem.chk.setChecked(false);
			else  viewitem.chk.setChecked(true);
			
			viewitem.chk.setTag("" + position);
			// The listener is attached after setChecked, so drawing the initial state does not
			// trigger a save.
			viewitem.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button,
						boolean isChecked) {
					int in = 0;
					if (isChecked)
						in = 1;
					// Case 0 also sets SystemSetup.ShowPicture, which MainZhanHuiAdapter reads
					// when it draws logos; cases 1 to 10 store 1 for checked and 0 for unchecked.
					switch(Integer.parseInt(button.getTag().toString())){
					case 0:
						if (isChecked){	SystemSetup.ShowPicture = true;	Util.getLoginUserPrivilege(context).put("ShowImg", 1);}//判断是否显示图片
						else {SystemSetup.ShowPicture = false;Util.getLoginUserPrivilege(context).put("ShowImg", 0);}
						break;
					case 1:
						Util.getLoginUserPrivilege(context).put("ShowFocus1", in);
						break;
					case 2:
						Util.getLoginUserPrivilege(context).put("ShowFocus2", in);
						break;
					case 3:
						Util.getLoginUserPrivilege(context).put("ShowFocus3", in);
						break;
					case 4:
						Util.getLoginUserPrivilege(context).put("ShowFocus4", in);
						break;
					case 5:
						Util.getLoginUserPrivilege(context).put("OpenFriend1", in);
						break;
					case 6:
						Util.getLoginUserPrivilege(context).put("OpenFriend3", in);
						break;
					case 7:
						Util.getLoginUserPrivilege(context).put("OpenPosition1", in);
						break;
					case 8:
						Util.getLoginUserPrivilege(context).put("OpenPosition2", in);
						break;
					case 9:
						Util.getLoginUserPrivilege(context).put("OpenPosition3", in);
						break;
					case 10:
						Util.getLoginUserPrivilege(context).put("OpenPosition4", in);
						break;			
					}
					// Each change sends the whole merged set, not only the key that changed.
					maps = hebinshezhixiang(Util.getLoginUserPrivilege(context));
					SysUtil.Log("TAG", maps.toString());
					saveNewSetting();
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * 合并新的设置项
	 * @param map
	 */

	private HashMap<String, Object> hebinshezhixiang(HashMap<String, Object> map) {
		HashMap<String,Object> mapreturnd ;
		// A null map gives null, which saveNewSetting then sends as is.
		if(map==null)
			mapreturnd =null;
		else {
			// The four ShowFocus flags are joined in order, so values 1, 0, 1, 1 give "1011";
			// OpenPosition is built the same way.
			String focuss = SysUtil.ObjToStr(map.get("ShowFocus1"))+SysUtil.ObjToStr(map.get("ShowFocus2"))
					+SysUtil.ObjToStr(map.get("ShowFocus3"))+SysUtil.ObjToStr(map.get("ShowFocus4"));
			// The middle digit is always the literal "1", so OpenFriend1 = 0 and OpenFriend3 = 1
			// give "011".
			String friends = ""+SysUtil.ObjToStr(map.get("OpenFriend1"))+"1"+SysUtil.ObjToStr(map.get("OpenFriend3"));
			String positions = SysUtil.ObjToStr(map.get("OpenPosition1"))+SysUtil.ObjToStr(map.get("OpenPosition2"))
					+SysUtil.ObjToStr(map.get("OpenPosition3"))+SysUtil.ObjToStr(map.get("OpenPosition4"));
			mapreturnd = new HashMap<String, Object>();
			mapreturnd.put("DistRange", map.get("DistRange"));
			mapreturnd.put("ShowFocus",focuss);
			mapreturnd.put("OpenFriend", friends);
			mapreturnd.put("OpenPosition",positions);
			mapreturnd.put("ShowImg", map.get("ShowImg"));
		}
		return mapreturnd;
	}

	private int[] GetSetupoption(HashMap<String, Object> _mapfromcontext) {
		int[] checkoption;
		try {
			// The array has 13 entries, but only indexes 0 to 11 are used. A missing key throws
			// NullPointerException and yields all zeros, which means every box is unchecked and
			// the fourth radio button is checked. A non-numeric value throws NumberFormatException
			// out of the constructor.
			checkoption = new int[13];
			checkoption[0]	= Integer.parseInt(_mapfromcontext.get("ShowImg").toString());
			checkoption[1]	= Integer.parseInt(_mapfromcontext.get("ShowFocus1").toString());
			checkoption[2]	= Integer.parseInt(_mapfromcontext.get("ShowFocus2").toString());
			checkoption[3]	= Integer.parseInt(_mapfromcontext.get("ShowFocus3").toString());
			checkoption[4]	= Integer.parseInt(_mapfromcontext.get("ShowFocus4").toString());
			checkoption[5]	= Integer.parseInt(_mapfromcontext.get("OpenFriend1").toString());
			checkoption[6]	= Integer.parseInt(_mapfromcontext.get("OpenFriend3").toString());
			checkoption[7]	= Integer.parseInt(_mapfromcontext.get("OpenPosition1").toString());
			checkoption[8]	= Integer.parseInt(_mapfromcontext.get("OpenPosition2").toString());
			checkoption[9]	= Integer.parseInt(_mapfromcontext.get("OpenPosition3").toString());
			checkoption[10]	= Integer.parseInt(_mapfromcontext.get("OpenPosition4").toString());
			checkoption[11]	= Integer.parseInt(_mapfromcontext.get("DistRange").toString());
		
		 }catch (NullPointerException e) {
			 checkoption = new int[13];
		}
		return checkoption;
	}

	private View.OnClickListener radiobuttonlistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag of the clicked button is stored as an Integer, from 0 to 3.
			Util.getLoginUserPrivilege(context).put("DistRange", Integer.parseInt(v.getTag().toString()));
			maps = hebinshezhixiang(Util.getLoginUserPrivilege(context));
			saveNewSetting();
		}
	};
	
	private void saveNewSetting(){
		// A Handler built without arguments uses the calling thread's looper; the listeners run on
		// the UI thread, so the toasts appear there.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					Toast.makeText(context, "设置更新成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, "设置更新失败", Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		
		Thread thread = new Thread(){
			@Override
				public void run() {
					super.run();
					// The network call runs off the UI thread and reads maps when it runs, so
					// rapid changes start separate threads that each send the map as it is at that
					// moment.
					updatedPrivilige = WebService.UpdateUserPrivilege(context, maps);
					if(updatedPrivilige!=null){
						// The first entry of the reply becomes the global privilege map, and
						// AnalyticUserPrivilege re-parses it before the success toast is posted.
						Common.loginUserPrivilege = updatedPrivilige.get(0);
						Common.AnalyticUserPrivilege();
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(0);
					}
				};
		};
		thread.start();
	}
	
	public final class ListviewItem {
		public RadioButton radiobutton1;
		public RadioButton radiobutton2;
		public RadioButton radiobutton3;
		public RadioButton radiobutton4;

		public TextView content;
		public CheckBox chk;

	}
}
