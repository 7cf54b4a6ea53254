/*
 * Shows one exhibition's details, read entirely from the extras of the launching intent: rating,
 * dates, organiser, description, venue, phone numbers and logo. onCreate sets the layout and calls
 * IniView, which binds the views, attaches one shared ClickListener and then calls GetExpoData to
 * fill them. The listener dispatches on view id to the favourite, share, call, map, check-in,
 * follow and schedule actions, which read the intent extras or the filled text views again.
 * Opening the schedule uses request code 22, and a RESULT_OK for that code makes the parent
 * activity finish with RESULT_OK too.
 */
package com.ralvebex.pointshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mobstat.StatActivity;
import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.SystemSetup;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ZhanHuiJianJieActivity extends StatActivity {
	
	ImageButton btnBaidumap, btnDianHua1, btnDianHua2, btnZhanGuanDianHua1, btnZhanGuanDianHua2;
	
	ClickListener clicklistener;
	
	Context curContext;
	
	Button btnBaoDao, btnFenXiang, btnShouCang, btnXiaoXi, btnRiCheng;
	
	/**
	 * Set from the extras in GetExpoData and used by the follow action; the other actions read
	 * "ExpoID" from the extras again. It stays 0 if GetExpoData throws before reaching that line.
	 */
	int ExpoID = 0;
	
	TextView tvDianHua1, tvDianHua2, tvZhanGuanDianHua1, tvZhanGuanDianHua2, 
	tvZhuBanDanWei, tvAbout, tvZhanGuan, tvDate, tvZhanGuanAddress,tvPingFen;
	ImageView imgLogo;
	RatingBar ratingbar_PingFen;
	
	/**
	 * Written by the worker thread in LoadAboutInfo and read on the main thread by its handler.
	 */
	String AboutInfoStr = "";
	String pathLogo;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhanhui_jianjie);
		curContext = ZhanHuiJianJieActivity.this;
		
		IniView();
		     
	}

	private void IniView(){
		imgLogo = (ImageView)this.findViewById(R.id.imgLogo);
		
		tvPingFen=(TextView)this.findViewById(R.id.tvPingFen);
		tvDate = (TextView)this.findViewById(R.id.tvDate);
		tvDianHua1 = (TextView)this.findViewById(R.id.tvDianHua1);
		tvDianHua2 = (TextView)this.findViewById(R.id.tvDianHua2);
		tvZhuBanDanWei = (TextView)this.findViewById(R.id.tvZhuBanDanWei);
		tvAbout = (TextView)this.findViewById(R.id.tvAbout);
		tvZhanGuan = (TextView)this.findViewById(R.id.tvZhanGuan);
		tvZhanGuanAddress = (TextView)this.findViewById(R.id.tvZhanGuanAddress);
		tvZhanGuanDianHua1 = (TextView)this.findViewById(R.id.tvZhanGuanDianHua1);
		tvZhanGuanDianHua2 = (TextView)this.findViewById(R.id.tvZhanGuanDianHua2);
		
		clicklistener = new ClickListener();
		btnBaidumap = (ImageButton)this.findViewById(R.id.btnBaidumap);
		btnBaidumap.setOnClickListener(clicklistener);
		
		btnDianHua1 = (ImageButton)this.findViewById(R.id.btnDianHua1);
		btnDianHua1.setOnClickListener(clicklistener);
		// Each call button starts hidden; GetExpoData shows it only when its number is non-blank.
		btnDianHua1.setVisibility(View.GONE);
		
		btnDianHua2 = (ImageButton)this.findViewById(R.id.btnDianHua2);
		btnDianHua2.setOnClickListener(clicklistener);
		btnDianHua2.setVisibility(View.GONE);
		
		btnZhanGuanDianHua1 = (ImageButton)this.findViewById(R.id.btnZhanGuanDianHua1);
		btnZhanGuanDianHua1.setOnClickListener(clicklistener);
		btnZhanGuanDianHua1.setVisibility(View.GONE);
		
		btnZhanGuanDianHua2 = (ImageButton)this.findViewById(R.id.btnZhanGuanDianHua2);
		btnZhanGuanDianHua2.setOnClickListener(clicklistener);
		btnZhanGuanDianHua2.setVisibility(View.GONE);
		
		btnBaoDao = (Button)this.findViewById(R.id.btnBaoDao);
		btnBaoDao.setOnClickListener(clicklistener);		
		
		btnXiaoXi = (Button)this.findViewById(R.id.btnXiaoXi);
		btnXiaoXi.setOnClickListener(clicklistener);	
		
		btnShouCang = (Button)this.findViewById(R.id.btnShouCang);
		btnShouCang.setOnClickListener(clicklistener);	
		
		btnFenXiang = (Button)this.findViewById(R.id.btnFenXiang);
		btnFenXiang.setOnClickListener(clicklistener);	
		
		btnRiCheng = (Button)this.findViewById(R.id.btnRiCheng);
		btnRiCheng.setOnClickListener(clicklistener);	
		
		ratingbar_PingFen=(RatingBar)findViewById(R.id.ratingbar_PingFen);
		
		// An exception here, such as one from a missing or non-numeric extra, is only logged:
		// views filled before the failing line keep their text and the rest keep their layout
		// defaults.
		try {
			GetExpoData();
		} catch (Exception e) {
			SysUtil.Log("GETEXPODATA", e.toString());
		}	
	}	
	
    private void GetExpoData(){
   	
   	 // The rating arrives as a string and is shown truncated to a whole number, so "4.7" displays
   	 // as "4"; a missing or non-numeric value throws.
   	 float pingfen = Float.valueOf(getIntent().getExtras().getString("ExpoRating"));
	     tvPingFen.setText(String.valueOf((int)pingfen));
     float rating = Float.valueOf(getIntent().getExtras().getString("Rating"));
     ratingbar_PingFen.setRating(rating);
   	 // Bundle.getInt returns 0 when the key is absent.
   	 ExpoID = getIntent().getExtras().getInt("ExpoID");
   	
   	 tvDate.setText(getIntent().getExtras().getString("BeginDate") + " 至 " + 
   			getIntent().getExtras().getString("EndDate"));
   	 
   	 tvDianHua1.setText(getIntent().getExtras().getString("OfficeNo"));
   	 tvDianHua2.setText(getIntent().getExtras().getString("MobileNo"));
   	 tvZhuBanDanWei.setText(getIntent().getExtras().getString("ZhaoZhanDanWei"));
   	 tvAbout.setText(getIntent().getExtras().getString("AboutInfo"));
   	 tvZhanGuan.setText(getIntent().getExtras().getString("PlaceName"));    	
   	 tvZhanGuanAddress.setText(getIntent().getExtras().getString("PlaceAddress"));   	
   	 tvZhanGuanDianHua1.setText(getIntent().getExtras().getString("PlaceOfficeNo"));
   	 tvZhanGuanDianHua2.setText(getIntent().getExtras().getString("PlaceMobileNo")); 
   	 
   	 pathLogo = getIntent().getExtras().getString("Logo");
   	 
   	// The numbers are tested after trimming, so a number of only spaces leaves its button hidden;
   	// the icon is whatever SysUtil.GetMobilePhoneImage picks for that number.
   	if(!tvDianHua1.getText().toString().trim().equals("")){
   		btnDianHua1.setVisibility(View.VISIBLE);	
   		btnDianHua1.setImageResource(SysUtil.GetMobilePhoneImage(tvDianHua1.getText().toString().trim()));
   	}
   	if(!tvDianHua2.getText().toString().trim().equals("")){
   		btnDianHua2.setVisibility(View.VISIBLE);
   		btnDianHua2.setImageResource(SysUtil.GetMobilePhoneImage(tvDianHua2.getText().toString().trim()));
    }
   	if(!tvZhanGuanDianHua1.getText().toString().trim().equals("")){
   		btnZhanGuanDianHua1.setVisibility(View.VISIBLE);
   		btnZhanGuanDianHua1.setImageResource(SysUtil.GetMobilePhoneImage(tvZhanGuanDianHua1.getText().toString().trim()));
   	}
   	if(!tvZhanGuanDianHua2.getText().toString().trim().equals("")){
   		btnZhanGuanDianHua2.setVisibility(View.VISIBLE);
   		btnZhanGuanDianHua2.setImageResource(SysUtil.GetMobilePhoneImage(tvZhanGuanDianHua2.getText().toString().trim()));	
   	}  
   	 // The count becomes part of the label, e.g. "12" gives "报到(12)"; an empty count keeps the
   	 // layout's label.
   	 if(!getIntent().getExtras().getString("VisitCount").equals("")){
	   		btnBaoDao.setText("报到(" + getIntent().getExtras().getString("VisitCount") + ")");
	   	}
	   if(!getIntent().getExtras().getString("FocusCount").equals(""))
	   		btnXiaoXi.setText("关注(" + getIntent().getExtras().getString("FocusCount") + ")");
	   
	   // The logo is fetched only when SystemSetup.ShowPicture is on and a path is given, with
	   // zhanhui_default_logo passed as the fallback image; otherwise the view is hidden.
	   if(SystemSetup.ShowPicture){
   	 if(!pathLogo.trim().equals("")){
   		imgLogo.setVisibility(View.VISIBLE);
       	 SysUtil.LoadImageFromNetworkWithThread(curContext, pathLogo, imgLogo, R.drawable.zhanhui_default_logo, true);
   	 }
   	 else imgLogo.setVisibility(View.GONE);
	   } else imgLogo.setVisibility(View.GONE);
   
  }
    
    /**
     * Shows a progress dialog, fetches the exhibition description on a worker thread, then hands
     * off to a handler that sets tvAbout and dismisses the dialog. The handler is bound to the
     * calling thread's looper, so this must be called on the main thread for the view update to be
     * allowed.
     */
    private void LoadAboutInfo(String logoPath){
    	final Dialog dlg = SysUtil.progressDialog(curContext, "", "正在加载...");
    	
    	final Handler handler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			tvAbout.setText(AboutInfoStr);
    			dlg.dismiss();
    		}    		
    	};
    	Thread thread = new Thread(){
    		@Override
    		public void run() {
    			try{
	    			ArrayList<HashMap<String,Object>> retlist = WebService.GetExpoAbout(curContext,
	    					getIntent().getExtras().getInt("ExpoID"),0);
	    			
	    			if(retlist != null){
	    			
	    				if(retlist.size() > 0)
	    					AboutInfoStr = SysUtil.ObjToStr(retlist.get(0).get("AboutInfo"));
	    			}
    			}catch (Exception ex){}
    			// Sent after the try block so the dialog is dismissed even when the fetch throws;
    			// if no rows came back, AboutInfoStr keeps its previous value.
    			handler.sendEmptyMessage(1);
    		
    		}; 
    		
    	};
    	thread.start();	
    									     	
    }
 
  class ClickListener implements View.OnClickListener
  {
	
     @Override
     public void onClick(View v) {
		
    	switch(v.getId()){
    	case R.id.btnShouCang:    		
    		// Nothing happens for a user who is not logged in.
    		if(Util.getLoginUser(curContext) != null)
    		Common.AddUserFav(curContext, 
    				SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")), 
    				getIntent().getExtras().getInt("ExpoID"), "UserFavExpo","");
    		break;
    		
    	case R.id.btnFenXiang:
    		// The share text uses <br/> breaks and carries the date range, venue name and first
    		// office number.
    		String txt="【"+getIntent().getExtras().getString("ExpoName")+"】"
   			+"<br/> 展会时间："+
   			tvDate.getText().toString()+            			
   			"<br/>地址："+tvZhanGuan.getText().toString()+
   			"<br/>联系电话："+tvDianHua1.getText().toString();
    		   	
	    	// The cached copy of the logo is shared along with the text
	    	String imgname = pathLogo. substring(pathLogo. lastIndexOf("/") + 1);
    		  // Takes the file name after the last '/', so ".../img/a.png" becomes "<cache
    		  // dir>/a.png".
    		  String imagePath = getCacheDir() + "/" +imgname;
    		  
    		  Common.ShareDialog(curContext, txt,"",imagePath);
    		break;
    	case R.id.btnDianHua1:
    		SysUtil.GoCall(tvDianHua1.getText().toString(),curContext);
    		break;
    	case R.id.btnDianHua2:
    		SysUtil.GoCall(tvDianHua2.getText().toString(),curContext);
    		break;
    	case R.id.btnBaidumap:
    		
    		// The map screen receives only the city and venue names.
    		Intent intent = new Intent(ZhanHuiJianJieActivity.this, MapViewActivity.class);
    		Bundle bundle = new Bundle();
    		bundle.putString("CityName", getIntent().getExtras().getString("CityName"));
    		bundle.putString("PlaceName", getIntent().getExtras().getString("PlaceName"));
    		intent.putExtras(bundle);
    		startActivity(intent);
    		
    		break;
    	case R.id.btnZhanGuanDianHua1:
    		SysUtil.GoCall(tvZhanGuanDianHua1.getText().toString(),curContext);
    		break;
    	case R.id.btnZhanGuanDianHua2:
    		SysUtil.GoCall(tvZhanGuanDianHua2.getText().toString(),curContext);
    		break;
    	case R.id.btnBaoDao:
    		Common.UserCheckInExpo(curContext, getIntent().getExtras().getInt("ExpoID"));
    		break;
    	case R.id.btnXiaoXi:
    		
    		if(Util.getLoginUser(curContext) != null)    		
    		Common.AddUserFocus(curContext, 
    				SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")), 
    				ExpoID, "UserExpo");    		
    		
    		break;
    	case R.id.btnRiCheng:
    		Bundle bd = new Bundle();
    		bd.putInt("ExpoID", getIntent().getExtras().getInt("ExpoID"));
    		bd.putString("ExpoName", getIntent().getExtras().getString("ExpoName"));
    		
    		 
    		// Unlike the share text above, this one uses spaces instead of <br/> and the venue
    		// address instead of its name; the schedule screen shares it as given.
    		txt="【"+getIntent().getExtras().getString("ExpoName")+"】"
  			+" 展会时间："+
  			tvDate.getText().toString()+            			
  			" 地址："+tvZhanGuanAddress.getText().toString()+
  			" 联系电话："+tvDianHua1.getText().toString();
  		    	
    		bd.putString("ShareContent", txt);
    		
    		Intent rcIntent = new Intent(ZhanHuiJianJieActivity.this, ZhanHuiRiChengActivity.class);
    		rcIntent.putExtras(bd);
    		// Request code 22 is the one onActivityResult checks.
    		startActivityForResult(rcIntent, 22);
    		
    		break;
    		
     	}
      }
     
   }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	
	// Any other request code or result is ignored. getParent() is used, so this activity is
	// expected to be embedded in a parent activity, which is closed here.
	if(requestCode == 22 && resultCode == RESULT_OK){
		getParent().setResult(RESULT_OK);
		getParent().finish();
	}  	  
  }
  
  @Override
  public void onDestroy() {
	super.onDestroy();
	System.gc();
  }

}
