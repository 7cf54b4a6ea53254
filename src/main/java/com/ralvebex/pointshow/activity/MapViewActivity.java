/*
 * Shows an exhibition venue on a Baidu map by running a POI search for PlaceName within CityName
 * taken from the launch extras. onCreate makes sure the application holds a started BMapManager,
 * then wires an MKSearch whose listener draws the results. searchMap has to run after that wiring,
 * since it starts the search whose answer arrives in the listener. Pause and resume stop and
 * restart the shared manager and report to the stats service.
 */
package com.ralvebex.pointshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.PoiOverlay;
import com.baidu.mobstat.StatService;
import com.ralvebex.pointshow.R;

import java.util.ArrayList;

/**
 * 查看展会展馆位置
 *
 */

public class MapViewActivity extends MapActivity {

	MapView mMapView = null; // 地图View
	
	MKSearch mSearch = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showaroundmap);
		MyApplication app = (MyApplication)this.getApplication();
        // The manager lives on the application object, so it is created and initialised only once
        // and then shared by later map screens.
        if (app.mmanger== null) { 
        	app.mmanger = new BMapManager(getApplication());
        	app.mmanger.init(app.key,new MyApplication.myGeneralListener());
        }
        app.mmanger.start();
        // Needs the manager already started, which is why it follows start().
        super.initMapActivity(app.mmanger);
        // map
		mMapView = (MapView)findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true); //设置启用内置的缩放控件
		mMapView.setDrawOverlayWhenZooming(true);
		
		mSearch = new MKSearch();
		mSearch.init(app.mmanger, new MKSearchListener() {
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {}
			
			@Override
			public void onGetRGCShareUrlResult(String arg0, int arg1) {}
			
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				// 错误号可参考MKEvent中的定义
	            if (error != 0 || res == null) {
	                Toast.makeText(MapViewActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
	                return;
	            }
	            // 找到地点，优先显示与名称相同的POI，否则显示全部POI
	            if (res.getCurrentNumPois() > 0) {
	                PoiOverlay poiOverlay = new PoiOverlay(MapViewActivity.this, mMapView);
	                boolean ishave = false;
	                // Walks the POIs from last to first and draws each one whose name equals
	                // PlaceName, so the lowest-index match ends up shown. For example, with
	                // matches at 1 and 3, POI 3 is drawn first and then replaced by POI 1.
	                for(int i=res.getCurrentNumPois() - 1; i>=0; i--){
	                	String name = "";
	                	try{
	                		// Read inside the loop; when the intent has no extras the exception is
	                		// logged and name stays empty.
	                		name = getIntent().getExtras().getString("PlaceName");
	                	}catch(NullPointerException e){
	                		e.printStackTrace();
	                		Log.e("Error", "intent or bundle is null");
	                	}
	                	
		                if(res.getPoi(i).name.equals(name)){
		                	ArrayList<MKPoiInfo> array = new ArrayList<MKPoiInfo>();
		    				array.add(res.getAllPoi().get(i));
		    				poiOverlay.setData(array);
		    				mMapView.getOverlays().clear();
		    				mMapView.getOverlays().add(poiOverlay);
		    				mMapView.invalidate();
		    				// 将地图移动到该POI中心点
	                        mMapView.getController().setCenter(res.getPoi(i).pt);
	                        mMapView.getController().setZoom(17);
	                        ishave = true;
		                }
	                }
	                // With no name match every POI is drawn and the map centres on the first one
	                // at zoom 17.
	                if(!ishave){
	                	poiOverlay.setData(res.getAllPoi());
	                    mMapView.getOverlays().clear();
	                    mMapView.getOverlays().add(poiOverlay);
	                    mMapView.invalidate();
	                    // 将地图移动到第一个POI中心点
	                    mMapView.getController().setCenter(res.getPoi(0).pt);
	                    mMapView.getController().setZoom(17);
	                }
	                return;
	            }
	            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
	            if (res.getCityListNum() > 0) {
	                String strInfo = "";
	                for (int i = 0; i < res.getCityListNum(); i++) {
	                    strInfo += res.getCityListInfo(i).city;
	                    strInfo += ",";
	                }
	                Log.w("Error", "No POI but:" + strInfo);
	                Toast.makeText(MapViewActivity.this, "抱歉，未找到结果.", Toast.LENGTH_LONG).show();
	            }
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {}
			
			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {}
		});
		
		searchMap();
		
	}

	private void searchMap(){
		Intent intent = getIntent();
		// Without an intent or extras there is nothing to search for, so the activity closes.
		if(intent !=null){
			Bundle bundle = intent.getExtras();
			if(bundle !=null){
				String placeName = bundle.getString("PlaceName");
				String cityName = bundle.getString("CityName");
				mSearch.poiSearchInCity(cityName, placeName);
			}else{
				finish();
			}
		}else{
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		MyApplication app = (MyApplication)this.getApplication();
		// Stops the shared manager before the framework pause; onResume starts it again before the
		// framework resume.
		app.mmanger.stop();
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		MyApplication app = (MyApplication)this.getApplication();
		app.mmanger.start();
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

}
