/*
 * Lets the user pick or type an expo name and a company name, registers that pair with the web
 * service, then opens the QR capture screen. initView fills two pick lists from the local
 * database, and each list's dialog writes the chosen name into its edit box. A background task
 * then appends nearby expos from the web service to the expo list. CommitAsyncTask stores the
 * server's reply in the database and shared preferences, then reloads both lists in place so their
 * adapters stay bound to the same objects.
 */
package com.ralvebex.pointshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.http.DBManager;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.qrcode.CaptureActivity;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;
import com.ralvebex.pointshow.view.ListViewDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectActivity extends TopTitleActivity {
	
	private Context mContext;	
	private EditText edit1,edit2;
	private Button btnComplete;


	/**
	 * Each backing list is replaced in initView with database results. Later refreshes must change
	 * that same object, because the adapter and dialog hold the reference they were given.
	 */
	private ArrayList<HashMap<String,Object>> list1=new ArrayList<HashMap<String,Object>>();
	private ArrayList<HashMap<String,Object>> list2=new ArrayList<HashMap<String,Object>>();
	private ListViewDialog dialog1,dialog2;
	private SimpleAdapter adapter1,adapter2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.selectexpo);		
		initView();

		// Started after initView so that list1 and adapter1 already exist when the task's result
		// is merged on the UI thread.
		GetExpoAsyncTask asyncTask=new GetExpoAsyncTask();
		asyncTask.execute(new Void[0]);

	}
	private void initView() {

		initTitle("返回", "需求拍摄", "");
		setGone(R.id.btnRight);
		
		btnComplete=(Button)findViewById(R.id.btnComplete);
		btnComplete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				complete();
				
			}
		});
		
		Button btnCapture = (Button) findViewById(R.id.btnCapture);
		btnCapture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, CaptureActivity.class);
				mContext.startActivity(intent);
			}
		});


		
		DBManager dbManager=DBManager.getInstance(this);
		
		
		edit1=(EditText)findViewById(R.id.edit1);
		final Button btn1=(Button)findViewById(R.id.btn1);
		btn1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(dialog1!=null)
					dialog1.show();				
			}
		});
		// Loads expo rows with the database's type argument 0. Each row's "ExpoName" key is shown,
		// and the item listener is keyed on "ExpoID" and "ExpoName".
		list1=dbManager.getExpoNamesForType(0);
		adapter1=new SimpleAdapter(this,list1,R.layout.my_spinner,
				new String[]{"ExpoName"},new int[]{android.R.id.text1});
		dialog1=new ListViewDialog(this,R.style.dialogstyle);
		dialog1.setContentView(R.layout.listview_dialog);
		dialog1.setList(list1, adapter1);
		dialog1.setOnListViewItemClickListener(new ListViewDialog.OnListViewItemClickListener() {
			@Override
			public void onListViewItemClick(int ID, String Value) {
				edit1.setText(Value);
			}
		}, "ExpoID", "ExpoName");
		
		edit2=(EditText)findViewById(R.id.edit2);
		final Button btn2=(Button)findViewById(R.id.btn2);
		btn2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(dialog2!=null)
					dialog2.show();				
			}
		});
		list2=dbManager.getCompanyNamesForType(0);
		// The return value is not used here, so list2 stays as the database returned it unless the
		// utility edits its argument.
		SysUtil.removeDuplicateWithOrder(list2);
		adapter2=new SimpleAdapter(this,list2,R.layout.my_spinner,
				new String[]{"CompanyName"},new int[]{android.R.id.text1});	
		dialog2=new ListViewDialog(this,R.style.dialogstyle);
		dialog2.setContentView(R.layout.listview_dialog);
		dialog2.setList(list2, adapter2);
		dialog2.setOnListViewItemClickListener(new ListViewDialog.OnListViewItemClickListener() {
			@Override
			public void onListViewItemClick(int ID, String Value) {
				edit2.setText(Value);
			}
		}, "CompanyID", "CompanyName");
		
		
	}
	
	/**
	 * Both fields must be non-empty after conversion to strings, or only a toast is shown and
	 * nothing is sent. Example: an expo name with a blank company name gives the toast.
	 */
	private void complete(){
		String ExpoName=SysUtil.ObjToStr(edit1.getText());
		String CompanyName=SysUtil.ObjToStr(edit2.getText());
		if(!"".equals(ExpoName)&&!"".equals(CompanyName)){
			CommitAsyncTask asyncTask=new CommitAsyncTask();
			asyncTask.execute(new String[]{ExpoName,CompanyName});
		}else{
			Toast.makeText(mContext, "请输入完整信息 ", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		}
	}

	
	/**
	 * Sends the expo and company names as params[0] and params[1], in the order complete() passes
	 * them. The progress dialog is closed on both the success and the failure path.
	 */
	private class CommitAsyncTask extends AsyncTask<String, Void, Void>{
		private  Dialog dialog;
		private ArrayList<HashMap<String,Object>> weblist_commit;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=SysUtil.progressDialog(mContext, null, null);
			dialog.show();
		}
		@Override
		protected Void doInBackground(String... params) {
			weblist_commit=WebService.CommitExpoCompany(mContext,params[0], params[1]);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {		
			if(weblist_commit!=null){
				DBManager dbManager=DBManager.getInstance(mContext);
				// Every returned row is added to the local expo and company tables. The company is
				// linked by ExpoID. The preferences are overwritten on each pass, so after rows
				// (ExpoID 3, CompanyID 8) and (4, 9) the stored IDs are 4 and 9.
				for(int i=0;i<weblist_commit.size();i++){
					int ExpoID=SysUtil.ObjToInt(weblist_commit.get(i).get("ExpoID"));
					int CompanyID=SysUtil.ObjToInt(weblist_commit.get(i).get("CompanyID"));
					String ExpoName=SysUtil.ObjToStr(weblist_commit.get(i).get("ExpoName"));
					String CompanyName=SysUtil.ObjToStr(weblist_commit.get(i).get("CompanyName"));
					dbManager.addExpo(false, null, ExpoID, ExpoName, null, null, null, null, null, null);
					dbManager.addCompany(false, null, CompanyID, CompanyName, null, null, null, null, null, null, ExpoID);
					SharedPreferences.Editor editor=Util.getsPrefernces(mContext).edit();
					editor.putInt("ExpoID", ExpoID);
					editor.putInt("CompanyID", CompanyID);	
					editor.commit();
				}	

				// The lists are cleared and refilled rather than reassigned, so the existing
				// adapters and dialogs see the new rows once notified.
				list1.clear();	
				list2.clear();
				list1.addAll(dbManager.getExpoNamesForType(0));
				list2.addAll(SysUtil.removeDuplicateWithOrder(dbManager.getCompanyNamesForType(0)));
				adapter1.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();
				
				// The capture screen opens only after a non-null reply. A null reply shows the
				// failure toast instead.
				Intent intent = new Intent(mContext, CaptureActivity.class);
				mContext.startActivity(intent);
				
			}else{
				Toast.makeText(mContext, "输入有误，保存失败", Toast.LENGTH_SHORT).show();	
			}
			if(dialog!=null){
				dialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches nearby expos in the background. On the UI thread it appends only those whose ExpoID
	 * is not already in list1.
	 */
	private class GetExpoAsyncTask extends AsyncTask<Void,Void,Void>{
		private ArrayList<HashMap<String,Object>> weblist_expo;
		
		@Override
		protected Void doInBackground(Void... params) {
			weblist_expo=WebService.GetNearExpos(mContext);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {		
			if(weblist_expo!=null){
				// Add nearby expos that are not yet in the local list
				try{
				// Nested scan compares ExpoID values with equals. Example: list1 holds IDs 3 and 5
				// and the web returns 5 and 7, so only the row for 7 is appended.
				for(int j=0;j<weblist_expo.size();j++){
					boolean ishave=false;
					for(int i=0;i<list1.size();i++){
						if(list1.get(i).get("ExpoID").equals(weblist_expo.get(j).get("ExpoID"))){
							ishave=true;
							break;
						}									
					}
					if(!ishave){
						list1.add(weblist_expo.get(j));
						SysUtil.Log("SelectActivity", "add expo"+weblist_expo.get(j).get("ExpoName"));
					}
				}
				}catch(Exception e){
					e.printStackTrace();
					SysUtil.Log("Error", "GetExpoAsyncTask error");
				}
				adapter1.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

}
