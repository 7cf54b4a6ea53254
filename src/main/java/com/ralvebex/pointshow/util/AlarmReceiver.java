/*
 * Turns an alarm broadcast into a status bar notification with sound that opens the app when
 * tapped. The broadcast's id extra becomes the pending intent request code and its content extra
 * the notification text. Other actions, boot completion included, post nothing.
 */
package com.ralvebex.pointshow.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.activity.LoadActivity;
import com.ralvebex.pointshow.activity.MainViewActivity;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
			
		
		if (intent.getAction().trim().equals("com.pointat.main.alarm"))				
		{			
			
			//得到id
			Integer id = intent.getIntExtra("id", 0);
	
			//得到内容
			String content = intent.getStringExtra("content");
		
			NotificationManager nmManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification notification = new Notification(R.drawable.icon, "提醒", System.currentTimeMillis());
			
			notification.defaults = Notification.DEFAULT_SOUND;
			
			Intent intentForward;
			// Tapping goes to MainViewActivity when SysUtil reports the service running and to
			// LoadActivity otherwise; NEW_TASK is needed because a receiver's context has no
			// activity task.
			if(SysUtil.isServiceStarted(context))
			{
				intentForward = new Intent(context,MainViewActivity.class);
				SysUtil.Log("Laucher is Running", "Laucher is Running");
			}
			else
			{
				intentForward =new Intent(context,LoadActivity.class);
				SysUtil.Log("Laucher is Not Running", "Laucher is Not Running");
			}
		
			intentForward.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intentForward, 0);
			
			notification.setLatestEventInfo(context, "闹钟", content, pendingIntent);
			
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			// The notification id is always 1, so each alarm replaces the previous notification,
			// while the request code id keeps their pending intents apart.
			nmManager.notify(1, notification);
			
		}
		else if (intent.getAction().trim().equals("android.intent.action.BOOT_COMPLETED"))
		{
		}
	}


}
