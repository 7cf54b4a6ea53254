/*
 * Lists an exhibition's schedule page by page. IniView reads ExpoID, ExpoName and ShareContent
 * from the extras, sets the title, adds a "more" footer, a scroll listener and the adapter over
 * richenglist, then loads the first page. GetRiCheng advances curPage, fetches that page on a
 * worker thread and posts the rows to a main-thread handler, which appends them and removes the
 * footer once a page comes back short or empty. isLoading plus a synchronized wait keep fetches
 * from overlapping, and curPage is stepped back when a page is empty or fails. ExpoName is static,
 * so every instance shares it.
 */
package com.ralvebex.pointshow.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.ZhanHuiRiChengAdapter;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.CustomToast;
import com.ralvebex.pointshow.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ZhanHuiRiChengActivity  extends TopTitleActivity{
	
	Button btnDuiHua,btnFenXiang;
	ClickListener clicklistener;
	
	TextView textheader;
	
	ZhanHuiRiChengAdapter saRiCheng;
	Context curContext;
	
	/**
	 * totalItems holds the list position of the last visible row, footer included. With 10 rows
	 * the footer sits at position 10; first visible 5 plus 6 visible minus 1 gives 10, which
	 * equals getCount(), so the next page loads.
	 */
	Integer ExpoID,totalItems;
	public static String ExpoName;
	
	ListView listRiCheng;	
	private ArrayList<HashMap<String,Object>> richenglist = new ArrayList<HashMap<String,Object>>();
	
	View listricheng_footview;
	
	String ShareContent = "";
	Integer curPage = 0;
	
	/**
	 * Set true by the worker before fetching and false by the handler on the main thread; volatile
	 * so a waiting worker sees the change.
	 */
	volatile Boolean isLoading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhanhui_richeng);
		curContext = ZhanHuiRiChengActivity.this;
		
		textheader = (TextView)this.findViewById(R.id.textheader);
		
		IniView();
	
		
	}
	private void IniView(){
		// Without extras nothing is set up and no load starts.
		if(getIntent().getExtras() != null){
			ExpoID = getIntent().getExtras().getInt("ExpoID");
			ExpoName = getIntent().getExtras().getString("ExpoName");
			ShareContent = getIntent().getExtras().getString("ShareContent");
			clicklistener = new ClickListener();
			
			initTitle("返回", ExpoName, "");
			setGone(R.id.btnRight);
			
			btnDuiHua=(Button)this.findViewById(R.id.btnDuiHua);
			btnDuiHua.setOnClickListener(clicklistener);
			
			btnFenXiang=(Button)this.findViewById(R.id.btnFenXiang);
			btnFenXiang.setOnClickListener(clicklistener);
			listRiCheng=(ListView)this.findViewById(R.id.listRiCheng);	
			listricheng_footview=View.inflate(curContext, R.layout.more_list_bottom, null);
			listRiCheng.addFooterView(listricheng_footview, null, true);
			Button btnFootMore = (Button)listricheng_footview.findViewById(R.id.btnFootMore);
			btnFootMore.setOnClickListener(clicklistener);
			listRiCheng.setOnScrollListener(new AbsListView.OnScrollListener()
	        {
	             @Override
	             public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	             {
	                 totalItems = firstVisibleItem + visibleItemCount - 1;
	             }

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Load the next page once scrolling stops at the end of the list
					if ((scrollState==SCROLL_STATE_IDLE) && (totalItems==saRiCheng.getCount()))
	                 {
						 GetRiCheng(false);
	                 }										
				}
	         });
	        saRiCheng=new  ZhanHuiRiChengAdapter(curContext,richenglist);
			listRiCheng.setAdapter(saRiCheng);
			listRiCheng.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override 
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
				}
			});
			GetRiCheng(false);//开始异步获取日程列表数据 
			}
		}
	/**
	 * Adds the footer only when none is present and removes it only when one is; any error is
	 * logged.
	 */
	private void addFooter(boolean add,ListView listview,View listfootview) {
		if (add&& listview.getFooterViewsCount() == 0) {
			try{
				listview.addFooterView(listfootview, null, true);
				}
			catch (Exception e) {
				Log.v("FOOTERVIEW", e.toString());
			}
		} else if (!add && listview.getFooterViewsCount() > 0) {
			try{
			listview.removeFooterView(listfootview);
			}catch (Exception e) {
				Log.v("FOOTERVIEW", e.toString());
			}
		}
	}
	/**
	 * With reLoad the page resets to 0 and the rows are cleared. The page number is then advanced
	 * and captured before the thread starts, e.g. curPage 2 becomes 3 and page 3 is requested.
	 */
	private void GetRiCheng(final Boolean reLoad){
		final CustomToast dlg = SysUtil.createProgressCustomToast("加载中...", curContext);		
		if(reLoad){
			curPage = 0;
			richenglist.clear();
			saRiCheng.notifyDataSetChanged();
		}
		curPage++;
		final int page = curPage;
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ArrayList<HashMap<String,Object>> webretlist = (ArrayList<HashMap<String,Object>>) msg.obj;
				try{
					if(msg.what == 1){
						try{
						if(reLoad)
							richenglist.clear();
						for (int i = 0; i <webretlist.size(); i++)
							richenglist.add(webretlist.get(i));
						}catch (Exception e) {}
						
						// A page shorter than Common.PageSize is the last one, so the "more"
						// footer goes; e.g. with a page size of 10, 7 rows end paging.
						if(webretlist.size() < Common.PageSize){
							addFooter(false, listRiCheng,listricheng_footview);
						}
						
						textheader.setVisibility(View.GONE);
						saRiCheng.notifyDataSetChanged();
					}
					else if(msg.what == 2){
						// Empty or null result: the increment is undone and the footer removed. If
						// no page has loaded at all, the header text is shown.
						curPage--;
						addFooter(false, listRiCheng,listricheng_footview);
						if(curPage == 0){
							textheader.setVisibility(View.VISIBLE);
						}
					}
					else {
						// A failed fetch undoes the increment but keeps the footer, so the "more"
						// button can retry the same page.
						curPage--;
						Toast.makeText(curContext, "数据加载失败", Toast.LENGTH_SHORT).show();
					}
				}catch (Exception ex){}
				
				// Runs for every outcome, closing the toast and releasing isLoading so a waiting
				// worker can go on.
				dlg.cancel();
				isLoading = false;
			}
		};
		Thread thread = new Thread() {

			@Override
			public void run() {
				Integer waitCount = 0;
				
				// Wait (in 100 ms steps) for a running load to finish
				synchronized (ZhanHuiRiChengActivity.this) {
					// Holding the activity lock makes the check-and-set of isLoading one step
					// across workers. After Common.WebAccessTimeSpan steps the flag is taken
					// anyway; a value of 50 caps the wait at about 5 s.
					while(isLoading && waitCount < Common.WebAccessTimeSpan){
						waitCount++;
						try{
							sleep(100);
						}catch (InterruptedException ex){}
					}
					isLoading = true;
				}
				
				try{

					// The page was taken when the load was asked for, and the rows go to this
					// load's handler in its message, so an overlapping load changes neither.
					ArrayList<HashMap<String,Object>> ret = WebService.GetVExpoActivity(curContext,ExpoID,page,Common.PageSize);
					// A null or empty result both become message 2, and an exception becomes
					// message 0, so the handler always runs and resets isLoading.
					if(ret != null){
						if(ret.size() == 0)
							handler.sendEmptyMessage(2);
						else
						handler.obtainMessage(1, ret).sendToTarget();
					}
					else handler.sendEmptyMessage(2);
				}catch (Exception ex){
					handler.sendEmptyMessage(0);
				}
				
			};
		};
		thread.start();
	}
	

	@Override
	protected void onTopClick(View v) 
	{
		switch(v.getId())
		{ 
		case R.id.btnLeft:
			finish();
			break;
		}
	}
	
	class ClickListener implements View.OnClickListener
	  {
		 @Override
		 public void onClick(View v) {
		 
		 switch(v.getId())
		   {
		     case R.id.btnFenXiang:
		    	  // Shares only the text received from the details screen, with no image.
		    	  Common.ShareDialog(curContext, ShareContent,"",null);
		     break;
		     case R.id.btnFootMore:
		    	 GetRiCheng(false);
		     break;
		     case R.id.btnDuiHua:
		    	 
		    	 Common.SendMsg2Expo(ZhanHuiRiChengActivity.this, ExpoID,ExpoName);
			 	  break;
			}
		}
	}

}
