/*
 * Downloads demand records page by page from the web service and writes them into the local
 * database. Type 0 selects the user's own demands and shows a progress dialog; Type 1 selects
 * demands sent to the user and shows none. Each non-empty page queues a save task and then a fetch
 * task for the next page; an empty page refreshes the last-fetch time and queues a final save that
 * broadcasts UPDATE_COMPLETE and closes the dialog. A null page closes the dialog and ends the
 * chain with no broadcast. Every save holds the lock of the shared DBManager instance.
 */
package com.ralvebex.pointshow.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvebex.pointshow.http.DBManager;
import com.ralvebex.pointshow.http.WebService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 需求数据更新类
 */
public class UpdateQRCode {

	private Context context;
	private int MyUserId;
	private int Type;// 0-我的需求；1-给我的需求
	/**
	 * Created only for Type 0; for Type 1 it stays null, which is why each show and dismiss checks
	 * for null first.
	 */
	private Dialog dialog;

	public UpdateQRCode(Context context,int MyUserId,int Type){
		this.context = context;
		this.MyUserId = MyUserId;
		this.Type = Type;
		if (Type == 0) {
			dialog = SysUtil.progressDialog(context, null, null);
		}
	}

	/**
	 * 
	 * 开始获取需求数据并保存
	 */
	public void start(){
		// Paging starts at index 1; later indexes are passed on by each fetch task.
		new GetWebDataTask().execute(1);
	}

	/**
	 * 
	 * 执行任务
	 **/
	private class GetWebDataTask extends AsyncTask<Integer, Void, Void>{
		/**
		 * Holds the page just fetched; each save task copies it into its own list, so this field
		 * can be replaced freely.
		 */
		private ArrayList<HashMap<String, Object>> list;

