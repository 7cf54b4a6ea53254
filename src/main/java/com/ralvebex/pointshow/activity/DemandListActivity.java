/*
 * Lists the demands of the Type given in the intent (0 "my", 1 "customer's") from DBManager, opens
 * DemandActivity on a click, deletes on a long-press menu and filters through a search dialog. The
 * adapter and the UpdateQRCodeReceiver are both built on the list field, so every refresh clears
 * and refills that same ArrayList. For Type 0 with a logged-in user an UpdateQRCode job is started
 * with the user's ID. The receiver is registered for "update_complete" broadcasts in onStart and
 * unregistered in onDestroy. The list reloads when DemandActivity returns RESULT_OK and, for Type
 * 1, on each onRestart.
 */
package com.ralvebex.pointshow.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.DemandListAdapter;
import com.ralvebex.pointshow.http.DBManager;
import com.ralvebex.pointshow.util.DeleteWebDataTask;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.UpdateQRCode;
import com.ralvebex.pointshow.util.UpdateQRCodeReceiver;
import com.ralvebex.pointshow.util.Util;
import com.ralvebex.pointshow.view.MainDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 展开我的需求单. 只有需求单获取，没有提交功能
 */
public class DemandListActivity extends TopTitleActivity implements
		AdapterView.OnItemClickListener{
	
	private ListView listView;
	private DemandListAdapter adapter;
	
	
	private int Type;
	
	private ArrayList<HashMap<String, Object>> list;
	
	private UpdateQRCodeReceiver updateQRCodeReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demand_list);
		
		Type = this.getIntent().getIntExtra("Type", -1);
		DBManager dbManager = DBManager.getInstance(this);
		list = dbManager.getDemands(Type);
		
		
		
		
		initThisTop(Type);
		InitView();
		
		// The job runs only for the user's own demands and only while a login user exists.
		if(Type == 0 && Util.getLoginUser(this)!=null){
			UpdateQRCode updateQRCode = new UpdateQRCode(this, SysUtil.ObjToInt(Util.getLoginUser(this).get("UserID")),0);
			updateQRCode.start();
		}
		
		
	}
	
	@Override
	protected void onStart(){
	    super.onStart();
	    // onStart runs on each return to the foreground; the null check registers the receiver
	    // once. By then InitView has built the adapter, so the receiver gets a non-null one.
	    if(updateQRCodeReceiver == null){
	    	IntentFilter filter = new IntentFilter("update_complete");
	    	updateQRCodeReceiver = new UpdateQRCodeReceiver(list, adapter,Type);
	    	registerReceiver(updateQRCodeReceiver, filter);
		}
	}
	
	@Override
    protected void onDestroy() {
            super.onDestroy();
            // Clearing the field keeps a later onStart from skipping registration.
            if(updateQRCodeReceiver != null){
            	 unregisterReceiver(updateQRCodeReceiver);
            	 updateQRCodeReceiver = null;
            }
           
    }
	
	private void initThisTop(int type) {
		// Any other Type leaves the title bar without initTitle.
		switch (type) {
		case 0://我的
			initTitle("返回", "我的需求单", "搜索");
			break;
		case 1://客户
			initTitle("返回", "客户的需求单", "搜索");
			break;

		default:
			break;
		}
	}
	
	
	private void InitView() {

		adapter = new DemandListAdapter(list, this);
		listView = (ListView) findViewById(R.id.list_demand);
		listView.setOnCreateContextMenuListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Single "delete" entry with item id 0, the case handled in onContextItemSelected.
		menu.add(0, 0, 0, R.string.shanchu);

	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean flag = false;
		AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = menuinfo.position;
		try {
			switch (item.getItemId()) {
			case 0:
				DBManager dbManager = DBManager.getInstance(this);
				String DemandID = SysUtil.ObjToStr(list.get(position).get("DemandID"));
				String CompanyID = SysUtil.ObjToStr(list.get(position)
						.get("CompanyID"));// 获取该列表项的公司ID
				String ExpoID = SysUtil.ObjToStr(list.get(position).get("ExpoID"));
                // The local record is removed first; the server request below does not block the
                // row from disappearing.
                dbManager.deleteDemand(Type, DemandID,
                        CompanyID);

				/*
				 * 若此需求单在服务器上有备份，就通知服务器去删除。
				 */
				if (SysUtil.ObjToInt(list.get(position).get("State")) == 1) {
					new DeleteWebDataTask(this).execute(ExpoID, CompanyID);
				}

				// Removing the row from the shared list and notifying updates the screen without a
				// database reload.
				list.remove(position);
				adapter.notifyDataSetChanged();
				flag = true;
				break;
			default:
				flag = super.onContextItemSelected(item);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		int DemandID = SysUtil.ObjToInt(list.get(position).get("DemandID"));
		Intent intent = new Intent(this, DemandActivity.class);
		
		intent.putExtra("Type", Type);
		intent.putExtra("DemandID", DemandID);
		// Opening a customer demand marks it state 1 before DemandActivity starts; the onRestart
		// reload then shows the new state.
		if (Type == 1) {
			DBManager dbManager = DBManager.getInstance(this);
			dbManager.setDemandState(DemandID, 1);
		}
		// Request code 0 is not checked; onActivityResult reacts only to RESULT_OK.
		this.startActivityForResult(intent, 0);
	}
	

	@Override
	protected void onRestart() {
		super.onRestart();
		if (Type == 1) {
			notifyActivity();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			notifyActivity();
			break;

		default:
			break;
		}
	}

	/**
	 * Refills the list in place, so the adapter and the UpdateQRCodeReceiver keep showing it.
	 */
	private void notifyActivity() {
		DBManager dbManager = DBManager.getInstance(this);
		list.clear();
		list.addAll(dbManager.getDemands(Type));
		adapter.notifyDataSetChanged();
	}

	
	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			this.finish();
			break;
		case R.id.btnRight:
			ShowSearchDialog();
			break;

		default:
			break;
		}
	}
	
	
	/*******************************************************************************
	 * 搜索弹出框
	 */
	// 弹出搜索窗口
	public void ShowSearchDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.search_dialog,
				null);
		final EditText edKeyword = (EditText) view.findViewById(R.id.edKeyword);
		// The layout's city and industry spinners are reused for exhibition and company, and the
		// interest spinner is hidden.
		final Spinner sprExpo = (Spinner)view.findViewById(R.id.sprCity);
		final Spinner sprCompany = (Spinner)view.findViewById(R.id.sprIndustry);
		 
		final Spinner sprInterest = (Spinner)view.findViewById(R.id.sprInterest);
		
		TextView textView2 = (TextView)view.findViewById(R.id.textView2);
		TextView textView3 = (TextView)view.findViewById(R.id.textView3);
		TextView textView4 = (TextView)view.findViewById(R.id.textView4);
		
		textView2.setText("     展会： ");
        textView3.setText("     公司： ");
        textView4.setVisibility(View.GONE);
        sprInterest.setVisibility(View.GONE);

		
		final DBManager dbManager = DBManager.getInstance(this);
		
	    ArrayList<HashMap<String, Object>> list_company = dbManager.getCompanyNamesForType(Type);
	    SysUtil.removeDuplicateWithOrder(list_company);
		// An "所有" (all) row with CompanyID 0 goes at index 0, so a search left at the default
		// passes 0 as the company filter.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("CompanyID", 0);
		map.put("CompanyName", "所有");
		list_company.add(0, map);
		SimpleAdapter adapter_company = new SimpleAdapter(this, list_company, 
				                         R.layout.my_spinner, new String[]{"CompanyName"}, new int[]{android.R.id.text1});
		sprCompany.setAdapter(adapter_company);
		
		
		ArrayList<HashMap<String, Object>> list_expo = dbManager.getExpoNamesForType(Type);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		// Same "all" row for exhibitions, giving ExpoID 0 when no exhibition is chosen.
		map1.put("ExpoID", 0);
		map1.put("ExpoName", "所有");
		list_expo.add(0, map1);
		SimpleAdapter adapter_expo = new SimpleAdapter(this, list_expo, 
	                  R.layout.my_spinner, new String[]{"ExpoName"}, new int[]{android.R.id.text1});
		sprExpo.setAdapter(adapter_expo);

	
		
		MainDialog maindialog = new MainDialog(this);
		maindialog.setTitle("搜索");
		maindialog.setCenterView(view);
		maindialog
				.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {
					@Override
					public void onMainDialogOk() {
						
						String keyword =  edKeyword.getText().toString();
						// SimpleAdapter items are the HashMap rows themselves, so the selected
						// item is cast back to read its ID.
						int CompanyID = SysUtil.ObjToInt(((HashMap<String, Object>)sprCompany.getSelectedItem()).get("CompanyID"));
						int ExpoID = SysUtil.ObjToInt(((HashMap<String, Object>)sprExpo.getSelectedItem()).get("ExpoID"));
						
						// Search results replace the contents of the shared list rather than the
						// list object, so the adapter and receiver keep showing them.
						list.clear();
						list.addAll(dbManager.getSearchDemands(Type, keyword,CompanyID,ExpoID));
						adapter.notifyDataSetChanged();
						
						
					}

					@Override
					public void onMainDialogCancel() {

					}
				});

		maindialog.show();
	}
	

}
