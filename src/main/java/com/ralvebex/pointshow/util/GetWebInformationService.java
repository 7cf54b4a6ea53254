/*
 * Runs a background thread that polls the web service for the user's unread message counts and new
 * demands, and posts notifications or broadcasts when either is nonzero. The user id is read once
 * from the Service preferences and filled from the logged-in user when missing. The polling rate
 * follows Common.isOn: every pass while it is true, roughly hourly while it is false. A nonzero
 * demand count is broadcast as SaveDemand to this service's own receiver, which starts
 * UpdateQRCode. onDestroy sets isStop to end the loop and unregisters the receiver.
 */
package com.ralvebex.pointshow.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.ralvebex.pointshow.activity.DemandListActivity;
import com.ralvebex.pointshow.activity.MessageActivity;
import com.ralvebex.pointshow.http.WebService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Get New Message and Demand Notification Service
 *
 */
public class GetWebInformationService extends Service{
	private Context mContext;
	/**
	 * Delay between loop passes in milliseconds, one minute; the hourly rate comes from count, not
	 * from this value.
	 */
	private int sleepTime = 60*1000;
	private int userId = 0;	
	private int count = 0;	
	/**
	 * Volatile because onDestroy writes it on the main thread while the polling thread reads it.
	 */
	private volatile Boolean isStop = false;
	private SaveDemandReceiver receiver;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		mContext = this;
		
		receiver = new SaveDemandReceiver();
		IntentFilter filter = new IntentFilter("SaveDemand");
		registerReceiver(receiver, filter);

		Thread thread = new Thread(){
			@Override
			public void run() {
				
				// If no login user is found, 0 is stored and polling goes on with user id 0; the
				// thread ends only if the lookup throws NullPointerException.
				userId = mContext.getSharedPreferences("Service",MODE_PRIVATE).getInt("userid", 0);
				if(userId == 0)
				{
					try
					{
						if  (Util.getLoginUser(mContext) != null)
						{
							userId = SysUtil.ObjToInt(Util.getLoginUser(mContext).get("UserID"));
						}
						
						SharedPreferences.Editor sharedata =mContext.getSharedPreferences("Service",MODE_PRIVATE).edit();																			
						sharedata.putInt("userid", userId);																				
						sharedata.commit();
					}
					catch (NullPointerException npe) 
					{
						npe.printStackTrace();
						Log.e("GetWebInformationService","Util.getLoginUser(context) is null");
						return;
					}
				}
				
				while(!isStop) 
				{	
					ArrayList<HashMap<String,Object>> retlist;
					if(Common.isOn)//if the msg Activity is OnAlive 
					{
						// With count at 50, the first slow poll after Common.isOn turns false
						// comes on the eleventh pass (old values 50 to 60), about eleven minutes
						// later. Later slow polls come every 61 passes.
						count = 50;					
						retlist = WebService.GetUserStatus(mContext, userId, userId);
						if((retlist != null) && (retlist.size() > 0) && (retlist.get(0) != null))
						{	
							int primsg = SysUtil.ObjToInt(retlist.get(0).get("NewPriMsg2Me"));
							int msg = SysUtil.ObjToInt(retlist.get(0).get("NewMsg2Me"));	

							if((primsg > 0) || (msg > 0))
							{							
								try
								{
									setMsgNotifiycation(userId, primsg, msg);
								}catch (NullPointerException npe) 
								{
									Log.e("Error","setMsgNotifiycation NullPointerException");
								}
							}
						}
						else 
						{
							Log.w("GetWebInformationService","GetUserStatus is null");
						}
						getDemands();
					}					
					else if (!Common.isOn) // if the msg Activity is OnStop
					{
						if(count++ >=60)		//About once an hour
						{								
							count = 0;
							retlist = WebService.GetUserStatus(mContext, userId, userId);
							if((retlist != null) && (retlist.size() > 0) && (retlist.get(0) != null))
							{
									int primsg = SysUtil.ObjToInt(retlist.get(0).get("NewPriMsg2Me"));
									int msg = SysUtil.ObjToInt(retlist.get(0).get("NewMsg2Me"));	

									if((primsg > 0) || (msg > 0))
									{							
										try
										{
											setMsgNotifiycation(userId, primsg, msg);
										}catch (NullPointerException npe) 
										{
											Log.e("Error","setMsgNotifiycation NullPointerException");
										}
									}
							}
							else 
							{
								Log.e("GetWebInformationService","GetUserStatus is null");
							}
							getDemands();	
						}	
					}						
					try 
					{
						// An interrupt only cuts the sleep short. The loop sees isStop only at the
						// top of the next pass, up to a minute after onDestroy.
						sleep(sleepTime);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}
			}
		};
		thread.start();
		
		super.onCreate();
	}
	
