/*
 * Runs as a background service that starts the map manager shared through the application object,
 * registers a location listener and writes each non-null fix to Common.curLatLon as
 * "latitude|longitude". The first fix after creation is also saved once to preferences under
 * "position", guarded by hasSaved. onDestroy unregisters the listener, then stops and destroys the
 * shared manager and clears it, so the next user builds a fresh one. getLocation, run through
 * mTasks, repeats the setup with its own listener and blocks for up to 60 seconds until at least
 * two fixes have arrived, then removes that listener and stops the manager.
 */
package com.ralvebex.pointshow.util;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKLocationManager;
import com.ralvebex.pointshow.activity.MyApplication;

import java.text.DecimalFormat;

public class LocationService extends Service {

	//声明Handler对象
	private Handler objHandler = new Handler();
	private MKLocationManager mLocationManager = null;
	private LocationListener mLocationListener = null;
	private Location loc = null;
	/**
	 * Counts non-null fixes from both listeners and is never reset, so once the service's own
	 * listener has delivered two fixes, getLocation's wait loop breaks on its first check.
	 */
	private int getLocMany = 0;
	
	/**
	 * Set after the first save, so later fixes update only Common.curLatLon and never overwrite
	 * "position".
	 */
	private boolean hasSaved = false;

	//定时器类
	private Runnable mTasks = new Runnable()
	{
		public void run()
		{
				getLocation();
		}
	};

	/**
	 * 该方法在执行startService时会被执行
	 */
	public void onCreate()
	{
		MyApplication app = (MyApplication)this.getApplication();
		// The manager is built lazily and stored on the application so other code can use the same
		// instance; onDestroy sets it back to null.
		if (app.mmanger == null) {
			app.mmanger = new BMapManager(this.getApplication());
			app.mmanger.init(app.key, new MyApplication.myGeneralListener());
		}
		app.mmanger.start();
		mLocationManager = app.mmanger.getLocationManager();
		mLocationManager.enableProvider(0);		
		mLocationListener = new LocationListener(){
			 @Override
				public void onLocationChanged(Location location) {
					if (location != null) {
						loc = location;
						Common.curLatLon = loc.getLatitude()+"|"+loc.getLongitude();
						getLocMany ++;
						if (hasSaved == false) {
							SysUtil.writePreferences(LocationService.this, "position", loc.getLatitude()+"|"+loc.getLongitude());
							hasSaved = true;
						}
					}	
				}
	        };		
		mLocationManager.requestLocationUpdates(mLocationListener);
		super.onCreate();
	}
	
	/**
	 * 同样在执行startService时会被执行
	 */
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
	}
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	public boolean onUnbind(Intent intent)
	{
		return false;
	}
	public void onRebind(Intent intent){}
	public void onDestroy() 
	{
		try
		{
			// Drops any pending run of mTasks before the manager it uses is destroyed.
			objHandler.removeCallbacks(mTasks);
			MyApplication app = (MyApplication)this.getApplication();
			app.mmanger.getLocationManager().removeUpdates(mLocationListener);
			app.mmanger.stop();
			app.mmanger.destroy();
			// Clearing the field makes the next onCreate or getLocation build and init a new
			// manager instead of reusing a destroyed one.
			app.mmanger=null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		super.onDestroy();
	}

	/**
	 * 得到位置
	 */
	private void getLocation()
	{
		
		MyApplication app = (MyApplication)this.getApplication();
		if (app.mmanger == null) {
			app.mmanger = new BMapManager(this.getApplication());
			app.mmanger.init(app.key, new MyApplication.myGeneralListener());
		}
		app.mmanger.start();
		mLocationManager = app.mmanger.getLocationManager();
		mLocationManager.enableProvider(0);		
		mLocationListener = new LocationListener(){
			 @Override
				public void onLocationChanged(Location location) {
					if (location != null) {
						loc = location;
						getLocMany ++;
						Common.curLatLon = loc.getLatitude()+"|"+loc.getLongitude();
					}
				}
	        };		
		mLocationManager.requestLocationUpdates(mLocationListener);
		
		//最多等待60秒，直到至少两次获得位置
		int sec = 0;
		// The fix check runs before each sleep; for example, if the second fix lands during the
		// third sleep, the loop exits with sec at 3. An interrupt still counts as a second, so the
		// loop always ends within 60 passes.
		while (sec < 60) {
			if (loc != null && getLocMany >= 2) {
				break;
			} 			
	
			try {
				Thread.sleep(1000); 
				sec ++;
			} catch (InterruptedException e) {
				e.printStackTrace();
				sec ++;
			}
		}
		

		if(loc != null)
		{
			DecimalFormat df = new DecimalFormat("###.######");
			df.format(loc.getLatitude());
			df.format(loc.getLongitude());
			loc.getProvider();
		}
		// Only stops the manager, unlike onDestroy, so a later call can start the same instance
		// again.
		mLocationManager.removeUpdates(mLocationListener);
		app.mmanger.stop();
	}
}
