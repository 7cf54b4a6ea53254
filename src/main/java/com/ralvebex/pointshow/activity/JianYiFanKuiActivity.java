/*
 * Lets the logged-in user submit feedback text for a module id, defaulting to 5. IniView pre-fills
 * the editor with the client name, the app version and "#". OK calls AddFeedback, which rejects
 * blank text, shows a progress dialog and calls WebService.AddFeedBack on a background thread. The
 * thread reports back through a Handler, which toasts the outcome, finishes on success and
 * dismisses the dialog.
 */
package com.ralvebex.pointshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class JianYiFanKuiActivity extends TopTitleActivity {
	Context curContext;
	EditText edContent;
	Button btnOk,btnCancel;
	ClickListener clicklistener;
	Integer ModelID=5;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jianyifankui);
		
		curContext=this;
		IniView();
	}
	
	private void IniView(){

		try {
			// With no extras the NPE is caught and 5 is used; with extras but no "ModelID" key,
			// getInt gives 0 instead.
			ModelID = getIntent().getExtras().getInt("ModelID");
		} catch (Exception e) {
			ModelID=5;
		}
		clicklistener = new ClickListener();
		initTitle("返回", getString(R.string.jianyifankui_title), "");
		setGone(R.id.btnRight);
		// If the package lookup fails, the version stays empty and the prefix is just the client
		// name and "#".
		String ver = "";
		try { 
			ver = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName; 
		} catch (PackageManager.NameNotFoundException e) { 
			e.printStackTrace();
		} 
		edContent=(EditText)findViewById(R.id.edContent);
		// For example, client name "X" and version "1.2" pre-fill "X1.2#".
		edContent.setText(getResources().getString(R.string.soft_client_name) + ver + "#");
		btnOk=(Button)findViewById(R.id.btnOk);
	    btnOk.setOnClickListener(clicklistener);
	    
	    btnCancel=(Button)findViewById(R.id.btnCancel);
	    btnCancel.setOnClickListener(clicklistener);
	}
	
	class ClickListener implements View.OnClickListener {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnOk:
				AddFeedback(curContext,ModelID,edContent.getText().toString());
				break;
			case R.id.btnCancel:
				finish();
				break;
			
			}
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
	private void AddFeedback(final Context curContext,final Integer modId,final String content){
		// Only whitespace counts as empty, so the pre-filled prefix alone is still submitted.
		if (content.trim().equals("")){
			Toast.makeText(curContext, "请输入您要提交的建议或意见", Toast.LENGTH_SHORT).show();
		}else{
			final Dialog dlg = SysUtil.progressDialog(curContext, "", "请稍候...");
			dlg.show();
			// The Handler is created on the UI thread, so toasts, finish and dismiss run there and
			// not on the worker.
			final Handler handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (msg.what==1){
						Toast.makeText(curContext, "提交成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(curContext, "提交失败", Toast.LENGTH_SHORT).show();

					}
					// The dialog is dismissed in both outcomes, after finish has been called on
					// success.
					dlg.dismiss();
				}
			};
			Thread thread=new Thread(){
				@Override
				public void run(){
					try{
						// Any non-empty result list counts as success; a null or empty list, or
						// any exception, reports failure.
						ArrayList<HashMap<String, Object>> retlist = WebService.AddFeedBack(curContext, SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")),modId,content);
						if (retlist!=null && retlist.size()>0){
							handler.sendEmptyMessage(1);							
						}else{
							handler.sendEmptyMessage(0);
						}
					}catch (Exception e) {
						handler.sendEmptyMessage(0);
					}
						
				}
			};
			thread.start();
		}
		
	}
}
