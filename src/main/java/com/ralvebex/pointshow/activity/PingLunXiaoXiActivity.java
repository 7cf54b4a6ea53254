/*
 * Shows one user's rating messages as a paged list that grows downward and can also gain a newly
 * posted item at the top. GetXiaoXi fetches a page from WebService.GetVRatingMsg on a worker
 * thread and posts the rows to a Handler, which appends them to xiaoxilist and refreshes the
 * adapter. The footer button, scrolling to the footer and the right title button start loads, and
 * the shared isLoading flag makes each worker wait for the previous one. A FRESH_PINGJIA broadcast
 * inserts the user's new post at the head of the list. ShowType 0 means the activity is hosted in
 * a parent activity, which then supplies the context and handles Back.
 */
package com.ralvebex.pointshow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.PingLunXiaoXiAdapter;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.CustomToast;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class PingLunXiaoXiActivity extends TopTitleActivity{
	/**
	 * Action of the broadcast registered in onCreate and unregistered in onDestroy; each matching
	 * intent reaches freshPingjia through Receiver.
	 */
	private static final String FRESH_PINGJIA = "com.ralvebex.pointshouw.activity.FRESH_PINGJIA";
	/**
	 * Number of the last page requested. GetXiaoXi increments it before each request, and the
	 * handler decrements it after an empty or failed result so the next request asks for the same
	 * page again.
	 */
	Integer curPage = 0;
	ListView listXiaoXi;
	/**
	 * Rows backing the adapter, one map per message keyed by field names such as Content, UserID
	 * and DestName; changed only on the main thread.
	 */
	ArrayList<HashMap<String, Object>> xiaoxilist = new ArrayList<HashMap<String, Object>>();
	TextView textheader;
	PingLunXiaoXiAdapter saXiaoXiItems;
	Context curContext;
	Integer ShowType = 0;//显示类型，0=外部显示，1=独立显示;
	Integer UserId = 0;
	String UserAlias="";
	LinearLayout titlelayout;
	/**
	 * Set by the worker thread once it may load and cleared by the handler on the main thread;
	 * volatile so the waiting loop sees the clear.
	 */
	volatile Boolean isLoading=false;
	View listxiaoxi_footview;
	Receiver receiver;
	/**
	 * Index of the last visible list position, including the footer, kept by onScroll and compared
	 * with the adapter count when scrolling stops.
	 */
	int total;
	String showNoData="抱歉，您暂时还没有点评信息";
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.pinglunxiaoxi);
			textheader = (TextView) findViewById(R.id.textheader);
			curContext = this;
			// IniView reads the extras and starts the first load; the receiver is registered after
			// that.
			IniView();
			receiver= new Receiver();
			try {
				registerReceiver(receiver, new IntentFilter(FRESH_PINGJIA));
			} catch (Exception e) {
				SysUtil.Log("FRESH_PINGJIA", e.toString());
			}
		}
		/**
		 * 函数功能：初始化窗体；
		 */
		private void IniView() {
		  // Without extras none of the list setup or the first load runs.
		  if(getIntent().getExtras()!=null){
			  UserId = getIntent().getExtras().getInt("UserId");
			  ShowType = getIntent().getExtras().getInt("ShowType");
			  UserAlias = getIntent().getExtras().getString("UserAlias");
			  titlelayout=(LinearLayout) findViewById(R.id.titlelayout);
			  // ShowType 0 hides this activity's own title bar because the parent supplies one.
			  if(ShowType==0)
				  titlelayout.setVisibility(View.GONE);
			  else
				  titlelayout.setVisibility(View.VISIBLE);
			  if(ShowType==1)
			  {
				 // Both ids are compared as trimmed strings, so the match works whatever type the
				 // login map holds. Viewing your own ratings gives the fixed title, and viewing
				 // another user's gives the alias plus 的点评.
				 if(UserId.toString().trim().equals(SysUtil.ObjToStr(Util.getLoginUser(curContext).get("UserID")).trim()))
				 {
					 initTitle("返回",getString(R.string.wodedianping), "刷新");
				 }
				 else {
					 initTitle("返回",UserAlias+"的点评", "刷新");
				}
			  }
			  listXiaoXi = (ListView) findViewById(R.id.listXiaoXi);
			  listXiaoXi.setOnCreateContextMenuListener(this);
			  listxiaoxi_footview = View.inflate(curContext, R.layout.more_list_bottom, null);
			  listxiaoxi_footview.findViewById(R.id.btnFootMore).setOnClickListener(new View.OnClickListener() {
				  public void onClick(View v) {
					  GetXiaoXi(false);
				  }
			  });
			  // The footer is added before setAdapter below, which older Android versions require
			  // for footer views.
			  listXiaoXi.addFooterView(listxiaoxi_footview, null, true);
			  listXiaoXi.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
		                // Example: if the adapter reports 10 items and rows 3 to 10 are visible (8
		                // items), total is 10, the footer's position, so onScrollStateChanged
		                // loads the next page.
		                total = firstVisibleItem+visibleItemCount-1;
					}
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Checked only when scrolling stops, so a fling past the footer starts one
						// load, not one per scroll event.
						if(scrollState==SCROLL_STATE_IDLE&&(total==saXiaoXiItems.getCount())){
							GetXiaoXi(false);
						}
					}    
				});
			  // When hosted, the adapter gets the parent activity as its context.
			  if (ShowType == 0) {
					saXiaoXiItems = new PingLunXiaoXiAdapter(getParent(), xiaoxilist);
				} else {
					saXiaoXiItems = new PingLunXiaoXiAdapter(curContext, xiaoxilist);
				}
				listXiaoXi.setAdapter(saXiaoXiItems);
				listXiaoXi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// the footer view has no entry in the list
						if (position >= xiaoxilist.size()) {
							return;
						}
						// Copies the tapped row's fields into extras for HuiBoShowActivity. The
						// CreateDate value is formatted through GetDateTime, and Attachments is
						// always sent empty.
						Intent intent = new Intent(PingLunXiaoXiActivity.this, HuiBoShowActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("Content", SysUtil.ObjToStr(xiaoxilist.get(position).get("Content")));
						bundle.putString("DestName",SysUtil.ObjToStr(xiaoxilist.get(position).get("DestName")));
						bundle.putString("DestType", SysUtil.ObjToStr(xiaoxilist.get(position).get("DestType")));
						bundle.putInt("DestID", SysUtil.ObjToInt(xiaoxilist.get(position).get("DestID")));
						bundle.putString("CreateDate", SysUtil.GetDateTime(SysUtil.ObjToStr(xiaoxilist.get(position).get("CreateDate"))));
						bundle.putString("ClientType", SysUtil.ObjToStr(xiaoxilist.get(position).get("ClientType")));
						bundle.putInt("UserID", SysUtil.ObjToInt(xiaoxilist.get(position).get("UserID")));
						bundle.putInt("ToUserID", SysUtil.ObjToInt(xiaoxilist.get(position).get("ToUserID")));
						bundle.putString("UserName",SysUtil.ObjToStr(xiaoxilist.get(position).get("UserName")));
						bundle.putString("UserAlias",SysUtil.ObjToStr( xiaoxilist.get(position).get("UserAlias")));
						bundle.putString("ToUserName", SysUtil.ObjToStr(xiaoxilist.get(position).get("ToUserName")));
						bundle.putString("ToUserAlias",SysUtil.ObjToStr( xiaoxilist.get(position).get("ToUserAlias")));
						bundle.putString("Logo", SysUtil.ObjToStr( xiaoxilist.get(position).get("Logo")));
						bundle.putString("Attachments", "");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			  GetXiaoXi(false);
		  }
		}
		@Override
		protected void onTopClick(View v) {
			// Left button closes the screen; right button reloads from page 1.
			switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;
			case R.id.btnRight:
				GetXiaoXi(true);
				break;
			}
		}
		/**
		 * Adds the footer only if none is attached and removes it only if one is, so repeating a
		 * call with the same flag does nothing. Failures are only logged.
		 */
		private void addFooter(boolean add,ListView lst,View footview){
			if(add&&lst.getFooterViewsCount()==0){
				try {
					lst.addFooterView(footview, null, true);
	    		} catch (Exception e) {
	    			Log.v("FOOTERVIEW", e.toString());
				}
			}
			else if (add==false&&lst.getFooterViewsCount()>0) {
				try {
					lst.removeFooterView(footview);
	    		} catch (Exception e) {
	    			Log.v("FOOTERVIEW", e.toString());
				}
		    }
		}
		/**
		 * reLoad true clears the list and restarts at page 1; false asks for the page after
		 * curPage. The progress toast shown here is dismissed by the handler.
		 */
		public void GetXiaoXi(Boolean reLoad) {
			final CustomToast dlg = SysUtil.createProgressCustomToast("加载中...", curContext);
			if (reLoad) 
			{
				curPage = 0;
				xiaoxilist.clear();
				// Restores the footer that a previous short or empty page removed.
				addFooter(true, listXiaoXi, listxiaoxi_footview);
				saXiaoXiItems.notifyDataSetChanged();
			}
			curPage++;
			final int page = curPage;
			// The Handler binds to the calling thread's looper, so GetXiaoXi must run on the main
			// thread for the list and views to be updated there.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					ArrayList<HashMap<String, Object>> webretlist = (ArrayList<HashMap<String, Object>>) msg.obj;
					 try {
							if (msg.what == 1) 
							{
								try {
									if (reLoad) 
									{
										// Cleared again because rows may have arrived between the
										// reset and this result, for example from freshPingjia.
										xiaoxilist.clear();
									}
									for (int i = 0; i < webretlist.size(); i++) 
									{
										xiaoxilist.add(webretlist.get(i));
									}
								} catch (Exception e) {
								}
								// A short page means there are no more pages: with a PageSize of
								// 20 and 7 rows returned, the footer is removed so scrolling no
								// longer triggers loads.
								if (webretlist.size() < Common.PageSize) 
								{
									addFooter(false, listXiaoXi, listxiaoxi_footview);
								}
								textheader.setVisibility(View.GONE);
								saXiaoXiItems.notifyDataSetChanged();
							}
							else if (msg.what ==2)
							{
								// Nothing returned: the page number rolls back and the footer
								// goes. The no-data text appears only when the list is still
								// empty.
								curPage--;
								addFooter(false, listXiaoXi, listxiaoxi_footview);
								if(xiaoxilist.size()==0)
								{
									textheader.setText(showNoData);
									textheader.setVisibility(View.VISIBLE);
								}
								saXiaoXiItems.notifyDataSetChanged();
							}
							else
							{
								// A failed request keeps the footer, so the user can retry the
								// same page.
								curPage--;
								Toast.makeText(curContext, "数据加载失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					// Runs for every message type, even after an exception above, so the toast
					// always closes and the next load is released.
					dlg.cancel();
					isLoading=false;
				}
			};
			Thread thread = new Thread() {
				@Override
				public void run() {
					// Counts 100 ms sleeps. A WebAccessTimeSpan of 50 would let this thread wait
					// about 5 s for the previous load before going ahead anyway.
					Integer waitTicks=0;
					// Holding the activity's monitor while waiting means other workers block at
					// this point. Only one can pass the wait and claim isLoading at a time.
					synchronized (PingLunXiaoXiActivity.this) {
						while(isLoading&&waitTicks<Common.WebAccessTimeSpan)
						{
							waitTicks++;
							try {
								sleep(100);
							} catch (InterruptedException e) {
							}
						}
						// Claimed before the monitor is released, so the next worker sees the flag
						// set and waits.
						isLoading=true;
					}
					try {
						// The page was taken when the load was asked for, and the rows go to this
						// load's handler in its message, so an overlapping load changes neither.
						// Message 1 means rows, 2 means empty or null, and 0 means an exception.
						ArrayList<HashMap<String, Object>> ret = WebService.GetVRatingMsg(curContext, UserId,page, Common.PageSize);
						if (ret!=null) 
						{
							if (ret.size()==0) 
							{
								handler.sendEmptyMessage(2);
							}
							else {
								handler.obtainMessage(1, ret).sendToTarget();
							}
						}
						else
						{
							handler.sendEmptyMessage(2);
						}
					} catch (Exception e) 
					{
						handler.sendEmptyMessage(0);
					}
				}
			};
			thread.start();
		}
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_MENU) 
			{
				return super.onKeyDown(keyCode, event);
			} 
			else if (keyCode == KeyEvent.KEYCODE_BACK) 
			{
				if (ShowType==0) 
				{
					// When hosted, Back goes to the parent activity so the host decides what
					// closing means.
					return getParent().onKeyDown(keyCode, event);
				} 
				else 
				{
					return super.onKeyDown(keyCode, event);
				}
			} 
			else 
			{
				return super.onKeyDown(keyCode, event);
			}
		}
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			// Item ids 0 to 4 are the cases of onContextItemSelected: add friend, private message,
			// favourite, comment and forward.
			menu.setHeaderTitle(R.string.pinglun);
			menu.add(0, 0, 0, getResources().getString(R.string.jiahuiyou));
			menu.add(0, 1, 0, getResources().getString(R.string.sixin));
			menu.add(0, 2, 0, getResources().getString(R.string.shoucang));
			menu.add(0, 3, 0, getResources().getString(R.string.pinglun));
			menu.add(0, 4, 0, getResources().getString(R.string.zhuanfa));
		}
		@Override
		public boolean onContextItemSelected(MenuItem item) {
			boolean ret = false;
			// menuinfo.position is used directly as the index into xiaoxilist.
			AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			try 
			{
				switch (item.getItemId()) 
				{
				case 0:
					if (ShowType == 0) 
					{
						Common.AddFriend(getParent(), SysUtil.ObjToInt(xiaoxilist.get(menuinfo.position).get("UserID")), SysUtil.ObjToStr(xiaoxilist.get(menuinfo.position).get("UserAlias")));
					} 
					else 
					{
						Common.AddFriend(curContext, SysUtil.ObjToInt(xiaoxilist.get(menuinfo.position).get("UserID")),SysUtil.ObjToStr(xiaoxilist.get(menuinfo.position).get("UserAlias")));
					}
					ret = true;
					break;
				case 1:
					Common.Liaotian2User(this, SysUtil.ObjToInt(xiaoxilist.get(menuinfo.position).get("UserID")), 
									SysUtil.ObjToStr(xiaoxilist.get(menuinfo.position).get("UserAlias")),0);
					ret = true;
					break;
				case 2:
					SysUtil.Log("ddfd",SysUtil.ObjToStr(xiaoxilist.get(menuinfo.position).get("MsgID")));
					if (ShowType == 0)
					{
						// The favourite is stored for the logged-in user with the row's MsgID and
						// MsgType.
						Common.AddUserFav(getParent(), SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")),
											SysUtil.ObjToInt(xiaoxilist.get(menuinfo.position).get("MsgID")),
											"UserFavMsg",
											SysUtil.ObjToStr(xiaoxilist.get(menuinfo.position).get("MsgType")));
					} 
					else 
					{
						Common.AddUserFav(curContext, SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")),
								SysUtil.ObjToInt(xiaoxilist.get(menuinfo.position).get("MsgID")),
								"UserFavMsg",
								SysUtil.ObjToStr(xiaoxilist.get(menuinfo.position).get("MsgType")));
					}
					ret = true;
					break;
				case 3:
					String objName = SysUtil.ObjToStr(xiaoxilist.get(menuinfo.position).get("DestName"));
					int objID = SysUtil.ObjToInt(xiaoxilist.get(menuinfo.position).get("DestID"));
					// Rows of MsgType Msg2Company are commented on as a company, all others as an
					// expo.
					if(SysUtil.ObjToStr(xiaoxilist.get(menuinfo.position).get("MsgType")).equals("Msg2Company"))
						Common.SendMsg2Company(this,objID , objName);
					else
						Common.SendMsg2Expo(this, objID, objName);
					ret = true;
					break;
				case 4:
					// The forwarded text is built as alias:content@destname, using the parent
					// context when hosted.
					Common.zhuanfaHuibo(ShowType == 0 ? getParent() : curContext,0,"", SysUtil.ObjToStr(xiaoxilist.get(menuinfo.position).get("UserAlias")+":"+ 
							xiaoxilist.get(menuinfo.position).get("Content")+"@"+
							xiaoxilist.get(menuinfo.position).get("DestName")), 
							SysUtil.ObjToStr(xiaoxilist.get(menuinfo.position).get("Attachments")).trim(),xiaoxilist.get(menuinfo.position).get("UserAlias").toString().trim());
					ret = true;
					break;
				default:
					ret = super.onContextItemSelected(item);
					break;
				}
			} catch (Exception e) 
			{
			}
			// An exception in any case is swallowed, and false is returned unless ret was already
			// set.
			return ret;
		}
		private void freshPingjia(Intent in)
		{
			try {
					
						// Builds a row from the zuixinfabiao bundle plus the logged-in user's id,
						// alias and the current Common.userlogUrl. If a key read with
						// get(...).toString() is missing, the exception is logged and no row is
						// added.
						if(in.getBundleExtra("zuixinfabiao")!=null){
							HashMap<String, Object> item = new HashMap<String, Object>();
							String CreateDate=in.getBundleExtra("zuixinfabiao").get("CreateDate").toString();
							String ClientType=in.getBundleExtra("zuixinfabiao").get("ClientType").toString();
							String Content=in.getBundleExtra("zuixinfabiao").get("Content").toString();
							String Rating=in.getBundleExtra("zuixinfabiao").getString("Rating");
							String DestName=in.getBundleExtra("zuixinfabiao").getString("DestName");
							String UserID=Util.getLoginUser(curContext).get("UserID").toString();
							String UserAlias=Util.getLoginUser(curContext).get("UserAlias").toString();
							String Logo = Common.userlogUrl;
							Log.i("Catch", "userlog:"+Common.userlogUrl);
							        item.put("UserAlias", UserAlias);
									item.put("CreateDate", CreateDate);
									item.put("ClientType", ClientType);
									item.put("Content", Content);
									item.put("Rating", Rating);
									item.put("DestName", DestName);
									item.put("Logo", Logo);
									item.put("UserID", UserID);
		
									// The row is inserted at index 0 so the new post appears first
									// without a reload; curPage is unchanged.
									xiaoxilist.add(0, item);
									saXiaoXiItems.notifyDataSetChanged();
						}
			} catch (Exception e) {
				SysUtil.Log("FreshPingjia", e.toString());
			}
		}
		@Override
		protected void onDestroy() {
			try {
				// Unregistering throws if registration failed in onCreate, so the exception is
				// logged and onDestroy continues.
				unregisterReceiver(receiver);
			} catch (Exception e) {
				SysUtil.Log("FRESH_PINGJIA", e.toString());
			}
			super.onDestroy();
		}
		/**
		 * Inner class so onReceive can call freshPingjia. A receiver registered this way runs on
		 * the main thread, where the list may be changed.
		 */
		class Receiver extends BroadcastReceiver{
			public void onReceive(Context context, Intent intent) {
				freshPingjia(intent);
			}
		}
}
