/*
 * Shows one user's entries as a paged list, taking the user from the "UserInfo" extra. Each page
 * is fetched by WebService.GetMsg2UserList on a worker thread and handed back through a Handler
 * created on the main thread, which appends the rows to huibolist and refreshes the adapter. The
 * next page is requested by scrolling the footer into view or tapping its button, and a search
 * restarts at page one with the typed keywords. The isLoading flag makes a new fetch wait, for a
 * bounded time, while another is in flight. curPage holds the last page asked for and is stepped
 * back when a fetch brings nothing.
 */
package com.ralvebex.pointshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.UserHuiBoAdapter;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.CustomToast;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class UserHuiBoActivity extends TopTitleActivity {
Context curContext;
ListView listHuiBo;
UserHuiBoAdapter saHuiBo;
View listhuibo_footview;
/**
 * Rows shown by the adapter, one map of named fields per entry; the same list is passed to
 * Common.DelMsg2User when deleting.
 */
private ArrayList<HashMap<String,Object>> huibolist=new ArrayList<HashMap<String,Object>>();
/**
 * Position of the last visible row, updated on every scroll and compared with the adapter count to
 * detect the footer.
 */
Integer totalItems;
HashMap<String,Object> userinfo=null;
ImageButton btnTopSearch;
EditText edTopSearch;
Integer UserID;
String UserAlias;
/**
 * Last page number requested; 0 means none yet, so the first fetch asks for page 1.
 */
Integer curPage=0;
/**
 * Keywords of the last search; null until the search button is used, then reused for every later
 * page.
 */
String searchText=null;

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.user_huibo);
	curContext=UserHuiBoActivity.this;
	IniView();
	
}
private void IniView()
{
	// Without extras the screen stays empty: no title, listeners or load are set up.
	if(this.getIntent().getExtras()!=null)
	{
		userinfo=(HashMap<String, Object>) this.getIntent().getExtras().getSerializable("UserInfo");
		UserID=SysUtil.ObjToInt(userinfo.get("UserID"));
		UserAlias=SysUtil.ObjToStr(userinfo.get("UserAlias"));
		clicklistener=new ClickListener();
		
		// Compares the shown user with the logged-in one as trimmed strings to pick the title; the
		// right title button is hidden either way.
		if(UserID.toString().trim().equals(SysUtil.ObjToStr(Util.getLoginUser(curContext).get("UserID")).trim()))
		{
			initTitle("返回", "我的会博", "");
			this.setGone(R.id.btnRight);
		}
		else
		{
			initTitle("返回", UserAlias+"我的会博", "");
			this.setGone(R.id.btnRight);
		}
		
		
		edTopSearch=(EditText) findViewById(R.id.edTopSearch);
		btnTopSearch=(ImageButton) findViewById(R.id.btnTopSearch);
		btnTopSearch.setOnClickListener(clicklistener);
		
		listHuiBo=(ListView) findViewById(R.id.listHuiBo);
		listHuiBo.setOnCreateContextMenuListener(this);
		listhuibo_footview = View.inflate(curContext, R.layout.more_list_bottom, null);
		listHuiBo.addFooterView(listhuibo_footview, null, true);
		Button button=(Button)listhuibo_footview.findViewById(R.id.btnFootMore);
		button.setOnClickListener(clicklistener);
		listHuiBo.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A footer's position equals the adapter count, so this fires when scrolling stops
				// with the footer as the last visible row. Example: with 10 rows, first visible 5
				// and 6 visible gives 5+6-1 = 10, which loads the next page.
				if(scrollState == SCROLL_STATE_IDLE&&totalItems==saHuiBo.getCount()){
					 
		            //滚动到底部时加载下一页
					 GetHuiBo(false,searchText);
		         
		         }
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				 totalItems=firstVisibleItem+visibleItemCount-1;
				
			}
		});
		saHuiBo = new UserHuiBoAdapter(curContext,huibolist);
		listHuiBo.setAdapter(saHuiBo);
		listHuiBo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
	           public void onItemClick(AdapterView<?> parent, View view,   int position, long id) {
				 // the footer view has no entry in the list
				 if (position >= huibolist.size()) {
					 return;
				 }
				 Intent i = new Intent(UserHuiBoActivity.this,HuiBoShowActivity.class);
	        	  Bundle bundle = new Bundle();
	        	  // Passes the row position plus each field of the entry; CreateDate is
	        	  // reformatted by SysUtil.GetDateTime first.
	        	  bundle.putInt("HuiBoPos", position);
	        	  bundle.putInt("HuiBoID",SysUtil.ObjToInt(huibolist.get(position).get("ID")));
	        	  bundle.putString("Content", SysUtil.ObjToStr(huibolist.get(position).get("Content")));
	        	  bundle.putInt("Rating",SysUtil.ObjToInt(huibolist.get(position).get("Rating")));
	        	  bundle.putString("CreateDate", SysUtil.GetDateTime(SysUtil.ObjToStr(huibolist.get(position).get("CreateDate"))));
	        	  bundle.putInt("ReadCount", SysUtil.ObjToInt(huibolist.get(position).get("ReadCount")));
	        	  bundle.putInt("ReplyCount", SysUtil.ObjToInt(huibolist.get(position).get("ReplyCount")));
	        	  bundle.putInt("RefMsgID", SysUtil.ObjToInt(huibolist.get(position).get("RefMsgID")));
	        	  bundle.putString("Tags", SysUtil.ObjToStr(huibolist.get(position).get("Tags")));
	        	  bundle.putString("ClientType", SysUtil.ObjToStr(huibolist.get(position).get("ClientType")));
	        	  bundle.putInt("UserID",SysUtil.ObjToInt(huibolist.get(position).get("UserID")));
	        	  bundle.putInt("ToUserID",SysUtil.ObjToInt(huibolist.get(position).get("ToUserID")));
	        	  bundle.putString("UserName", SysUtil.ObjToStr(huibolist.get(position).get("UserName")));
	        	  bundle.putString("UserAlias", SysUtil.ObjToStr(huibolist.get(position).get("UserAlias")));
	        	  bundle.putString("ToUserName", SysUtil.ObjToStr(huibolist.get(position).get("ToUserName")));
	        	  bundle.putString("ToUserAlias", SysUtil.ObjToStr(huibolist.get(position).get("ToUserAlias")));
	        	  bundle.putString("Logo", SysUtil.ObjToStr(huibolist.get(position).get("Logo")));
	        	  bundle.putString("Attachments", SysUtil.ObjToStr(huibolist.get(position).get("Attachments")));
	        	  i.putExtras(bundle);
	        	  startActivity(i);
		           
		  		}
			});
		 // First page, unfiltered.
		 GetHuiBo(false,null);
	}
	
	
}
/**
 * Shows or hides the load-more footer; adding is skipped when a footer exists and removing when
 * none does, so repeated calls are harmless. Errors are only logged.
 */
