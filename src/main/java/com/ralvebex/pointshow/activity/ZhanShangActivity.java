/*
 * Shows a paged, searchable list of one expo's exhibitors of one type, and opens a detail screen
 * for a tapped row. GetZhanShang loads one page on a worker thread and hands the rows to a Handler
 * on the main thread. That handler appends them to zhanshanglist, which the adapter reads, and
 * adjusts curPage and the "more" footer. The isLoading flag is set by the worker and cleared by
 * the handler, so a new load waits, for a bounded time, until the previous one finishes. Tapping a
 * row first fetches its buy and sell words in the background and then hands the row to
 * ZhanShangShowActivity; a long press offers follow, favourite and comment actions.
 */
package com.ralvebex.pointshow.activity;

import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.ZhanShangAdapter;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.CustomToast;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ZhanShangActivity extends StatActivity{

	Context curContext;
	ListView listZhanShang;
	View listzhanshang_footview;
	ZhanShangAdapter saZhanShangItems;
	TextView textheader;
	
	
	EditText edTopSearch; 
	ImageButton btnTopSearch;
	ArrayList<HashMap<String, Object>> zhanshanglist=new ArrayList<HashMap<String, Object>>();   
  
 
	/**
	 * Holds the index of the last visible row, footer included, as updated by onScroll; it stays
	 * null until the first scroll callback.
	 */
	Integer totalItems;
	Integer ZhanShang_Type,ExpoID; 
	/**
	 * The number of the last page asked for; it goes up before each load and goes back down when a
	 * load returns nothing or fails.
	 */
	Integer curPage=0;
	String searchKeys="";
	ClickListener clicklistener;
	
	/**
	 * True from the moment a load's worker claims its turn until that load's handler has run.
	 */
	volatile Boolean isLoading=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhanshang_list);
		curContext=this;
        textheader=(TextView)findViewById(R.id.textheader);
		IniView();

	}
	 
	private void IniView()
	{
		if(this.getIntent().getExtras()!=null)
		{
			ZhanShang_Type=this.getIntent().getExtras().getInt("ShowType");
			ExpoID=this.getIntent().getExtras().getInt("ExpoID");
		}
        clicklistener = new ClickListener();
        
        listZhanShang=(ListView)findViewById(R.id.listCanZhanShang);
        // Long presses on rows build their menu in this activity's onCreateContextMenu.
        listZhanShang.setOnCreateContextMenuListener(this);
    	
         //listview的footer
        listzhanshang_footview=View.inflate(this.curContext,R.layout.more_list_bottom, null);
		// The footer is attached before setAdapter, so the ListView wraps the adapter to support
		// footers, and addFooter can later remove the footer and add it back.
		listZhanShang.addFooterView(listzhanshang_footview, null, true);
		listzhanshang_footview.findViewById(R.id.btnFootMore).setOnClickListener(clicklistener);
	    
		// 滚动到列表末尾并停止时加载下一页
		listZhanShang.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The footer sits at index getCount() of the adapter, so equality below means the
				// footer is on screen.
				totalItems = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// For example, with 20 rows the footer is row 20; once it shows and scrolling
				// stops, 20 equals getCount() and the next page is requested. After the footer is
				// removed the last index can only reach 19, so automatic loading stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& totalItems == saZhanShangItems.getCount()) {
					GetZhanShang(false);
				}
			}
		});
		
		edTopSearch=(EditText)findViewById(R.id.edTopSearch);
		btnTopSearch=(ImageButton)findViewById(R.id.btnTopSearch);
		btnTopSearch.setOnClickListener(clicklistener);
		
        // The adapter reads zhanshanglist directly, so every change to the list is followed by
        // notifyDataSetChanged on the main thread.
        saZhanShangItems=new ZhanShangAdapter(curContext, zhanshanglist, ZhanShang_Type);
        listZhanShang.setAdapter(saZhanShangItems);
        listZhanShang.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id)
			{  
				// the footer view has no entry in the list
				if (position >= zhanshanglist.size()) {
					return;
				}
				ShowCompanyInfo(position); 
			}
		 });
	    
		this.GetZhanShang(false);
	}  
	
	private void addFooter(boolean bAdd, ListView lv, View footview)
	{
		// Checks the ListView's own footer count, so repeated calls change nothing: it adds only
		// when no footer is attached and removes only when one is.
		if(bAdd && lv.getFooterViewsCount() == 0)
		{
			try{
			lv.addFooterView(footview,null,true); 
			}catch(Exception e)
			{Log.v("FOOTERVIEW", e.toString());}
		}
		else if(!bAdd && lv.getFooterViewsCount() > 0)
		{
			try{
			lv.removeFooterView(footview);
			}catch(Exception e)
			{Log.v("FOOTERVIEW", e.toString());}
		}
	}
	
    /**
     * Copies row companyPos into the extras for the detail screen. BuyWords and SaleWords are the ones
     * ShowCompanyInfo has just fetched.
     */
    private void LoadCompanyInfo(Integer companyPos)
    {
    	//点公司,显示公司详细信息
		Intent intent=new Intent(this, ZhanShangShowActivity.class);
	    Bundle bundle=new Bundle(); 
	    bundle.putInt("PartnerRoleID", ZhanShang_Type);
	    bundle.putInt("ZhanShangID",SysUtil.ObjToInt(zhanshanglist.get(companyPos).get("PartnerID")));		
	    bundle.putString("ZhanShangName", SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("CompanyName")));
	    bundle.putString("Booth", SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("Booth")));
	    bundle.putString("Map", SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("Map")));
	    bundle.putString("CompanyAlias", SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("CompanyAlias")));	    
	    bundle.putString("MobileNo", SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("MobileNo")));
	    bundle.putString("OfficeNo", SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("OfficeNo")));	    
	    bundle.putString("Email", SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("Email")));
	    bundle.putString("WebSite", SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("WebSite")));	 
	    bundle.putString("Logo", SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("Logo")));
	    
	    bundle.putInt("Rating", SysUtil.ObjToInt(zhanshanglist.get(companyPos).get("Rating")));
	    bundle.putString("CityName", SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("CityName")));
	    bundle.putString("Tags", SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("Tags")));	   
	    bundle.putString("Promotion", SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("Promotion")));	
  	    bundle.putString("BeginDate", SysUtil.GetDate(SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("BeginDate"))));
	    bundle.putString("EndDate", SysUtil.GetDate(SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("EndDate"))));	
	    bundle.putString("Address", SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("Address")));	    
	    bundle.putString("ScaleName", SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("ScaleName")));	
	    bundle.putString("CompanyTypeName", SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("CompanyTypeName")));  
	    
	    // These two values go through ObjToInt first, so the extra carries their integer form as
	    // text.
	    bundle.putString("RegisteredCapital", SysUtil.ObjToStr(SysUtil.ObjToInt((zhanshanglist.get(companyPos).get("RegisteredCapital")))));  
	    bundle.putString("SalesAmount",SysUtil.ObjToStr(SysUtil.ObjToInt(zhanshanglist.get(companyPos).get("SalesAmount"))));  

	    bundle.putString("BuyWords", SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("BuyWords")));   
	    bundle.putString("SaleWords",SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("SaleWords")));     
	    
    	intent.putExtras(bundle);
    	startActivity(intent);
    }
    private void GetZhanShang(Boolean reLoad )
    {
    	// Must be called on the main thread, because the Handler below binds to the calling
    	// thread's looper and changes the adapter there.
    	final CustomToast dlg= SysUtil.createProgressCustomToast("加载中...",curContext);
        // A reload starts over at page 0, empties the list at once and brings the footer back, so
        // a new search can page again.
        if(reLoad)
        {
         curPage=0;
         this.zhanshanglist.clear();
         addFooter(true, listZhanShang, listzhanshang_footview);
         saZhanShangItems.notifyDataSetChanged(); 
        }
        curPage=curPage+1;   
        // For example, on the first call curPage goes from 0 to 1 and page 1 is requested; a
        // reload after paging resets to 0 and again asks for page 1.
        final int page = curPage;
		final Handler handler = new Handler(){ 
			@SuppressWarnings({ "static-access" })
			public void handleMessage(Message msg)  { 
				  // msg.obj holds rows only for code 1; for codes 2 and 0 it is null and is not
				  // read.
				  ArrayList<HashMap<String, Object>> webretlist = (ArrayList<HashMap<String, Object>>) msg.obj;
				  try{
				   if(msg.what==1) {  
					   try
					   {
						   // A reload clears the list again here, dropping any rows that another
						   // load appended after this one was requested.
						   if(reLoad)
							   zhanshanglist.clear();
						for(int i=0;i<webretlist.size(); i++)
						{
							zhanshanglist.add(webretlist.get(i));	 
						}
					   }catch(Exception err)
					   {
						   
					   }
					   // A short page is taken as the last one. For example, with a page size of
					   // 20, a page of 7 rows removes the footer, which ends both button and
					   // scroll loading.
					   if(webretlist.size()<Common.PageSize)
					   {
				           addFooter(false,listZhanShang, listzhanshang_footview);
					   }
						textheader.setVisibility(View.GONE);
					   saZhanShangItems.notifyDataSetChanged(); 
					 }
					 else if(msg.what==2){ 
			           // Code 2 means no rows came back, either an empty or a null result: the
			           // page number is given back and the footer removed. If that leaves curPage
			           // at 0, the first page was empty and textheader is shown.
			           curPage=curPage-1;
					   addFooter(false,listZhanShang, listzhanshang_footview);
					   if(curPage==0)
						   textheader.setVisibility(View.VISIBLE);	
					   saZhanShangItems.notifyDataSetChanged();  
					   }  
					 else {  
						 // Code 0 means the web call threw: the page number is given back, but the
						 // footer stays, so its more button remains for another try.
						 curPage=curPage-1;
						 Toast.makeText(curContext, "数据加载失败", Toast.LENGTH_SHORT).show();  
						  }
				    }
				 catch(Exception err){}
				    // Runs after every outcome, even if handling threw, so the next waiting load
				    // can go ahead.
				    dlg.cancel();
				    isLoading=false;
				 }
			 };	 
		 Thread thread=new Thread() { 
			 public void run() {  
				 Integer waitTicks=0;
				 // Loads take turns: a worker holds the activity's monitor while it waits in 100
				 // ms steps for isLoading to clear, so other workers queue on the monitor. After
				 // Common.WebAccessTimeSpan steps it goes ahead anyway; for example, 30 steps
				 // would be about 3 seconds.
				 synchronized (ZhanShangActivity.this) {
					 while(isLoading)
					 {
						 if(waitTicks<Common.WebAccessTimeSpan)
						 {
							 waitTicks++;
						 }
						 else
						 {
							 break;
						 }
						 try {
							    sleep(100);
							} catch (InterruptedException e) {
							}
					 }
				     // Set while still holding the monitor, so the next worker to enter already
				     // sees it.
				     isLoading=true; 
				 }
			     // searchKeys is read when this worker runs, not when the load was requested.
			     try{
			     // The page was taken when the load was asked for, and the rows go to this
			     // load's handler in its message, so an overlapping load changes neither.
			     ArrayList<HashMap<String, Object>> ret=WebService.GetZhanShangList(curContext,ExpoID,ZhanShang_Type, searchKeys, page,Common.PageSize);
				
			     // A null result and an empty result both send code 2; only a non-empty list sends
			     // code 1 with the rows.
			     if(ret!=null)
			     {
			    	if(ret.size()==0)
			    	{ 
			    		handler.sendEmptyMessage(2);
			    	}
			    	else
			    	{
			        	handler.obtainMessage(1, ret).sendToTarget();
			    	}
			     }
			     else
			     {
			    	 handler.sendEmptyMessage(2);
			     }
			     }catch(Exception err)
				 {  
				  // Any exception sends code 0, so the handler still steps curPage back and clears
				  // isLoading.
				  handler.sendEmptyMessage(0);
				 }
			 }
		 };
		 thread.start();
    }
    
    class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
              switch (view.getId()) {	                  
                // The footer's more button asks for the next page of the current search.
                case R.id.btnFootMore: 
                	GetZhanShang(false);
                  break;    
                case R.id.btnTopSearch:
              	  SearchList(edTopSearch.getText().toString());
              	  break;
              }
		}
	}
    private void SearchList(String key)
	 {
		 // The key is kept for every later page load, and the list reloads from page 1.
		 searchKeys=key;
		 GetZhanShang(true);
	 }
    
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {

    	super.onCreateContextMenu(menu, v, menuInfo);   	
    	menu.setHeaderTitle(R.string.zhanshang);
    	// Only ids 0, 1 and 3 are added, and onContextItemSelected maps them to follow, favourite
    	// and comment.
    	menu.add(0,0,0,R.string.guanzhu);//菜单项Id=0  
        menu.add(0,1,0,R.string.shoucang);//菜单项Id=1
        menu.add(0,3,0,R.string.pinglun);//菜单项Id=3 
    }
    @Override  
    public boolean onContextItemSelected(MenuItem item) 
    {  
        // menuinfo.position indexes zhanshanglist. A long press on the footer gives a position
        // past the end, so the lookup throws and the catch returns false; any other failure, such
        // as missing login data, also returns false.
        AdapterView.AdapterContextMenuInfo menuinfo=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();    
        try
        {
        switch(item.getItemId()){          	   
        case 0:
        	         //关注
        	Common.AddUserFocus(curContext, SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")), SysUtil.ObjToInt(zhanshanglist.get(menuinfo.position).get("PartnerID")), "UserCompany");
            return true; 
        case 1:
        	Common.AddUserFav(curContext, SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")), SysUtil.ObjToInt(zhanshanglist.get(menuinfo.position).get("PartnerID")), "UserFavCompany","");
            return true;  
        // Cases 2 and 4 have no menu item and do nothing.
        case 2:  
        	return true;
        case 3:  
        	Common.SendMsg2Company(curContext,SysUtil.ObjToInt(zhanshanglist.get(menuinfo.position).get("PartnerID")),SysUtil.ObjToStr(zhanshanglist.get(menuinfo.position).get("CompanyName")));
            return true;
        case 4:  
        	return true;
        default:  
            return super.onContextItemSelected(item);  
        }  
        }
        catch(Exception err)
        {return false;}
    }
  
	/**
	 * Opens the detail screen for a row after fetching its product words. The worker always sends
	 * one message, even when the fetch fails, so the dialog is dismissed and LoadCompanyInfo runs
	 * either way; without product data the row keeps whatever BuyWords and SaleWords it already
	 * had.
	 */
	private void ShowCompanyInfo(final Integer companyPos)
    {
    	 final Dialog dlg= SysUtil.progressDialog(curContext, "","正在载入...");
    	  
	  	 dlg.show();	
 	  
		 final Handler handler = new Handler(){ 
				public void handleMessage(Message msg) {
							dlg.dismiss();
							saZhanShangItems.notifyDataSetChanged(); 

						    LoadCompanyInfo(companyPos);
							
					}
				 };
				 
			 Thread thread=new Thread() { 
				 public void run() {  
					try {
					 	ArrayList<HashMap<String, Object>> retproduct=WebService.GetZhanShangProduct(curContext,SysUtil.ObjToInt(zhanshanglist.get(companyPos).get("PartnerID")));
						if(retproduct!=null)
						{
							if(retproduct!=null && retproduct.size()>0)
							{
 								// Only the first product row is used, and its words are written
 								// into the row's own map, which LoadCompanyInfo then reads.
 								zhanshanglist.get(companyPos).put("BuyWords",  retproduct.get(0).get("BuyWords"));   
								zhanshanglist.get(companyPos).put("SaleWords",  retproduct.get(0).get("SaleWords"));   
								
							}

						}

					} catch (Exception e) {
						
					}
					
					  try {						
						  handler.sendEmptyMessage(0);
						} catch (Exception e) {
							 
						} 
				 }
				 
			 };
			 thread.start();
    }
 
}