	@Override
	public void onDestroy() 
	{
		isStop = true;
		if(receiver!=null)
		{	
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) 
	{
		if(receiver == null)
		{
			receiver = new SaveDemandReceiver();
			IntentFilter filter = new IntentFilter("SaveDemand");
			registerReceiver(receiver, filter);
		}
		super.onStart(intent, startId);
	}

	
	/**
	 * Display Message Numbers
	 */
	private void setMsgNotifiycation(final int userId, final int primsg,final int msg) throws NullPointerException
	{
		Intent intent_Notification = new Intent();
		if(Common.isOn)//如果当前在MSG_Ac 里，给其发广播
		{
			if(Common.isNotificationGo)
			{
				intent_Notification.setClass(this, MessageActivity.class);												
				intent_Notification.putExtra("msgcount", msg);											
				intent_Notification.putExtra("primsgcount", primsg);
				intent_Notification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			else
			{
				Intent intentMsg = new Intent();
				intentMsg.putExtra("msgcount", msg);											
				intentMsg.putExtra("primsgcount", primsg);
				intentMsg.setAction("com.ralvebex.pointshow.activity.zuixinxiaoxi");
				sendBroadcast(intentMsg);
				return;
			}
		}
		else //如果当前在MSG_Ac 不在手机前台运行时，就直接跳转到MSG_Ac
		{
			Common.isGoMsgActivity = true;
			
			intent_Notification.setClass(this, MessageActivity.class);												
			intent_Notification.putExtra("msgcount", msg);											
			intent_Notification.putExtra("primsgcount", primsg);	
			intent_Notification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		String title = "您的好友：";
		String content = "您有"+ (primsg + msg) + "条新消息！";
		StringBuilder primsgAlias =new StringBuilder();
		StringBuilder msgAlias =new StringBuilder();
		ArrayList<HashMap<String,Object>>  xiaoxilist0 = new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String,Object>>  xiaoxilist1 = new ArrayList<HashMap<String,Object>>();
		// For each kind with a nonzero count, type 0 for primsg and 1 for msg, the entries are
		// fetched and each one's UserAlias is collected, followed by a comma.
		if(primsg > 0 )//私信
		{	
			 xiaoxilist0 = WebService.GetMsg2UserAboutMe(mContext, userId,0, 0, primsg,null);

			if(xiaoxilist0 != null)
			{
				for(int i=0 ; i<xiaoxilist0.size() ; i++)
				{
					primsgAlias.append(SysUtil.ObjToStr(xiaoxilist0.get(i).get("UserAlias"))+",");
				}		
			}

		}

		if(msg > 0 )//消息
		{
			 xiaoxilist1 = WebService.GetMsg2UserAboutMe(mContext, userId,1, 0, msg,null);

			if(xiaoxilist1 != null)
			{	
				for(int i=0 ; i<xiaoxilist1.size() ; i++)
				{
					msgAlias.append(SysUtil.ObjToStr(xiaoxilist1.get(i).get("UserAlias"))+",");
				}
			}
		}

		// Only a total of exactly one message gets a title naming the sender and quoting its
		// Content, and if that fetch came back empty nothing is posted. Every other mix gets a
		// fixed title. The content line shows the sum, e.g. 2 plus 3 gives 5.
		if((primsg == 1) && (msg == 0))
		{
			if(xiaoxilist0.size() == 0)
			{
				return;
			}
			String primsgContent = SysUtil.ObjToStr(xiaoxilist0.get(0).get("Content"));
			title += primsgAlias + " 发来消息:" +  primsgContent;
		}
		else if((primsg == 0) && (msg == 1))
		{
			if(xiaoxilist1.size() == 0)
			{
				return;
			}			
			
			String msgContent = SysUtil.ObjToStr(xiaoxilist1.get(0).get("Content"));
			title += msgAlias + " 发来消息:" + msgContent;
		}
		else
		{
			title = "新消息";
		}
			
		SysUtil.setNotification(title, content, this, intent_Notification);
	}	
	

	private void setOrdersNotifiycation()
	{
		Intent intent_Notification = new Intent(this, DemandListActivity.class);
		intent_Notification.putExtra("Type",1);
		intent_Notification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		SysUtil.setNotification("您有新需求单了", null, this, intent_Notification);
	}		
	
	/**
	 * Save All Demands
	 */
	private void saveDemands(int MyUserId)
	{			
		// Sent as a broadcast, so the work runs in SaveDemandReceiver on the main thread rather
		// than on the polling thread.
		Intent intent = new Intent("SaveDemand"); 
		intent.putExtra("MyUserId",MyUserId);
		sendBroadcast(intent); 
	}
	
	/**
	 * Get Demands
	 */
	private void getDemands()
	{
		// The last time is kept per user under demand_lasttime plus the id, defaulting to an empty
		// string; this method only reads it.
		String myLastTime = mContext.getSharedPreferences("Service",Context.MODE_PRIVATE).getString("demand_lasttime"+ userId, "");		
		
		ArrayList<HashMap<String,Object>> countlist = WebService.GetMyDemandCount(userId, myLastTime);
		
		if((countlist != null) && (countlist.size() > 0) && (countlist.get(0) != null))
		{		
			//update My Demand
			int count = SysUtil.ObjToInt(countlist.get(0).get("Count"));
			
			// The local count declared above shadows the polling counter field, so the demand
			// check never changes the poll timing.
			if(count > 0)
			{	
				saveDemands(userId);
				setOrdersNotifiycation();
			}
			else
			{
				Log.i("GetWebInformationService","Count=0");
			}
		}
		else 
		{
			Log.w("GetWebInformationService","GetMyOrders is null");
		}	
	}
	
	private class SaveDemandReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ("SaveDemand".equals(intent.getAction()))
			{									
				int MyUserId = intent.getIntExtra("MyUserId", 0);
				
				// Ignores broadcasts for user 0 or for any user other than the one this service
				// polls for.
				if((MyUserId != 0) && (MyUserId == userId))
				{
					new UpdateQRCode(mContext,MyUserId,1).start();
				}					
			}
		}
	}
}