private void addFooter(boolean isadd, ListView listView, View view) {

	if (true==isadd&&listView.getFooterViewsCount() == 0) {

		try {

			listView.addFooterView(view, null,true);

		} catch (Exception e) {
			Log.v("FOOTERVIEW", e.toString());

		}

	} else if (false==isadd&&listView.getFooterViewsCount() > 0) {

		try {

			listView.removeFooterView(view);

		} catch (Exception e) {

			Log.v("FOOTERVIEW", e.toString());

		}

	}

	}

/**
 * True while a fetch is in flight; set by the worker after waiting its turn and cleared in the
 * handler once the result is applied.
 */
volatile Boolean isLoading=false;//是否正在处理数据;
private void GetHuiBo(Boolean reLoad,String keywords)
{
	
	final CustomToast dlg=SysUtil.createProgressCustomToast("加载中...", curContext);
	// A reload starts over: the page is reset, the rows are dropped and the footer is put back,
	// since an earlier short page may have removed it.
	if(reLoad)
	{
		curPage=0;
		huibolist.clear();
		addFooter(true, listHuiBo, listhuibo_footview);
		saHuiBo.notifyDataSetChanged();
    }
	 curPage=curPage+1;
	 final int page=curPage;
	 // Created on the calling main thread, so handleMessage runs there and may touch the list and
	 // adapter. what 1 carries rows, 2 means no rows, anything else a failure.
	 final Handler h = new Handler(){
	     public void handleMessage(Message msg) {
	    	 ArrayList<HashMap<String, Object>> webretlist=(ArrayList<HashMap<String, Object>>) msg.obj;
	    	 try{
	    
	             if(msg.what==1)
	             {
	            	 
	            	 try{
	            		  // Clears again because rows from another load may have been appended
	            		  // while this one was in flight.
	            		  if(reLoad) huibolist.clear();
	            		 for(int i=0;i<webretlist.size();i++)
			        	  {
			        		  huibolist.add(webretlist.get(i));
			        	  }
	            	 }
	            	 catch(Exception e)
	            	 {
	            		 SysUtil.Log("TAG", e.toString());
	            	 }
	            	
	            	 // A page shorter than Common.PageSize is the last one, so the footer goes;
	            	 // with a page size of 10, a page of 7 rows ends paging.
	            	 if(webretlist.size()<Common.PageSize) addFooter(false, listHuiBo, listhuibo_footview);
	            	 saHuiBo.notifyDataSetChanged();
	             }
	             else if(msg.what==2)//没有数据
	             {
	            	 // Step back so the same page is asked for again next time instead of being
	            	 // skipped.
	            	 curPage=curPage-1;
	            	 addFooter(false, listHuiBo, listhuibo_footview);
	            	 
	             }
	             else
	             {
	            	 curPage=curPage-1;
	            	 Toast.makeText(curContext, "数据加载失败", Toast.LENGTH_SHORT).show();
	             }
	    	 }
	    	 catch(Exception e){}
	    	// Runs for every outcome, so the progress toast closes and the next fetch may proceed.
	    	dlg.cancel();
	    	isLoading=false;
	     }
	 };
	 
	
	
	new Thread() {
		public void run() {
			Integer waitTicks=0;
			// Polls every 100 ms while another fetch is in flight, for at most
			// Common.WebAccessTimeSpan polls, then claims the flag; after the limit it proceeds
			// even if the other fetch is still running.
			synchronized(UserHuiBoActivity.this)
			{
				for(;isLoading&&waitTicks<Common.WebAccessTimeSpan;)
				{
					waitTicks=waitTicks+1;
					try {
						sleep(100);
					
						
					} catch (InterruptedException e) {
					}
				}
				isLoading=true;
			}
			
			try
			{
				
			   // The page was taken when the load was asked for, and the rows go to this load's
			   // handler in its message, so an overlapping load changes neither.
			   ArrayList<HashMap<String, Object>> ret=WebService.GetMsg2UserList(curContext, UserID, 0, 0, page, Common.PageSize, null,keywords);
			  
			   // A null result is handled the same as an empty one.
			   if(ret!=null)
			   {
				   if(ret.size()==0)
				   {
					   h.sendEmptyMessage(2); 
				   }
				   else
				   {
					   h.obtainMessage(1, ret).sendToTarget(); 
				   }
			   }
			   else
			   {
				   h.sendEmptyMessage(2); 
			   }
		

			}
			catch(Exception e)
			{
				// Any exception from the call ends in the failure branch, which shows a toast.
				h.sendEmptyMessage(0);
				
			}
    
		}
	}.start();
}


