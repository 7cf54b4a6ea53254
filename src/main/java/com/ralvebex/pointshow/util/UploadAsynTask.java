/*
 * Uploads the pending bar codes of one demand to the web service behind a progress dialog, then
 * marks the demand done. The single parameter is the demand id. The task returns -2 when there is
 * nothing to upload, -1 when an upload gets no reply, and 1 when every row has gone up. Each
 * uploaded row is marked at once, so rows sent before a failure stay marked. Any negative result
 * shows a failure toast; success from a DemandActivity sets RESULT_OK and closes it.
 */
package com.ralvebex.pointshow.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ralvebex.pointshow.activity.DemandActivity;
import com.ralvebex.pointshow.http.DBManager;
import com.ralvebex.pointshow.http.WebService;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadAsynTask extends AsyncTask<Integer, Void, Integer>
{
	private DBManager dbManager;
	private Dialog dialog;
	private Context mContext;
	
	public UploadAsynTask(Context context)
	{
		this.mContext = context;
		dbManager = DBManager.getInstance(context);
		dialog =SysUtil.progressDialog(context, null, null);
		// Only the back key is consumed; every other key returns false and keeps its normal
		// handling.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// The back key cancels the task and closes the dialog here, since onPostExecute
					// does not run after cancel.
					UploadAsynTask.this.cancel(true);
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	protected void onPreExecute()
	{
		dialog.show();
		super.onPreExecute();
	};

	@Override
	protected Integer doInBackground(Integer... params)
	{
		// The whole upload holds the shared DBManager lock, so saves from UpdateQRCode wait until
		// it ends.
		synchronized (dbManager) {
			//开始同步
			Log.i("SQLite", "UploadAsynTask start");
			//获取需求ID
			int DemandID = params[0];
			//取出所有商品二维码
			ArrayList<HashMap<String, Object>> list_bar = dbManager.getUploadBarProducts(DemandID);
			//取出指定需求信息
			HashMap<String, Object> map_demand = dbManager.getDemand(0, DemandID);
			
			int j = list_bar.size();
			//博览会ID,公司ID,联系人ID
			String ExpoID = SysUtil.ObjToStr(map_demand.get("ExpoID")), CompanyID = SysUtil.ObjToStr(map_demand.get("CompanyID")), ContactID = SysUtil.ObjToStr(map_demand.get("ContactID"));
			// No pending rows returns -2, which onPostExecute also reports as a failure.
			if (j <= 0) {
				return -2;//不需要上传
			}	
			for (int i = 0; i < j; i++) {
				//取出二维码信息
				String BarCode = SysUtil.ObjToStr(list_bar.get(i).get("BarCode"));
				String Remark = SysUtil.ObjToStr(list_bar.get(i).get("Remark"));
				String BarID = SysUtil.ObjToStr(list_bar.get(i).get("ID"));
				String Count = SysUtil.ObjToStr(list_bar.get(i).get("Count"));
				Log.i("SQLite", "UploadBarCode" + i);
				//上传二维码
				String rc =null;
				rc = WebService.UploadBarCode(mContext, BarCode, Remark, ExpoID, CompanyID, ContactID, Count);
				// A null reply ends the loop: later rows are not tried and the demand state is not
				// set to 1.
				if(rc == null){
					Log.e("Error", "BarCode upload fail " + i);
					return -1;
				}else{
					//更新状态
					dbManager.setUploadBarSuccessful(BarID);//将上传的状态改成已上传的状态
				}
			}

			//将这个需求的状态改成1，表示信息已经全部提交成功
			dbManager.setDemandState(params[0], 1);

			Log.i("SQLite", "UploadAsynTask end");
		
			return 1;
		}
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		if(dialog != null){
			dialog.dismiss();
		}
		// Covers both -1 and -2.
		if (result < 0) {
			Toast.makeText(mContext,"提交失败",Toast.LENGTH_LONG).show();
		}else if (result == 1 && mContext instanceof DemandActivity) {
			((Activity)mContext).setResult(Activity.RESULT_OK);
			((DemandActivity)mContext).finishActivity();
		}
		super.onPostExecute(result);
	}
}