		@Override	
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				if(dialog != null){
					dialog.show();
				}}catch(Exception e){
					Log.e("Error", ""+e.toString());
				}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			int PageIndex = params[0];	
			//获取最后一次获取数据的时间戳
			String myLastTime = getLastTime();
			//取出指定条数的数据
			list = WebService.GetMyDemands(Type,MyUserId,myLastTime,PageIndex,Common.PageSize);
			// With pages of Common.PageSize rows, a run where page 1 returns rows and page 2
			// returns none makes two fetch tasks and two save tasks, and only the second save
			// broadcasts.
			if (list != null) {
				if(list.size()>0){
					//有数据,更新数据库
					new UpdateSQLLiteTask(list).execute(false);
					//获取下一页
					new GetWebDataTask().execute(PageIndex+1);
				}else{
					// 无数据增量,最底层递归
					Common.createLasttime(Type,context,MyUserId);
					// The flag true marks the final save; its list is empty, so it writes no rows
					// and only broadcasts and closes the dialog.
					new UpdateSQLLiteTask(list).execute(true);
				}
			} else {
				// A null result stops paging at once: no last-time update and no completion
				// broadcast, so any receiver does not refresh.
				try{
					if(dialog != null){
						dialog.dismiss();
					}}catch (Exception e) {
						Log.e("Error", ""+e.toString());
					}
				Log.e("Error", "GetWebDataTask: list is null");
			}
			return null;
		}
	}

	/**
	 * 更新数据库
	 **/
	private class UpdateSQLLiteTask extends AsyncTask<Boolean, Void, Void>{
		
		private DBManager dbManager;
		private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
		
		public UpdateSQLLiteTask(ArrayList<HashMap<String, Object>> list) {
			this.list.addAll(list);
		}
		@Override
		protected Void doInBackground(Boolean... params) {           
			dbManager = DBManager.getInstance(context);
			// Locks on the shared instance so these writes do not interleave with other tasks that
			// lock it, such as UploadAsynTask.
			synchronized (dbManager) {
				if (Type == 0) {
					//保存我的需要
					saveDemandMine(list,dbManager);
				} else{//保存给我的需要
					saveDemandTome(list,dbManager);
				}
			}
			// Only the save queued for the empty page gets true here.
			if(params[0]){
				Intent intent = new Intent(UpdateQRCodeReceiver.UPDATE_COMPLETE);
				context.sendBroadcast(intent);
				try{
					if(dialog != null){
						dialog.dismiss();
					}}catch (Exception e) {
						Log.e("Error", ""+e.toString());
					}		
			}			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Closes the database after each save unless Common.isOn is set.
			if(!Common.isOn){
				DBManager.closeDB();
			}
		}		
	}

	/**
	 * 取得最后一次获取数据的时间戳
	 */
	private String getLastTime(){
		// Stays empty when no time is stored or the read throws.
		String myLastTime = "";
		try{
			if (Type == 0) {
				// Keys join a prefix with the user id: for user 42, Type 0 reads
				// "demand_lasttime_mine42" and Type 1 reads "demand_lasttime42".
				myLastTime = context.getSharedPreferences("Service", Context.MODE_PRIVATE).getString("demand_lasttime_mine"+MyUserId, "");
			}else{
				myLastTime = context.getSharedPreferences("Service", Context.MODE_PRIVATE).getString("demand_lasttime"+MyUserId, "");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return myLastTime;
	}

	/**
	 * 保存二维码
	 * 
	 * @param ret_ary
	 */
	private void saveQRCode(ArrayList<HashMap<String, Object>> ret_ary,DBManager dbManager) {
		// Rows that carry a QRID are saved through SaveQR from their QRCode value; the others are
		// saved through SaveBar with the appendix, expo and company ids.
		int j = ret_ary.size();
		for (int i = 0; i < j; i++) {
			if (ret_ary.get(i).get("QRID") !=null) {
				String qrcode = SysUtil.ObjToStr(ret_ary.get(i).get("QRCode"));
				try {
					SysUtil.SaveQR(context, dbManager, qrcode, 1);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Error", "SaveQR error" + e.getMessage());
				}
			} else {
				String barcode = SysUtil.ObjToStr(ret_ary.get(i).get("QRCode"));
				String remark = SysUtil.ObjToStr(ret_ary.get(i).get(
						"Appendix"));
				int companyid = SysUtil.ObjToInt(ret_ary.get(i).get(
						"CompanyID"));
				int expoid = SysUtil.ObjToInt(ret_ary.get(i)
						.get("ExpoID"));
				int ret = SysUtil.SaveBar(dbManager,
						barcode, remark, expoid, companyid, 1);
				Log.i("SQLite", "SaveBar:" + ret);
			}
		}
	}
	/**
	 * 将我的需求保存到数据库中
	 * @param ret_list 提交的数据
	 */
	private void saveDemandMine(ArrayList<HashMap<String, Object>> ret_list,DBManager dbManager){
		// Text fields are built with ""+value, so a missing key is stored as the text "null"
		// rather than left empty.
		int j = ret_list.size();
		for (int i = 0; i < j; i++) {
			String BarCode=""+ret_list.get(i).get("QRCode");//获取二维码
			String ExpoName=""+ret_list.get(i).get("ExpoName");//获取博览会名称
			String ContactName=""+ret_list.get(i).get("ContactName");//获取联系人名称
			int ContactID=SysUtil.ObjToInt(ret_list.get(i).get("ContactID"));//获取联系人ID
			int CompanyID=SysUtil.ObjToInt(ret_list.get(i).get("CompanyID"));//获取公司ID
			int ExpoID=SysUtil.ObjToInt(ret_list.get(i).get("ExpoID"));//获取博览会ID
			String CompanyName=""+ret_list.get(i).get("CompanyName");//获取公司名称
			String Remark=""+ret_list.get(i).get("Appendix");//获取备注
			String Count=""+ret_list.get(i).get("PdtQuanlity");//获取 数量
			// The demand is created first, with the order's contact; then parents are written before
			// children: expo, company, contact, then the bar product that references CompanyID and ExpoID.
			dbManager.addDemand(CompanyID, ExpoID, ContactID, 0, 1);
			dbManager.addExpo(false, null, ExpoID, ExpoName, null, null, null, null, null, null);
			dbManager.addCompanyFromWeb(false,null, CompanyID, CompanyName, null, null, null, null, null,null, ExpoID);
			dbManager.addContact(null, ContactID, ContactName, null, null, null, null, null, null, CompanyID);
			dbManager.addBarProductFromWeb(BarCode, Remark, Count, CompanyID, ExpoID, 1);
		}

	}

	/**
	 * 将给我的需求保存到数据库中
	 * @param ret_list 提交的数据
	 */
	private void saveDemandTome(ArrayList<HashMap<String, Object>> ret_list,DBManager dbManager){
		int j = ret_list.size();
		for (int i = 0; i < j; i++) {
			String BarCode=""+ret_list.get(i).get("QRCode");//获取二维码
			String ExpoName=""+ret_list.get(i).get("ExpoName");//获取博览会名称
			String ContactName=""+ret_list.get(i).get("ContactName");//获取联系人名称
			int ContactID=SysUtil.ObjToInt(ret_list.get(i).get("ContactID"));//获取联系人ID
			// Rows sent to the user take the company from UserCompanyID and UserCompanyName, not
			// CompanyID.
			int CompanyID=SysUtil.ObjToInt(ret_list.get(i).get("UserCompanyID"));//获取公司ID
			int ExpoID=SysUtil.ObjToInt(ret_list.get(i).get("ExpoID"));//获取博览会ID
			String CompanyName=""+ret_list.get(i).get("UserCompanyName");//获取公司名称
			String Remark=""+ret_list.get(i).get("Appendix");//获取备注
			String Count=""+ret_list.get(i).get("PdtQuanlity");//获取 数量
			// Passes 1, 0 where saveDemandMine passes 0, 1, and writes through the _Tome methods
			// instead of the ones used for Type 0.
			dbManager.addDemand(CompanyID, ExpoID, ContactID, 1, 0);
			dbManager.addExpo_Tome(false, null, ExpoID, ExpoName, null, null, null, null, null, null);
			dbManager.addCompany_Tome(false,null, CompanyID, CompanyName, null, null, null, null, null,null, ExpoID);
			dbManager.addContact_Tome(null, ContactID, ContactName, null, null, null, null, null, null, CompanyID);
			dbManager.addBarProduct_Tome(BarCode, Remark, Count, CompanyID, ExpoID, 1);
		}

	}
}
