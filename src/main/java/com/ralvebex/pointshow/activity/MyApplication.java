/*
 * Creates one Baidu BMapManager when the process starts, initialised with key and a listener, and
 * destroys it in onTerminate. mlocationapp keeps the instance so that the static listener can show
 * a toast through the application context when the permission check reports 300.
 */
package com.ralvebex.pointshow.activity;

import android.app.Application;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

//定位关键之一
public class MyApplication  extends  Application{
	
	static MyApplication mlocationapp;
	
	public BMapManager mmanger = null;
	
	public String key = "YOUR_BAIDU_MAP_KEY";
	
	boolean keyRight = true;
	
	public void onCreate(){
		
		mlocationapp = this;		
		mmanger = new BMapManager(this);
		mmanger.init(key,new myGeneralListener());
		super.onCreate();
	}
		
	public void onTerminate(){		
		
		//建议在整个口将BMapManager资源释放
		if(mmanger != null){			
			mmanger.destroy();
			// Set to null after destroy so that a repeated call skips it.
			mmanger = null;
		}
		super.onTerminate();
	}		
	
	 public static class myGeneralListener implements MKGeneralListener{
		 
		@Override
		public void onGetNetworkState(int arg0) {
			
		}

		@Override
		public void onGetPermissionState(int iError) {
			
			// 300: key 授权验证失败
			if(iError == 300){
				Toast.makeText(mlocationapp.getApplicationContext(), "key has some problem!", Toast.LENGTH_LONG).show();
			}
		}		
	}	
}
