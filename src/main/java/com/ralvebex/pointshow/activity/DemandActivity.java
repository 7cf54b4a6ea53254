/*
 * Shows one demand record, loaded from DBManager by the "Type" and "DemandID" intent extras, as
 * title rows, a contact row and a list of bar products. For Type 0 the user can pick a contact,
 * change the counts and remarks held in list_bar, and either submit the demand or reopen a
 * submitted one. Other types show the contact in a ContactDialog and hide the submit button.
 * onCreate must run initData first because every init method reads map_demand, Type and State.
 * Non-empty counts and remarks are written back in onStop unless finishActivity has set isFinish,
 * and commitDemand writes them before starting the upload task.
 */
package com.ralvebex.pointshow.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.DemandBarAdapter;
import com.ralvebex.pointshow.http.DBManager;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.UploadAsynTask;
import com.ralvebex.pointshow.view.ContactDialog;
import com.ralvebex.pointshow.view.EditListView;
import com.ralvebex.pointshow.view.ListViewDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class DemandActivity extends TopTitleActivity implements View.OnClickListener {

	private ListViewDialog dialog;
	private ContactDialog contactdialog;

	private DBManager dbManager;

	private int DemandID;
	private int CompanyID;
	private Button btn_commit;

	private ArrayList<HashMap<String, Object>> list_bar;
	private EditListView listView1, listView_Bar;
	private DemandBarAdapter adapter;

	private int Type;
	private int State;

	private HashMap<String, Object> map_demand;

	/**
	 * Set only by finishActivity, so the onStop that follows that call skips saveEdit.
	 */
	private boolean isFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.demand);

		// Must run before the view setup, which reads DemandID, Type, State and map_demand.
		initData();
		initView1();
		initView2();
		initView3();
		initOtherView();

	}

	@Override
	protected void onStop() {
		super.onStop();

		if (! isFinish) {
			saveEdit();
		}

	}

	private void initData() {
		dbManager = DBManager.getInstance(this);

		// Both extras default to -1 when absent, and Type -1 takes every non-zero branch below.
		DemandID = this.getIntent().getIntExtra("DemandID", -1);
		Type = this.getIntent().getIntExtra("Type", -1);

		map_demand = dbManager.getDemand(Type, DemandID);

		CompanyID = SysUtil.ObjToInt(map_demand.get("CompanyID"));
		State = SysUtil.ObjToInt(map_demand.get("State"));

	}

	private void initView1() {
		// Two one-column rows, exhibition name first and company name second, both bound to
		// item_title.
		ArrayList<HashMap<String, String>> map_list1 = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("item", SysUtil.ObjToStr(map_demand.get("ExpoName")));
		map_list1.add(map);
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("item", SysUtil.ObjToStr(map_demand.get("CompanyName")));
		map_list1.add(map1);

		SimpleAdapter adapter1 = new SimpleAdapter(this, map_list1,
				R.layout.demand_title_item, new String[] { "item" },
				new int[] { R.id.item_title });

		listView1 = (EditListView) this.findViewById(R.id.list1);
		listView1.setAdapter(adapter1);

	}

	private void initView2() {
		RelativeLayout contact_layout = (RelativeLayout) findViewById(R.id.demand_contact_layout);
		RelativeLayout myinfo_layout = (RelativeLayout) findViewById(R.id.demand_myinfo_layout);
		final TextView contact_tv = (TextView) findViewById(R.id.demand_contact_tv);

		int ContactID = SysUtil.ObjToInt(map_demand.get("ContactID"));

		HashMap<String, Object> map_contact = dbManager.getContact(Type,
				ContactID);
		String btn_text = SysUtil
				.ObjToStr(map_contact.get("ContactName"));

		// Type 0 builds a picker over the company's contacts; choosing one shows its name and
		// stores its ContactID on the demand at once.
		if (Type == 0) {
			ArrayList<HashMap<String, Object>> contacts_list = dbManager
					.getContacts(CompanyID);
			SimpleAdapter adapter = new SimpleAdapter(this, contacts_list,
					R.layout.my_spinner, new String[] { "ContactName" },
					new int[] { android.R.id.text1 });
			dialog = new ListViewDialog(this);
			dialog.setContentView(R.layout.listview_dialog);
			dialog.setList(contacts_list, adapter);
			dialog.setOnListViewItemClickListener(
					new ListViewDialog.OnListViewItemClickListener() {
						@Override
						public void onListViewItemClick(int ID, String Value) {
							contact_tv.setText(Value);
							setDemandContact(ID);
						}
					}, "ContactID", "ContactName");
			dialog.setTitle("选择联系人");

			myinfo_layout.setOnClickListener(this);
			contact_layout.setOnClickListener(this);
		} else {
			myinfo_layout.setVisibility(View.GONE);
			contact_layout.setOnClickListener(this);
			showContactTome(ContactID);
			findViewById(R.id.line_myinfo).setVisibility(View.GONE);
		}

		// ContactID 0 means no contact is set: Type 0 shows a prompt, and other types hide the row
		// because showContactTome built no dialog for 0.
		if (ContactID == 0) {
			if (Type == 0) {
				contact_tv.setText("选择联系人");
			} else {
				contact_layout.setVisibility(View.GONE);
			}
		} else {
			contact_tv.setText(btn_text);
		}

	}

	private void initView3() {
		// Type 0 reads its own bar products and passes the demand State to the adapter; other
		// types read getBarProducts_Tome and always pass state 1.
		if (Type == 0) {
			list_bar = dbManager.getBarProducts(DemandID);
			listView_Bar = (EditListView) this.findViewById(R.id.list_bar);
			adapter = new DemandBarAdapter(this, list_bar);
			adapter.setDemandState(State);
		} else {
			list_bar = dbManager.getBarProducts_Tome(DemandID);
			listView_Bar = (EditListView) this.findViewById(R.id.list_bar);
			adapter = new DemandBarAdapter(this, list_bar);
			adapter.setDemandState(1);
		}
		listView_Bar.setAdapter(adapter);

	}

	private void initOtherView() {
		btn_commit = (Button) findViewById(R.id.btn_commit);

		// State 0 labels the button "提交" (submit), any other State "修改" (edit); onClick makes the
		// same State test to choose commitDemand or editDemand.
		if (Type == 0) {
			if (State == 0) {
				btn_commit.setText("提交");
				initTitle("返回", "详细需求单", "");
			} else {
				btn_commit.setText("修改");
				initTitle("返回", "详细需求单", "");
			}
			btn_commit.setOnClickListener(this);
			setGone(R.id.btnRight);
		} else {
			initTitle("返回", "详细需求单", "");
			setGone(R.id.btnRight);
			btn_commit.setVisibility(View.GONE);

		}

	}

	private void saveEdit() {

		// Only Type 0 writes back. For each row, an empty Count or Remark string is skipped, so
		// the stored value for that field stays as it was.
		if (Type == 0) {
			int size = list_bar.size();
			for (int i = 0; i < size; i++) {

				String count_str = SysUtil.ObjToStr(list_bar.get(i)
						.get("Count"));
				if (!"".equals(count_str)) {
					dbManager.setBarProductCount(SysUtil.ObjToInt(list_bar.get(i)
							.get("ID")), count_str);
				}

				String remark_str = SysUtil.ObjToStr(list_bar.get(i).get("Remark"));

				if (!"".equals(remark_str)) {
					dbManager.setBarProductRemark(SysUtil.ObjToInt(list_bar.get(i)
							.get("ID")), remark_str);
				}
			}

		}

	}

	/**
	 * 弹出联系人列表对话框
	 * 
	 * @param Type
	 */
	private void showContactDialog(int Type) {
		// The picker opens only while State is 0, and the read-only dialog only when a non-zero
		// ContactID let showContactTome create it.
		if (Type == 0) {
			if (State == 0) {
				dialog.show();
			}
		} else {
			if (contactdialog != null) {
				contactdialog.show();
			}

		}
	}

	/**
	 * 提交需求单
	 */
	private void commitDemand() {
		// Saving first makes the upload see the latest counts and remarks.
		saveEdit();
		new UploadAsynTask(this).execute(DemandID);
	}

	/**
	 * Sets isFinish before finish() so the onStop that follows does not run saveEdit.
	 */
	public void finishActivity() {
		isFinish = true;
		this.finish();
	}

	/**
	 * 设置需求单中联系人
	 * 
	 * @param ContactID
	 */
	public void setDemandContact(int ContactID) {
		dbManager.addDemandContact(DemandID, ContactID);

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.demand_contact_layout:
			showContactDialog(Type);
			break;
		case R.id.demand_myinfo_layout:
			intent = new Intent(this, MyCardActivity.class);
			intent.putExtra("Title", getString(R.string.mycard));
			intent.putExtra("Type", "3");
			startActivity(intent);
			break;
		case R.id.btn_commit:
			if (State == 0) {
				commitDemand();
			} else {
				editDemand();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 修改已提交的需求单
	 */
	private void editDemand() {
		new EditDemandAsyncTask().execute();
	}

	/**
	 * Reopens a submitted demand: the background step sets its stored state to 0, then the UI
	 * thread reloads the products, relabels the button and returns RESULT_OK, which makes
	 * DemandListActivity reload its list.
	 */
	private class EditDemandAsyncTask extends AsyncTask<Void, Void, Void> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = SysUtil.progressDialog(DemandActivity.this, null, null);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean flag = false;
					// Back closes the activity and cancels the task; consuming the key keeps the
					// dialog from handling it as well.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						DemandActivity.this.finish();
						EditDemandAsyncTask.this.cancel(true);
						EditDemandAsyncTask.this.dialog = null;
						flag = true;
					}
					return flag;
				}
			});
			dialog.show();

			listView_Bar.removeAllViews();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			dbManager.setDemandState(DemandID, 0);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			State = 0;
			// list_bar is then pointed at a freshly loaded list, so a new adapter is built on that
			// list with the new State 0.
			list_bar.clear();

			list_bar = dbManager.getBarProducts(DemandID);
			adapter = new DemandBarAdapter(DemandActivity.this, list_bar);
			adapter.setDemandState(State);
			listView_Bar.setAdapter(adapter);
			btn_commit.setText("提交");
			dialog.cancel();
			setResult(RESULT_OK);

			super.onPostExecute(result);
		}

	}

	/**
	 * Builds the dialog only for a non-zero ContactID; otherwise contactdialog stays null and
	 * showContactDialog does nothing for these types.
	 */
	private void showContactTome(int ContactID) {

		if (ContactID != 0) {
			HashMap<String, Object> map_contact = dbManager.getContact(Type,
					ContactID);

			contactdialog = new ContactDialog(this, R.style.contactdlg);
			contactdialog.setContentView(R.layout.contact_dialog);

			contactdialog.setName(
					SysUtil.ObjToStr(map_contact.get("ContactName")), null);
			contactdialog.setMobileNo(
					SysUtil.ObjToStr(map_contact.get("MobileNo")));
			contactdialog.setOfficeNo(
					SysUtil.ObjToStr(map_contact.get("OfficeNo")));
			contactdialog.setEmail(SysUtil.ObjToStr(map_contact.get("Email")));

		}
	}

}
