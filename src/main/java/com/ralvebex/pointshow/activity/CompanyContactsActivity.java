/*
 * Lists contacts in one of two modes chosen by the Type extra. With Type 1 it shows contacts
 * merged from two local DBManager tables and lets a long press delete one. Otherwise it loads the
 * ZhanShangID company's contacts page by page from WebService, and each search reloads from page
 * one. Paging runs on a worker thread that hands rows to a Handler, and only that Handler updates
 * contactslist, the adapter and the footer, which also serves as the end-of-list marker that the
 * scroll listener watches. Checked rows can be copied into the phone's contacts by
 * AddToContactsTask, and tapping a row opens a ContactDialog with its details.
 */
package com.ralvebex.pointshow.activity;

import android.content.Context;
import android.os.AsyncTask;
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
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.CompanyContactsAdapter;
import com.ralvebex.pointshow.http.DBManager;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.view.ContactDialog;
import com.ralvebex.pointshow.view.TopTitleView;

import java.util.ArrayList;
import java.util.HashMap;

public class CompanyContactsActivity extends StatActivity implements AdapterView.OnItemClickListener{
	ListView listContacts;
	CompanyContactsAdapter contactsItems;
	ClickListener clicklistener;
	ArrayList<HashMap<String, Object>> contactslist;
	ImageButton btnTopSearch;
	EditText edTopSearch;
	Button btnChooseAll,btnAddToContacts;
	View listContacts_footview;
	TextView textheader;
	/**
	 * Last page requested. It is raised before each request and lowered again when the request
	 * yields nothing or fails, so the next scroll asks for the same page again.
	 */
	Integer curPage=0;
	/**
	 * Adapter position of the last visible row, footer included, set by the scroll listener.
	 */
	int lastVisibleItem;
	int CompanyId;
	boolean checkFlag = false;
	String searchKeys = "";
	/**
	 * Set by the worker thread once it starts loading and cleared by the handler after the result
	 * is applied. Later loads wait on it.
	 */
	volatile Boolean isLoading = false;
	/**
	 * Holds the most recent result delivered to the handler, or the merged database rows in the
	 * local mode.
	 */
	ArrayList<HashMap<String, Object>> webretlist=null;
	private int Type;
	Context mContext;
	TopTitleView topTitleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.company_contacts);
		mContext = this;
		textheader=(TextView)findViewById(R.id.textheader);
		contactslist = new ArrayList<HashMap<String, Object>>();
		// IniView must run before the mode branch, because both branches use listContacts, the
		// adapter and the search views it looks up.
		IniView();
		
		Type=getIntent().getIntExtra("Type",0);
		if(Type==1){
			topTitleView = (TopTitleView) findViewById(R.id.top_view);
			topTitleView.setVisibility(View.VISIBLE);
			topTitleView.initTitle("返回","需求单联系人","");
			topTitleView.setGone(R.id.btnRight);
			topTitleView.setOnTopClickListener(new TopTitleView.OnTopClickListener() {
				@Override
				public void onTopClick(View v) {
					switch (v.getId()) {
				      case R.id.btnLeft: {
				    	  finish();
				    	break;
				      }
					}
				}
			});
			// The long-press menu is registered only in this mode, so deletion from the local
			// tables is never offered for the web list.
			listContacts.setOnCreateContextMenuListener(this);
			getQRContacts();
		}else{
			// In this mode the extras must carry ZhanShangID.
			CompanyId =getIntent().getExtras().getInt("ZhanShangID");
			getContacts(false);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void IniView() {
		clicklistener = new ClickListener();
		listContacts = (ListView) findViewById(R.id.listContacts);
		listContacts.setOnItemClickListener(this);
		listContacts_footview = View.inflate(this, R.layout.more_list_bottom, null);
		// The footer is added before setAdapter, and its position equals the adapter count, which
		// is the value the scroll check compares against.
		listContacts.addFooterView(listContacts_footview, null, true);
		listContacts.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisibleItem=firstVisibleItem + visibleItemCount -1;
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with 20 rows loaded the footer sits at position 20, so when the list
				// stops with lastVisibleItem 20 the next page is requested. Once the footer is
				// removed the last position is 19, and this check never fires again.
				if(scrollState==SCROLL_STATE_IDLE){
					// scrolled to the last item: load the next page
					if(contactsItems.getCount()==lastVisibleItem){
						getContacts(false);
					}
				}
			}
		});
		edTopSearch = (EditText) findViewById(R.id.edTopSearch);
		btnTopSearch = (ImageButton) findViewById(R.id.btnTopSearch);
		btnTopSearch.setOnClickListener(clicklistener);
		btnChooseAll =(Button) findViewById(R.id.btnChooseAll);
		btnChooseAll.setOnClickListener(clicklistener);
		btnAddToContacts =(Button) findViewById(R.id.btnAddToContacts);
		btnAddToContacts.setOnClickListener(clicklistener);
		contactsItems = new CompanyContactsAdapter(CompanyContactsActivity.this, contactslist, "ContactName");
		listContacts.setAdapter(contactsItems);

	}
	
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnTopSearch:
				SearchList(edTopSearch.getText().toString());
				break;
			case R.id.btnChooseAll:
				checkFlag=!checkFlag;
				contactsItems.checkedChange(checkFlag);
				setBtnChooseAll(checkFlag,v);
				contactsItems.notifyDataSetChanged();
				break;
			case R.id.btnAddToContacts:
				// Passes the live list and the adapter's check array, and the task indexes both
				// with the same i.
				new AddToContactsTask(contactslist,contactsItems.getChecks()).execute();
				break;
			}
		}
	}
	/**
	 * Adds or removes the footer only when the footer count says it is absent or present, so
	 * repeated calls with the same flag do nothing. Errors are logged, not thrown.
	 */
	private void addFooter(boolean b, ListView lv, View footerview) {
		if (b) {
			if (lv.getFooterViewsCount() == 0) {
				try {
					lv.addFooterView(footerview, null, true);
				} catch (Exception e) {
					Log.v("FOOTERVIEW", e.toString());
				}
			}
		} else {
			if (lv.getFooterViewsCount() > 0) {
				try {
					lv.removeFooterView(footerview);
				} catch (Exception e) {
					Log.v("FOOTERVIEW", e.toString());
				}
			}
		}
	}
	private void getQRContacts() {
		// Search is hidden because this mode has no web query to filter.
		edTopSearch.setVisibility(View.GONE);
		btnTopSearch.setVisibility(View.GONE);
		DBManager dm = DBManager.getInstance(this);
		webretlist = dm.getContacts();
		webretlist.addAll(dm.getContactsTome());
		contactslist.addAll(webretlist);
		// Removing the footer here also turns off page loading, since the scroll check can then
		// never match.
		addFooter(false, listContacts, listContacts_footview);
		contactsItems.notifyDataSetChanged();
		// textheader stays visible when both tables are empty.
		if(contactslist != null && contactslist.size()>0){
			textheader.setVisibility(View.GONE);
		 }
	}
	private void getContacts(Boolean reLoad) {
		if (reLoad) {
			// curPage returns to 0 so that the increment below requests page 1.
			curPage = 0;
			contactslist.clear();
			addFooter(true, listContacts, listContacts_footview);
			contactsItems.notifyDataSetChanged();
		}
		// For example, a fresh reload goes from 0 to 1, and the first scroll after it asks for
		// page 2.
		curPage = curPage + 1;
		final int page = curPage;
		final String keys = searchKeys;
		// Runs on the thread that created it, so the list, adapter and views are only touched
		// here. Codes: 1 means rows arrived in the message, 2 means an empty or null result, 0
		// means the request threw.
		final Handler handler = new Handler() 
		 {
	            public void handleMessage(Message msg) 
	            {
	            	webretlist = (ArrayList<HashMap<String, Object>>) msg.obj;
	            	try 
	            	{
	            		if(msg.what==1)
		            	{
	            			try 
	                    	{
							// Cleared again on arrival, so a reload shows only its own rows even
							// when an earlier page came back after the list was cleared.
							if (reLoad)
								contactslist.clear();
							for (int i = 0; i < webretlist.size(); i++) 
							{
								contactslist.add(webretlist.get(i));
							}
	                    	}
	            			catch(Exception ex)
		 				{
	            				ex.printStackTrace();
		 				}
	            			// A short page with fewer than Common.PageSize rows is taken as the
	            			// last one, and dropping the footer stops further scroll loads.
	            			if (webretlist.size() < Common.PageSize) {
							addFooter(false, listContacts, listContacts_footview);
		            			}
	            			contactsItems.notifyDataSetChanged();
		            		textheader.setVisibility(View.GONE);
		            	}
	            		else if(msg.what==2)
		            	{
		            		// For example, page 3 coming back empty sets curPage back to 2 and
		            		// ends paging by removing the footer. Only an empty first page brings
		            		// curPage to 0 and shows textheader.
		            		curPage = curPage - 1;
		            		addFooter(false, listContacts, listContacts_footview);
		            		if(curPage==0)
		            		{
		            			textheader.setVisibility(View.VISIBLE);
		            		}
		            	}
	            		else
	            		{
	            			// A failed request keeps the footer, so scrolling to the end again
	            			// retries the same page.
	            			curPage = curPage - 1;
		            		Toast.makeText(CompanyContactsActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
	            		}
	            	}
	            	catch (Exception ex) 
	    			{
	            		ex.printStackTrace();
	    			}
	            	// Cleared even when handling threw, so a waiting load is not held for its full
	            	// wait.
	            	isLoading=false;
	            }
	        };

	        Thread thread =new Thread(){
				public void run() 
				{
					// wait for a running load to finish, at most WebAccessTimeSpan * 100 ms
					Integer ii=0;
					synchronized (CompanyContactsActivity.this)
					{
						while(isLoading && ii<Common.WebAccessTimeSpan)
						{
							ii=ii+1;
							try 
							{
								sleep(100);
							} catch (InterruptedException e) 
							{
								e.printStackTrace();
							}
						}
						isLoading=true;
					}
					try 
					{
						// The page and keywords were taken when the load was asked for, and the rows
						// go to this load's handler in its message, so an overlapping load changes
						// neither.
						ArrayList<HashMap<String, Object>> ret = WebService.GetCompanyContacts(mContext,CompanyId,keys,page);
						// A null result and an empty list are both reported as code 2.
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
					}
					catch(Exception ex)
					{
						handler.sendEmptyMessage(0);
					}
					
				}
			};
	        thread.start();
	}

	private void SearchList(String searchkey) {
		searchKeys = searchkey;
		// Starts over at page 1 with the new keywords and discards the rows already loaded.
		getContacts(true);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		// the footer view has no entry in the list
		if (position >= contactslist.size()) {
			return;
		}
		ContactDialog contactdialog = new ContactDialog(this,R.style.contactdlg);
		contactdialog.setContentView(R.layout.contact_dialog);
		// Each field is read from the row the adapter returns for this position, which is the same
		// HashMap held in contactslist.
		String contactUserID = SysUtil.ObjToStr(((HashMap<String, Object>)parent.getItemAtPosition(position)).get("ContactUserID"));
		contactdialog.setName(SysUtil.ObjToStr(((HashMap<String, Object>)parent.getItemAtPosition(position)).get("ContactName")),contactUserID);
		contactdialog.setMobileNo(SysUtil.ObjToStr(((HashMap<String, Object>)parent.getItemAtPosition(position)).get("MobileNo")));
		contactdialog.setOfficeNo(SysUtil.ObjToStr(((HashMap<String, Object>)parent.getItemAtPosition(position)).get("OfficeNo")));
		contactdialog.setEmail(SysUtil.ObjToStr(((HashMap<String, Object>)parent.getItemAtPosition(position)).get("Email")));
		contactdialog.show();
	}
	private void setBtnChooseAll(boolean checkall, View view) {
		// While all rows are checked, the button shows the choosenone text and background, and it
		// reverts to chooseall after the next toggle.
		if (checkall) {
			((Button) view).setText(getResources().getString(R.string.choosenone));
			((Button) view).setBackgroundResource(R.drawable.bottom_choosenone);
		} else {
			((Button) view).setText(getResources().getString(R.string.chooseall));
			((Button) view).setBackgroundResource(R.drawable.bottom_chooseall);
		}
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item id 0 is the delete action handled in onContextItemSelected.
		menu.add(0,0, 0, R.string.shanchu);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean flag = false;
		AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The list position is used directly as the index into contactslist.
		int selectedItemId = menuinfo.position;
		try {
			switch (item.getItemId()) {
			case 0:
				DBManager dm = DBManager.getInstance(this);
				// The QRID is tried in the contacts table first. If deleteContact reports false,
				// it is tried in the contacts-to-me table; getQRContacts merges both.
				String QRID = SysUtil.ObjToStr(contactslist.get(selectedItemId).get("QRID"));
				if(!dm.deleteContact(QRID)){
					dm.deleteContactTome(QRID);
				}
				// The row is removed from memory whichever table held it, so the screen matches
				// the database without a reload.
				contactslist.remove(selectedItemId);
				contactsItems.notifyDataSetChanged();
				flag = true;
				break;
			default:
				// Other ids get the default handling, and an exception leaves flag false.
				flag = super.onContextItemSelected(item);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	private class AddToContactsTask extends
			AsyncTask<Void, Void, Integer> {
		/**
		 * Same object as contactslist, so the background thread reads the live list.
		 */
		private  ArrayList<HashMap<String, Object>> listItems;
		/**
		 * Must have at least listItems.size() entries, one per row in the same order.
		 */
		private  boolean[] hasChecked;
		public AddToContactsTask(ArrayList<HashMap<String, Object>> listItems, boolean[] hasChecked ) {
			this.listItems = listItems;
			this.hasChecked = hasChecked;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(CompanyContactsActivity.this, "正在添加到联系人...", Toast.LENGTH_LONG).show();
		}

		@Override
		protected Integer doInBackground(Void... args) {
			// 0: failed, 1: added, 2: nothing checked
			boolean flag = false;
			int result = 1;
			// Stops at the first contact that fails. Rows added before it stay in the phone's
			// contacts, and the result is 0.
			for (int i = 0; i < listItems.size(); i++) {
				if (hasChecked[i]) {
					flag = true;
					try {
						SysUtil.AddToContacts(CompanyContactsActivity.this,
								SysUtil.ObjToStr(listItems.get(i).get("ContactName")),
								SysUtil.ObjToStr(listItems.get(i).get("MobileNo")),
								SysUtil.ObjToStr(listItems.get(i).get("OfficeNo")),
								SysUtil.ObjToStr(listItems.get(i).get("Email")),
								SysUtil.ObjToStr(listItems.get(i).get("CompanyName"))
								);
					} catch (Exception e) {
						e.printStackTrace();
						result = 0;
						Log.e("Error", "AddToContacts is error");
						break;
					}
				}
			}
			// Code 2 applies only when no row was checked. For example, two checked rows with the
			// second one failing give flag true and result 0.
			result = flag ? result : 2;
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			String toastText = "";
			// Maps each code from doInBackground to its message resource.
			switch (result) {
			case 0:
				toastText = getResources().getString(R.string.addfail);
				break;
			case 1:
				toastText = getResources().getString(R.string.addsuccess);
				break;
			case 2:
				toastText = getResources().getString(R.string.pleaseaddcontact);
				break;
			}
			Toast.makeText(CompanyContactsActivity.this, toastText, Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
	}
}