//删除信息 ，转发
public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
	// Item ids 0 and 1 are matched in onContextItemSelected.
	menu.setHeaderTitle(R.string.huiboguanli);
	menu.add(0, 0, 0, R.string.shanchu);
	menu.add(0, 1, 0, R.string.fenxiang);
	}
public boolean onContextItemSelected(MenuItem item)
{
		AdapterView.AdapterContextMenuInfo menuinfo=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// the footer view has no entry in the list
		if (menuinfo.position >= huibolist.size()) {
			return false;
		}
		switch(item.getItemId())
		{
			case 0://删除
			int id=Integer.parseInt(huibolist.get(menuinfo.position).get("ID").toString());
			// Delete acts only on the logged-in user's own entries, compared as strings; otherwise
			// the choice does nothing. This local UserID shadows the field.
			String HuiBoUserID=huibolist.get(menuinfo.position).get("UserID").toString();
			String UserID=Util.getLoginUser(curContext).get("UserID").toString();
			 if(HuiBoUserID.equals(UserID))
			   {
				    // Receives the list, position and adapter so it can remove the row itself.
				    Common.DelMsg2User(curContext, id,huibolist,menuinfo.position,saHuiBo);
			   }
			break;
			//调用分享方法
			case 1:
				String content=huibolist.get(menuinfo.position).get("Content").toString();
				// Shares the entry's text through Common.SendSms.
				Common.SendSms(curContext,"",content);
			break;
		}
		
	// The superclass result is returned whichever item was chosen.
	return super.onContextItemSelected(item);
	
}
ClickListener clicklistener;
@Override
protected void onTopClick(View v) {
	 switch (v.getId()) {
	   
	    case R.id.btnLeft:           
	    	this.finish();
	     break;
	    
	 }
	
}
class ClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.btnFootMore:           
	    	 // Next page, keeping the current search keywords if any.
	    	 GetHuiBo(false,searchText);
	     break;
	    case R.id.btnTopSearch:           
	         
	    	 // Search restarts from page 1, filtered by the typed text, which later pages keep.
	    	 searchText=edTopSearch.getText().toString();
	    	 GetHuiBo(true,searchText);
	     break;
	 }
	}

   }
//直接滑动相关内容,
private void SearchList(String key)
{
	// Moves the list to the first entry whose Content contains key; a blank key or no match leaves
	// the position unchanged.
	if(!(key.trim().equals("")))
	{
	    for(int i=0;i<huibolist.size();i++)
	    {
	    	String s=SysUtil.ObjToStr(huibolist.get(i).get("Content"));
	    	if(s.indexOf(key)>=0)
	    	{
	    		listHuiBo.setSelection(i);
	    		break;
	    	}
	    }
	}
	
}

}
