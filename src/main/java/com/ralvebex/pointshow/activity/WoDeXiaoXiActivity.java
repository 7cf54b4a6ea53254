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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.WoDeXiaoXiAdapter;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.CustomToast;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class WoDeXiaoXiActivity extends TopTitleActivity {

	Context curContext;
	ListView listXiaoXi;
	View listxiaoxi_footview;
	WoDeXiaoXiAdapter saXiaoXiItems;
	Integer curPage = 0, totalItems;
	ArrayList<HashMap<String, Object>> xiaoxilist = new ArrayList<HashMap<String, Object>>();
	ClickListener clicklistener;
	Integer contentType = 0;
	Integer ShowType = 0;
	Integer UserId=0;	
	String UserAlias="";
	Intent mIntent = null;
	LinearLayout titlelayout;
	volatile Boolean isLoading = false;
	String showNoData = "";
	TextView textheader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pinglunxiaoxi);
		
		curContext = this;
		
		//注册广播接收器
		receiver = new Receiver();
		try {
			registerReceiver(receiver, new IntentFilter("com.ralvebex.pointshow.activity.zuixinxiaoxi"));
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		IniView();
		
		//设置消息个数
		int msgcount = SysUtil.ObjToInt(getIntent().getExtras().get("msgcount"));
		int primsgcount = SysUtil.ObjToInt(getIntent().getExtras().get("primsgcount"));
		setNewMessage(msgcount,primsgcount);	
		
		// This is assigned after IniView has started a load. The handler runs on the main thread,
		// so it cannot run before onCreate returns and this field is set.
		textheader  = (TextView) findViewById(R.id.textheader);
		
	}	
	
	private void  IniView()
	{
		clicklistener = new ClickListener();
		
		// The list, adapter and footer are only set up when the intent carries extras.
		if (getIntent().getExtras()!=null) {
			mIntent = this.getIntent();
			contentType = mIntent.getExtras().getInt("contentType");
			UserId = mIntent.getExtras().getInt("UserId");
			ShowType = mIntent.getExtras().getInt("ShowType");
			UserAlias =  mIntent.getExtras().getString("UserAlias");
			
			// The empty-state text is only set for ShowType 0. Otherwise it stays "".
			if(ShowType == 0)
			{
				if(contentType == 1)
				{
					showNoData = "抱歉，您暂时还没有好友@您";
				}
				else
				{
					showNoData = "抱歉，您暂时还没有私信";
				}
					
			}
			
			titlelayout = (LinearLayout) findViewById(R.id.titlelayout);
			if(ShowType == 0)
			{
				titlelayout.setVisibility(View.GONE);
			}
			else
			{
				titlelayout.setVisibility(View.VISIBLE);
			}
			
			if(ShowType == 1)
			{
				// Ids are compared as trimmed strings. For the logged-in user's own id the title
				// is "@我"; for anyone else the alias is appended.
				if(UserId.toString().trim().equals(SysUtil.ObjToStr(Util.getLoginUser(curContext).get("UserID")).trim()))
				{
					this.initTitle("返回", "@我", "");
					setGone(R.id.btnRight);
				}
				else
				{
					this.initTitle("返回", "@我"+ UserAlias, "");
					setGone(R.id.btnRight);
				}
			}
			
			listXiaoXi = (ListView) findViewById(R.id.listXiaoXi);
			
			listXiaoXi.setOnCreateContextMenuListener(this);
			
			listxiaoxi_footview = View.inflate(curContext, R.layout.more_list_bottom,null);
			listXiaoXi.addFooterView(listxiaoxi_footview, null, true);
			
			Button btnFootMore = (Button) listxiaoxi_footview.findViewById(R.id.btnFootMore);
			btnFootMore.setOnClickListener(clicklistener);
			
			// With ShowType 0 this screen is hosted by a parent activity, so the parent is used as
			// the context. The title bar is hidden and the back key goes to the parent.
			if(ShowType == 0)
				saXiaoXiItems = new WoDeXiaoXiAdapter(this.getParent(), xiaoxilist);
			else
				saXiaoXiItems = new WoDeXiaoXiAdapter(curContext, xiaoxilist);
			listXiaoXi.setOnScrollListener(new AbsListView.OnScrollListener() {
			
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// This is the adapter position of the last visible row. The footer sits at
					// position getCount(), so equality means the footer is on screen. For example,
					// with 10 items, firstVisible 5 and 6 visible gives 10.
					totalItems = firstVisibleItem + visibleItemCount - 1;
				}
	
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
	
					// The next page loads only when scrolling comes to rest (state 0), not on
					// every scroll event.
					if (scrollState == SCROLL_STATE_IDLE) {
						if (totalItems == saXiaoXiItems.getCount()) {
							GetXiaoXi(false);
						}
					}
				}
			});
			listXiaoXi.setAdapter(saXiaoXiItems);
			listXiaoXi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// the footer view has no entry in the list
					if (position >= xiaoxilist.size()) {
						return;
					}
					// contentType 0 opens a chat with the sender. Any other value opens the detail
					// screen with the row's fields.
					if(contentType == 0)
					{	
						Common.Liaotian2User(WoDeXiaoXiActivity.this, SysUtil.ObjToInt(xiaoxilist.get(position).get("UserID")), SysUtil.ObjToStr(xiaoxilist.get(position).get("UserAlias")),0);
					}
					else
					{	
						Intent intent = new Intent(WoDeXiaoXiActivity.this, HuiBoShowActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("HuiBoPos", position);
						bundle.putInt("HuiBoID", SysUtil.ObjToInt(xiaoxilist.get(position).get("ID")));
						bundle.putString("Content", SysUtil.ObjToStr(xiaoxilist.get(position).get("Content")));
						bundle.putInt("Rating",SysUtil.ObjToInt(xiaoxilist.get(position).get("Rating")));
						bundle.putString("CreateDate", SysUtil.GetDateTime(SysUtil.ObjToStr(xiaoxilist.get(position).get("CreateDate"))));
						bundle.putInt("ReadCount", SysUtil.ObjToInt(xiaoxilist.get(position).get("ReadCount")));
						bundle.putInt("ReplyCount", SysUtil.ObjToInt(xiaoxilist.get(position).get("ReplyCount")));
						bundle.putInt("RefMsgID", SysUtil.ObjToInt(xiaoxilist.get(position).get("RefMsgID")));
						bundle.putString("Tags", SysUtil.ObjToStr(xiaoxilist.get(position).get("Tags")));
						bundle.putString("ClientType", SysUtil.ObjToStr(xiaoxilist.get(position).get("ClientType")));
						bundle.putInt("UserID",SysUtil.ObjToInt(xiaoxilist.get(position).get("UserID")));					
						bundle.putInt("ToUserID",SysUtil.ObjToInt(xiaoxilist.get(position).get("ToUserID")));
						bundle.putString("UserName", SysUtil.ObjToStr(xiaoxilist.get(position).get("UserName")));
						bundle.putString("UserAlias", SysUtil.ObjToStr(xiaoxilist.get(position).get("UserAlias")));
						bundle.putString("ToUserName", SysUtil.ObjToStr(xiaoxilist.get(position).get("ToUserName")));
						bundle.putString("ToUserAlias", SysUtil.ObjToStr(xiaoxilist.get(position).get("ToUserAlias")));
						bundle.putString("Logo", SysUtil.ObjToStr(xiaoxilist.get(position).get("Logo")));
						bundle.putString("Attachments", SysUtil.ObjToStr(xiaoxilist.get(position).get("Attachments")));
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
			
			GetXiaoXi(false);
		
		}
		
	}
	
	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			this.finish();
			break;
		}
	}
		
	/**
	 * Adds the footer only when none is present and removes it only when one is present, so
	 * repeated calls never duplicate it.
	 */
	private void addFooter(boolean add, ListView list, View view) {
		if (add) {
			if (list.getFooterViewsCount() == 0) {
				try {
					list.addFooterView(view, null, true);
				} catch (Exception e) {
					Log.v("FOOTERVIEW", e.toString());
				}
			}
		} else if (list.getFooterViewsCount() > 0) {
			try {
				list.removeFooterView(view);
			} catch (Exception e) {
				Log.v("FOOTERVIEW", e.toString());
			}
		}
	}
		
	public void GetXiaoXi(Boolean reLoad) {

		final CustomToast dlg = SysUtil.createProgressCustomToast("加载中...",curContext);
		
		if (reLoad) {
			curPage = 0;
			xiaoxilist.clear();
			// Reloading re-adds the footer, since an earlier short page may have removed it.
			addFooter(true, listXiaoXi, listxiaoxi_footview);
			saXiaoXiItems.notifyDataSetChanged();
		}
		// The page number moves forward before the request. Empty and failed results move it back,
		// so the next call asks for the same page again. After a reload the first request is for
		// page 1.
		curPage++;
		final int page = curPage;

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ArrayList<HashMap<String, Object>> webretlist = (ArrayList<HashMap<String, Object>>) msg.obj;
				try {
					if (msg.what == 1) {
						try {
							if (reLoad) {
								xiaoxilist.clear();
							}

							for (int i = 0; i < webretlist.size(); i++) {

								xiaoxilist.add(webretlist.get(i));
							}

						} catch (Exception e) {
							SysUtil.Log("TAG", e.toString());
						}
						// A short page means this was the last one, so the footer and its "more"
						// button are removed.
						if (webretlist.size() < Common.PageSize) {
							addFooter(false, listXiaoXi,listxiaoxi_footview);
						}
						saXiaoXiItems.notifyDataSetChanged();
						if (xiaoxilist.size() > 0) {
							textheader.setVisibility(View.GONE);
						}
					}
					else if(msg.what==2)
					{
						// An empty or null result rolls the page back and drops the footer. The
						// empty-state text only shows when nothing at all has been loaded.
						curPage = curPage-1;
						addFooter(false,listXiaoXi,listxiaoxi_footview);
						if(xiaoxilist.size()==0)
						{
							textheader.setText(showNoData);
							textheader.setVisibility(View.VISIBLE);
						}
						saXiaoXiItems.notifyDataSetChanged();
					}
					else {
					// On an exception the page is rolled back but the footer stays, so the "more"
					// button can retry.
					curPage = curPage - 1;
						Toast.makeText(curContext, "数据加载失败",Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
				// The dialog and the loading flag are cleared for every result, even if handling
				// above threw.
				dlg.cancel();
				isLoading = false;
			}
		};

		Thread thread = new Thread() {
			public void run() {
				Integer waitTicks = 0;
				// The worker waits while another load is running, sleeping 100 ms per step for at
				// most Common.WebAccessTimeSpan steps, then proceeds anyway. For example, 50 steps
				// is a wait of at most 5 s.
				synchronized (WoDeXiaoXiActivity.this) {
					while (isLoading && waitTicks < Common.WebAccessTimeSpan) {
						waitTicks++;
						try {
							sleep(100);
						} catch (InterruptedException e) {
						}
					}
					// The flag is set here on the worker thread and cleared only in the handler on the
					// main thread, after the result has been applied.
					isLoading = true;
				}
				try {

					// 获取新的数据
					// The page was taken when the load was asked for, and the rows go to this load's
					// handler in its message, so an overlapping load changes neither.
					ArrayList<HashMap<String, Object>> ret = WebService.GetMsg2UserAboutMe(curContext,UserId, contentType, page,Common.PageSize, null);
					if (ret != null) {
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
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}

			}
		};

		thread.start();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(ShowType == 0)
			{
				return this.getParent().onKeyDown(keyCode, event);
			}
			else
			{
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			
			menu.setHeaderTitle("我的消息");
			menu.add(0, 0, 0, getResources().getString(R.string.jiahuiyou));
			menu.add(0, 1, 0, getResources().getString(R.string.sixin));
			menu.add(0, 2, 0, getResources().getString(R.string.shoucang));
			
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// menuinfo.position indexes xiaoxilist directly. Any exception below is swallowed and the
		// method returns false.
		AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		boolean result = false;
		try{
			switch(item.getItemId()){
			
			case 0:
				//加为好友
				if(ShowType==0)
				{	
					Common.AddFriend(this.getParent(), SysUtil.ObjToInt(xiaoxilist.get(menuinfo.position).get("UserID")),SysUtil.ObjToStr(xiaoxilist.get(menuinfo.position).get("UserAlias")));
				}
				else
				{
					Common.AddFriend(curContext, SysUtil.ObjToInt(xiaoxilist.get(menuinfo.position).get("UserID")),SysUtil.ObjToStr(xiaoxilist.get(menuinfo.position).get("UserAlias")));
				}
				result  = true;
				
				break;
			case 1:
				
				//私信
				Common.Liaotian2User(this, SysUtil.ObjToInt(xiaoxilist.get(menuinfo.position).get("UserID")), SysUtil.ObjToStr(xiaoxilist.get(menuinfo.position).get("UserAlias")),0);
				
				result  = true;
				break;	
			case 2:
				if(ShowType==0)
				{	
					Common.AddUserFav(this.getParent(), SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")),  SysUtil.ObjToInt(xiaoxilist.get(menuinfo.position).get("ID")),"UserFavMsg", "Msg2User");
				}
				else
				{
					Common.AddUserFav(curContext, SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")),  SysUtil.ObjToInt(xiaoxilist.get(menuinfo.position).get("ID")),"UserFavMsg", "Msg2User");
				}	
				
				result  = true;
				break;
				
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		}
		catch(Exception e)
		{}			
		return result;				
		
   }	
	
	
	class ClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.btnFootMore:
				GetXiaoXi(false);
				break;	
			}
		}
	}

//接受广播内部类,用于接受@我的和wo的信息
	Receiver receiver;
	class Receiver extends BroadcastReceiver{
		public void onReceive(Context context,Intent intent)
		{
			// Missing extras default to 0, which hides both badges.
			int msgcount = intent.getIntExtra("msgcount", 0);
			int primsgcount =intent.getIntExtra("primsgcount", 0);
			setNewMessage(msgcount,primsgcount);
		}
	}
	
	/**
	 * These badges live on the parent MessageActivity. If there is no parent of that type, the
	 * exception is logged and the badges stay unchanged.
	 */
	private void setNewMessage(int msgcount,int primsgcount)
	{
		try
		{
			if(msgcount>0)
			{
				((MessageActivity)this.getParent()).tvWoStatus.setVisibility(View.VISIBLE);
				((MessageActivity)this.getParent()).tvWoStatus.setText(msgcount+"");
			}
			else
			{
				((MessageActivity)this.getParent()).tvWoStatus.setVisibility(View.INVISIBLE);
			}
			if(primsgcount>0)
			{
				((MessageActivity)this.getParent()).tvSixinStatus.setVisibility(View.VISIBLE);
				((MessageActivity)this.getParent()).tvSixinStatus.setText(primsgcount+"");
			}
			else
			{
				((MessageActivity)this.getParent()).tvSixinStatus.setVisibility(View.INVISIBLE);
			}
		}
		catch(Exception ee)
		{
			SysUtil.Log("setNewMessage", ee.toString());
		}
	}
	
}
