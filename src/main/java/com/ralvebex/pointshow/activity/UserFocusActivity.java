/*
 * Shows a user's focus list in a paged ListView, fetching each page on a worker thread and handing
 * the rows to a main-thread Handler that appends them to focuslist, the list behind the adapter.
 * curPage is advanced before each request and moved back when a page comes back empty or fails.
 * isLoading makes a new request wait for the one still running, up to a time limit. Row taps, the
 * context menu and the search box all read the same focuslist. GetFocus(true) starts over from
 * page 1 and restores the footer, while GetFocus(false) asks for the next page.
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
import com.ralvebex.pointshow.adapter.UserFocusAdapter;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.CustomToast;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class UserFocusActivity extends TopTitleActivity {

	HashMap<String,Object> userinfo;
	
	Integer UserID;
	String UserAlias;
	UserFocusAdapter saFocus;
	ListView listFocus;
	View listfocus_footview;
	private ArrayList<HashMap<String,Object>> focuslist=new ArrayList<HashMap<String,Object>>();
	
	Context curContext;
	/**
	 * Position of the last visible row, set in onScroll; the footer sits at the position just past
	 * the data rows.
	 */
	Integer totalItems;
	/**
	 * Last page number requested; 0 means nothing has been requested yet.
	 */
	Integer curPage=0;
	EditText edTopSearch;
	ImageButton btnTopSearch;
	
	ClickListener clicklistener;
	/**
	 * Set to true by a worker thread once it claims the load, and set back to false by the handler
	 * after the result is applied.
	 */
	volatile Boolean isLoading= false;
	
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.user_focus);
		curContext=UserFocusActivity.this;
		IniView();
	}
	
	private void IniView(){
		if(getIntent().getExtras()!=null){
			// The extras must hold a UserInfo map with UserID and UserAlias; without extras the
			// screen is left unset.
			userinfo = (HashMap<String, Object>) getIntent().getExtras().getSerializable("UserInfo");
			UserID=SysUtil.ObjToInt(userinfo.get("UserID"));
			UserAlias=SysUtil.ObjToStr(userinfo.get("UserAlias"));
			clicklistener=new ClickListener();
			// The IDs are compared as trimmed strings, so the own-list title is used only when the
			// shown user is the logged-in one.
			if(UserID.toString().trim().equals(SysUtil.ObjToStr(Util.getLoginUser(curContext).get("UserID")).trim())){
				initTitle("返回", "我的关注", "刷新");
			}else{
				initTitle("返回", UserAlias+"我的关注", "刷新");
			}
			listFocus=(ListView) findViewById(R.id.listFocus);
			listFocus.setOnCreateContextMenuListener(this);
			listfocus_footview=View.inflate(curContext, R.layout.more_list_bottom, null);
			// The footer is added before setAdapter, which older Android versions require.
			listFocus.addFooterView(listfocus_footview,null,true);
			Button btnFootMore=(Button)listfocus_footview.findViewById(R.id.btnFootMore);
			btnFootMore.setOnClickListener(clicklistener);
			listFocus.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// load the next page once scrolling stops at the last item
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
							&& totalItems==saFocus.getCount()) {
						GetFocus(false);
				    }
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount ,int totalItemCount) {
					// Example: with first visible row 12 and 9 rows visible, this gives 20; with
					// 20 rows in the adapter that means the footer is on screen, and the idle
					// check loads the next page.
					totalItems = firstVisibleItem + visibleItemCount - 1;
				}
			});
			saFocus=new UserFocusAdapter(curContext,focuslist);
			listFocus.setAdapter(saFocus);
			listFocus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// the footer view has no entry in the list
					if(position>=focuslist.size()){
						return;
					}
					String dType=SysUtil.ObjToStr(focuslist.get(position).get("FocusType")).trim();
					// Which detail screen opens depends on FocusType; any type not listed does
					// nothing.
					if(dType.equals("Msg2User") || dType.equals("Msg2Expo")||
						dType.equals("Msg2Company") || dType.equals("Msg2Place")){
						// message entries open nothing
					}else if(dType.equals("VExpo") || dType.equals("Expo") || dType.equals("UserExpo")){
						Common.ShowExpoInfo(curContext, SysUtil.ObjToInt(focuslist.get(position).get("DestID")));
					}else if(dType.equals("Company") || dType.equals("UserCompany")){
						Common.ShowCompanyInfo(curContext, SysUtil.ObjToInt(focuslist.get(position).get("DestID")));
					}else if(dType.equals("UserFans")){
						Common.ShowUserInfo(curContext, SysUtil.ObjToInt(focuslist.get(position).get("DestID")));
					}
				}
			});
			edTopSearch=(EditText)findViewById(R.id.edTopSearch);
			btnTopSearch=(ImageButton)findViewById(R.id.btnTopSearch);
			btnTopSearch.setOnClickListener(clicklistener);
			GetFocus(false);
		}
	}

	/**
	 * Adds the footer only when none is present and removes it only when one is, so repeated calls
	 * with the same flag change nothing.
	 */
	private void addFooter(boolean blnFlag,ListView list,View footview){
		if(blnFlag==true && list.getFooterViewsCount()==0){
			try{list.addFooterView(footview,null,true);}
			catch(Exception e){
				Log.v("FOOTERVIEW",e.toString());
			}
		}else if(blnFlag==false && list.getFooterViewsCount()>0){
			try{list.removeFooterView(footview);}
			catch(Exception e){
				Log.v("FOOTERVIEW",e.toString());
			}
		}
	}
	
	private void GetFocus(final Boolean reLoad){
		final CustomToast dlg=SysUtil.createProgressCustomToast("加载中...",curContext);
		if(reLoad){
			curPage=0;
			focuslist.clear();
			addFooter(true,listFocus,listfocus_footview);
			saFocus.notifyDataSetChanged();
		}
		// The page is copied into a final local so the worker asks for the page chosen now, even
		// if curPage changes before the request runs.
		curPage=curPage+1;
		final int page=curPage;
		// The Handler is created on the calling UI thread, so handleMessage touches focuslist and
		// the adapter there; what=1 carries rows, what=2 means nothing came back, and any other
		// value means an error.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				ArrayList<HashMap<String,Object>> webretlist=(ArrayList<HashMap<String,Object>>) message.obj;
				try{
					if (message.what == 1) {
						try{
							// Clearing again on arrival drops rows that an overlapping earlier
							// load appended after the reset.
							if(reLoad){
								focuslist.clear();
							}
							for(int i=0;i<webretlist.size();i++){
								focuslist.add(webretlist.get(i));
							}
						}catch(Exception e){}
						// A short page ends the list; for example, with PageSize 20 and 13 rows
						// returned, the footer is removed.
						if(webretlist.size()<Common.PageSize){
							addFooter(false,listFocus,listfocus_footview);
						}
						saFocus.notifyDataSetChanged();
					}else if (message.what == 2){
						// Moving curPage back means the next request asks for the same page again;
						// for example, an empty page 3 sets curPage back to 2.
						curPage=curPage-1;
						addFooter(false,listFocus,listfocus_footview);
						saFocus.notifyDataSetChanged();
					}
					else {
						curPage=curPage-1;
						Toast.makeText(curContext, "数据加载失败", Toast.LENGTH_SHORT).show();
	            	}
				}catch(Exception err){}
            	// Reached on every branch, including a caught exception, so the progress toast
            	// always closes and the next load is not kept waiting.
            	dlg.cancel();
	    		isLoading=false;
			}
		};
		Thread thread = new Thread() {
			@Override
   		 	public void run() {
				// wait for a running load to finish, up to the access time span
				Integer waitTicks=0;
				// The lock is held while sleeping, so other workers queue on the monitor; after
				// WebAccessTimeSpan ticks of 100 ms this thread claims the load even if isLoading
				// is still true.
				synchronized(UserFocusActivity.this){
					while(isLoading && waitTicks< Common.WebAccessTimeSpan){
						waitTicks=waitTicks+1;
						try {
							sleep(100);
						} catch (InterruptedException e) {
						}
					}
					isLoading=true;
				}
	       		try{
	       			// The page was taken when the load was asked for, and the rows go to this
	       			// load's handler in its message, so an overlapping load changes neither.
	       			ArrayList<HashMap<String,Object>> ret=WebService.GetVUserFocus(curContext, UserID, page, Common.PageSize);
	       			// A null result and an empty result both go to the what=2 path.
	       			if(ret!=null)
	       			{
	       				if(ret.size()==0){
	       					handler.sendEmptyMessage(2);
	       				}else{
	       					handler.obtainMessage(1, ret).sendToTarget();
	       				}
	       			}else{
	       				handler.sendEmptyMessage(2);
	       			}
	       		}
	       		catch(Exception e){
	       			// Any exception from the fetch goes to the error branch, which shows a toast
	       			// and moves curPage back.
	       			handler.sendEmptyMessage(0);
	       		}
		     }
		};
		thread.start();
	}
	
	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;
			case R.id.btnRight:
				// Reloads from the first page and clears the rows already shown.
				GetFocus(true);
				break;
		}
	}
	
	/**
	 * Selects the first row whose DestName contains the text, using a case-sensitive indexOf;
	 * blank input or no match leaves the list as it is.
	 */
	private void SearchList(String strValue){
		if(!strValue.trim().equals("")){
			for(int i=0;i<focuslist.size();i++){
				String txt= SysUtil.ObjToStr(focuslist.get(i).get("DestName"));
				if(txt.indexOf(strValue) >=0){
					listFocus.setSelection(i);
					return;
				}
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("关注");
		// The item IDs given here are the ones onContextItemSelected switches on.
		menu.add(0, 0, 0, getResources().getString(R.string.shoucang));
		menu.add(0, 2, 0, "取消关注");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean finalAction=false;
		AdapterView.AdapterContextMenuInfo menuinfo=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// the footer view has no entry in the list
		if(menuinfo.position>=focuslist.size()){
			return false;
		}
		String dType=SysUtil.ObjToStr(focuslist.get(menuinfo.position).get("FocusType"));
		try{
			switch (item.getItemId()) {
				case 0:
					if(dType.equals("Msg2User") || dType.equals("Msg2Expo")||
							dType.equals("Msg2Company") || dType.equals("Msg2Place")){
						// The favourite kind follows FocusType; only message types pass dType
						// along, and UserFans adds nothing but the selection is still reported as
						// handled.
						Common.AddUserFav(curContext,SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")),
								SysUtil.ObjToInt(focuslist.get(menuinfo.position).get("DestID")),"UserFavMsg",dType);
					}else if(dType.equals("VExpo") || dType.equals("Expo") || dType.equals("UserExpo")){
						Common.AddUserFav(curContext,SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")),
								SysUtil.ObjToInt(focuslist.get(menuinfo.position).get("DestID")),"UserFavExpo","");
					}else if(dType.equals("Company") || dType.equals("UserCompany")){
						Common.AddUserFav(curContext,SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")),
								SysUtil.ObjToInt(focuslist.get(menuinfo.position).get("DestID")),"UserFavCompany","");
					}else if(dType.equals("UserFans")){
						
					}
					finalAction=true;
					break;
				case 1:
					finalAction=true;
					break;
				case 2:
					// Removal is keyed by the row's ID field, not DestID; the list, position and
					// adapter are passed so the call can update them.
					Common.DelUserFocus(curContext, SysUtil.ObjToInt(focuslist.get(menuinfo.position).get("ID")), dType, focuslist, menuinfo.position, saFocus);
					finalAction=true;
					break;
				default:
					finalAction=super.onContextItemSelected(item);
			}
		}catch(Exception e){}
		return finalAction;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SysUtil.Log("Activity Return", "Restore Success!");
		switch(requestCode){
			// When request 79 returns RESULT_OK, this activity passes RESULT_OK to its own caller
			// and closes.
			case 79:{
				if (resultCode==RESULT_OK) {
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}
		
	/**
	 * One instance handles both the footer's more button and the top search button, switching on
	 * the view ID.
	 */
	class ClickListener implements View.OnClickListener {


		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.btnFootMore:
					GetFocus(false);
					break;
				case R.id.btnTopSearch:
					SearchList(edTopSearch.getText().toString());
					break;
			}
		}
	}
}
