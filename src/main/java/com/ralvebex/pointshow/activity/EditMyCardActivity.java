/*
 * Lets the user edit their card. Contact details arrive as intent extras, and getData turns them
 * into eight Title/Item/Hint rows for EditMyCardAdapter, shown in the EditListView. The create
 * button runs createCard, which reads the edited values back by row position, validates them and
 * hands a request map to CreateCardTask. That task calls WebService.UpdateUserInfo off the main
 * thread, replaces Common.loginUser with the first returned record, then opens MyCardActivity and
 * closes this screen. The row order built in getData must match the indices read in createCard.
 */
package com.ralvebex.pointshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.EditMyCardAdapter;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.view.EditListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditMyCardActivity extends TopTitleActivity {
	private EditMyCardAdapter adapter;
	private EditListView mListView;
	private ClickListener clicklistener;

	private Button btn_createcard;
	private Button btn_cancel;
	private ArrayList<HashMap<String, String>> map_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_mycard);
		InitView();
	}

	private void InitView() {
		clicklistener = new ClickListener();
		initTitle("返回", "编辑名片", "");
		setGone(R.id.btnRight);
		btn_createcard = (Button) findViewById(R.id.btn_createcard);
		btn_createcard.setOnClickListener(clicklistener);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(clicklistener);
		// getData must run before the adapter is built, because it is what creates map_list.
		getData();
		adapter = new EditMyCardAdapter(this, map_list);
		mListView = (EditListView) findViewById(R.id.editlist);
		mListView.setAdapter(adapter);
	}

	private void getData() {
		map_list = new ArrayList<HashMap<String, String>>();
		String ContactName = null;
		String MobileNo = null;
		String OfficeNo = null;
		String Email = null;
		String Fax = null;
		String CompanyName = null;
		String addr = null;

		// Without extras every field stays null, so each row starts with no value.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			ContactName = bundle.getString("ContactName");
			MobileNo = bundle.getString("MobileNo");
			OfficeNo = bundle.getString("OfficeNo");
			Email = bundle.getString("Email");
			Fax = bundle.getString("Fax");
			CompanyName = bundle.getString("CompanyName");
			addr = bundle.getString("Addr");
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map_list.add(getMap(map, "姓名：", ContactName, "*"));
		map_list.add(getMap(map, "手机：", MobileNo, "*"));
		map_list.add(getMap(map, "办公：", OfficeNo, "*"));
		map_list.add(getMap(map, "邮箱：", Email, "*"));
		map_list.add(getMap(map, "传真：", Fax, "*"));
		map_list.add(getMap(map, "公司：", CompanyName, "*"));
		// The address is stored as "line1|line2"
		if (addr != null) {
			if (addr.contains("|")) {
				map_list.add(getMap(map, "地址1：", addr.substring(0, addr.indexOf("|")), "*"));
				try {
					map_list.add(getMap(map, "地址2：", addr.substring(addr.indexOf("|") + 1), "*"));
				} catch (StringIndexOutOfBoundsException exception) {
					exception.printStackTrace();
					map_list.add(getMap(map, "地址2：", "", "*"));
				}
			} else {
				map_list.add(getMap(map, "地址1：", addr, "*"));
				map_list.add(getMap(map, "地址2：", "", "*"));
			}
		} else {
			map_list.add(getMap(map, "地址1：", "", "*"));
			map_list.add(getMap(map, "地址2：", "", "*"));
		}

	}

	/**
	 * Returns a new map on each call, so rows never share state.
	 */
	private HashMap<String, String> getMap(HashMap<String, String> map, String title, String item, String hint) {
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("Title", title);
		map1.put("Item", item);
		map1.put("Hint", hint);
		return map1;
	}

	private void createCard() {
		// Email is checked first, and only when non-empty: the first '@' must be neither the first
		// nor the last character. For "a@b" indexOf is 1 and length-1 is 2, so it passes; "@b" and
		// "ab@" are rejected.
		String em = adapter.getEditText(3);
		if (em != null && !em.equals("") && (em.indexOf("@") <= 0 || em.indexOf("@") >= em.length() - 1)) {
			Toast.makeText(this, "请输入正确的EMAIL格式", Toast.LENGTH_SHORT).show();
			return;
		}

		String name = adapter.getEditText(0);
		if (name == null || "".equals(name)) {
			Toast.makeText(this, "名字不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		String mobileno = adapter.getEditText(1);
		if (mobileno == null || "".equals(mobileno)) {
			Toast.makeText(this, "手机不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// Empty optional fields are left out of the request. Some keys differ from the incoming
		// extras: Fax becomes FaxNo and Addr becomes Address.
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (adapter.getEditText(0) != null && !"".equals(adapter.getEditText(0))) {
			map.put("ContactName", adapter.getEditText(0));
		}
		if (adapter.getEditText(1) != null && !"".equals(adapter.getEditText(1))) {
			map.put("MobileNo", adapter.getEditText(1));
		}
		if (adapter.getEditText(2) != null && !"".equals(adapter.getEditText(2))) {
			map.put("OfficeNo", adapter.getEditText(2));
		}
		if (adapter.getEditText(3) != null && !"".equals(adapter.getEditText(3))) {
			map.put("Email", adapter.getEditText(3));
		}
		if (adapter.getEditText(4) != null && !"".equals(adapter.getEditText(4))) {
			map.put("FaxNo", adapter.getEditText(4));
		}
		if (adapter.getEditText(5) != null && !"".equals(adapter.getEditText(5))) {
			map.put("CompanyName", adapter.getEditText(5));
		}
		// Address is always sent. If both lines are filled they are joined as "line1|line2", the
		// same format getData splits. A single filled line is sent alone, and an empty string is
		// sent when both are blank.
		if (!isNull(adapter.getEditText(6))&&!isNull(adapter.getEditText(7))) {
			map.put("Address", adapter.getEditText(6) + "|" + adapter.getEditText(7));
		}else if(!isNull(adapter.getEditText(6))&&isNull(adapter.getEditText(7))){
			map.put("Address", adapter.getEditText(6));
		}else if(isNull(adapter.getEditText(6))&&!isNull(adapter.getEditText(7))){
			map.put("Address", adapter.getEditText(7));
		}else{
			map.put("Address","");
		}
		new CreateCardTask(this, map).execute();
	}

	/**
	 * True for null or the empty string.
	 */
	private boolean isNull(String str){
		boolean isNull=false;
		if(str==null||"".equals(str)){
			isNull=true;
		}
		return isNull;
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
	 * 事件监听
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_createcard:
				createCard();
				break;
			case R.id.btn_cancel:
				finish();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Runs the upload behind a progress dialog. The dialog is built in the constructor so the
	 * back-key handler is attached before onPreExecute shows it.
	 */
	private class CreateCardTask extends AsyncTask<Void, Void, Boolean> {
		private Context context;
		private HashMap<String, Object> map;
		private Dialog dialog;
		public CreateCardTask(Context context, HashMap<String, Object> map) {
			this.context = context;
			this.map = map;
			dialog = SysUtil.progressDialog(context, null, null);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean isConsume = false;
					// Back while saving closes this screen and cancels the task with interruption.
					// A cancelled AsyncTask gets onCancelled rather than onPostExecute, so no
					// toast or navigation follows. Other keys are not consumed.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						EditMyCardActivity.this.finish();
						cancel(true);
						isConsume = true;
					}
					return isConsume;
				}
			});
		}

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			List<HashMap<String, Object>> list = WebService.UpdateUserInfo(context, map);
			// No record back (network or server failure): nothing is saved.
			if (list == null || list.size() == 0)
				return false;
			// Only the first returned record is kept, and it replaces the shared logged-in user.
			Common.loginUser = list.get(0);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (!result) {
				Toast.makeText(context, "名片生成失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// On success this opens MyCardActivity with Type "3". FLAG_ACTIVITY_NO_HISTORY keeps
			// that screen out of the back stack once left, and this editor finishes so back does
			// not return here.
			Intent intent = new Intent(context, MyCardActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("Title", getString(R.string.mycard));
			intent.putExtra("Type", "3");
			context.startActivity(intent);
			EditMyCardActivity.this.finish();

		}
	}
}
