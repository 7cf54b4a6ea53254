/*
 * Lets the logged-in user edit their profile: onCreate builds the views from the "UserInfo" map
 * passed in the intent extras, GetData fills them, and GetUserOtherInfo loads the user's city,
 * industry and interest lists. Each network call runs on a plain Thread and reports back through a
 * Handler created on the UI thread, where message 1 means success and 0 means failure. Saving
 * sends the form to WebService.UpdateUserInfo and then replaces the stored city, industry and
 * interest lists. The avatar goes through pick or camera, then crop, then a local JPEG file, then
 * an upload, and finally the profile is sent again with the new Logo path. Child screens report
 * back through onActivityResult by request code, and the multi-select screens exchange their list
 * through Common.MultiSelectTransVar.
 */
package com.ralvebex.pointshow.activity;

import android.app.ActivityGroup;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatService;
import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.http.FormFile;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.CustomToast;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;
import com.ralvebex.pointshow.view.MainDialog;
import com.ralvebex.pointshow.view.SearchListDialog;
import com.ralvebex.pointshow.view.TopTitleView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class EditPersonInfoActivity extends ActivityGroup {

	/**
	 * The activity itself, set in onCreate before IniView runs; every helper call, including those
	 * made from worker threads, uses it as the Context.
	 */
	Context curContext;

	TopTitleView topTitleView;

	ViewFlipper layoutBody = null;
	/**
	 * Holds the birthday being edited. It starts as the current date, is overwritten by GetData's
	 * parse and by the date picker, and is read whenever a save builds "BirthDay".
	 */
	Calendar cal1 = Calendar.getInstance();

	/**
	 * Profile map from the "UserInfo" extra. It supplies the initial field values and the
	 * HoldCityID fallback, and its "Logo" entry is updated after an avatar upload.
	 */
	HashMap<String, Object> userinfo;
	/**
	 * Current selections, loaded by GetUserOtherInfo and handed by reference to the multi-select
	 * screens; SaveUserInfo adds these after deleting the old ones.
	 */
	ArrayList<HashMap<String, Object>> usercityList,userindustryList,userinterestList;
	/**
	 * Snapshot of the lists as first loaded, holding the same map objects. SaveUserInfo deletes
	 * these entries on the server before adding the current lists.
	 */
	ArrayList<HashMap<String, Object>> usercityList_old,userindustryList_old,userinterestList_old;
	
	SearchListDialog dialogCity;

	EditText tvUserName, edAliasName, edName, edEmail, edPhone, edAddress,
			edCompany, edTags, edAbout,edCitys,edIndustry,edInterest;

	EditText newpwd ;

	RadioGroup radioGroupSex;
	RadioButton btnJiBen, btnXiangXi;
	Button btnChangeImage, btnBirthday, btnCity, btnOk, btnCancel,btnViewCitys,btnViewIndustry,btnViewInterest;
	TextView tvName,tvUserType, tvCity;
	ImageView imgLogo,imgPicture;

	ClickListener clicklistener;

	Drawable drawableLogo;
	Spinner spinnerIndustry;

	/**
	 * Server path of the avatar. GetData takes it from userinfo's "Logo", a successful upload
	 * replaces it, and every update sends it as "Logo".
	 */
	String UserLogo="";

	/**
	 * Cropped avatar bitmap taken from the crop result (request 3); onDestroy recycles it.
	 */
	Bitmap SelPhoto;
	/**
	 * Camera output or picked image URI. It is passed to the crop screen and then cleared.
	 */
	private Uri imageUri;

	/**
	 * Only entries whose IndParentID is 0. Spinner positions index this list directly, so the
	 * spinner adapter and the saves must keep using the same list.
	 */
	private ArrayList<HashMap<String,Object>>industrylist=new ArrayList<HashMap<String,Object>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_person_info);
		curContext = this;
		IniView();
		GetData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * Returns before wiring anything when the intent has no extras, so the rest of the screen
	 * depends on a "UserInfo" extra being present.
	 */
	private void IniView() {
		if (getIntent().getExtras() == null) {
			return;
		}
		topTitleView = (TopTitleView) findViewById(R.id.top_view);
		topTitleView.initTitle("返回", "编辑我的资料", "");
		topTitleView.setGone(R.id.btnRight);
		topTitleView.setOnTopClickListener(new TopTitleView.OnTopClickListener() {

			@Override
			public void onTopClick(View v) {
				switch (v.getId()) {
				case R.id.btnLeft:
					EditPersonInfoActivity.this.finish();
					break;

				}
			}
		});
		
		userinfo = (HashMap<String, Object>) getIntent().getExtras()
				.getSerializable("UserInfo");

		SysUtil.Log("edit userinfo", userinfo.toString());

		layoutBody = (ViewFlipper) findViewById(R.id.layoutBody);
		clicklistener = new ClickListener();
		btnJiBen = (RadioButton) findViewById(R.id.btnJiBen);
		btnJiBen.setOnClickListener(clicklistener);
		newpwd= (EditText) findViewById(R.id.newpwd);
		btnXiangXi = (RadioButton) findViewById(R.id.btnXiangXi);
		btnXiangXi.setOnClickListener(clicklistener);

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(clicklistener);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(clicklistener);

		btnBirthday = (Button) findViewById(R.id.btnBirthday);
		btnBirthday.setOnClickListener(clicklistener);
		btnChangeImage = (Button) findViewById(R.id.btnChangeImage);
		btnChangeImage.setOnClickListener(clicklistener);

		// only top-level industries go into the spinner
		spinnerIndustry = (Spinner) findViewById(R.id.spinnerIndustry);
		for (int i=0;i<Util.getListIndustry(curContext).size();i++){
			if (SysUtil.ObjToInt(Util.getListIndustry(curContext).get(i).get("IndParentID")) ==0){
			industrylist.add(Util.getListIndustry(curContext).get(i));
			}
		}
		// Shows each top-level industry's IndName in the spinner row layout.
		SimpleAdapter saBigType = new SimpleAdapter(this,
				industrylist, R.layout.my_spinner,
				new String[] { "IndName" },
				new int[] { android.R.id.text1});
		spinnerIndustry.setAdapter(saBigType);
		
		// This adapter feeds the searchable city dialog, not a spinner; the dialog is given
		// btnCity to show the chosen city.
		SimpleAdapter saCity = new SimpleAdapter(this,
				Util.getAllCitys(curContext), R.layout.my_spinner,
				new String[] { "CityName" },
				new int[] { android.R.id.text1});
		btnCity = (Button) findViewById(R.id.btnCity);
		btnCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogCity.show();
			}
		});
		// The click listener above refers to dialogCity, which is safe because the dialog is
		// created before any click can arrive.
		dialogCity = new SearchListDialog(this);
		dialogCity.setContentView(R.layout.searchlist_dialog);
		dialogCity.setList(Util.getAllCitys(curContext), saCity);
		dialogCity.setBtn(btnCity);

		tvName = (TextView) findViewById(R.id.tvName);
		tvUserType = (TextView) findViewById(R.id.tvUserType);
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvUserName = (EditText) findViewById(R.id.tvUserName);
		edAliasName = (EditText) findViewById(R.id.edAliasName);
		edName = (EditText) findViewById(R.id.ed_name);
		edEmail = (EditText) findViewById(R.id.edEmail);
		edPhone = (EditText) findViewById(R.id.edPhone);
		edAddress = (EditText) findViewById(R.id.edAddress);
		edTags = (EditText) findViewById(R.id.edTags);
		edAbout = (EditText) findViewById(R.id.edAbout);
		edCompany = (EditText) findViewById(R.id.edCompany);
		radioGroupSex = (RadioGroup) findViewById(R.id.radioGroupSex);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		
		edCitys = (EditText) findViewById(R.id.edCitys);
		edIndustry = (EditText) findViewById(R.id.edIndustry);
		edInterest = (EditText) findViewById(R.id.edInterest);
		btnViewCitys = (Button) findViewById(R.id.btnViewCitys);
		btnViewCitys.setOnClickListener(clicklistener);
		btnViewIndustry = (Button) findViewById(R.id.btnViewIndustry);
		btnViewIndustry.setOnClickListener(clicklistener);
		btnViewInterest = (Button) findViewById(R.id.btnViewInterest);
		btnViewInterest.setOnClickListener(clicklistener);
		
		// Started last so that edCitys, edIndustry and edInterest are already bound when its
		// handler writes the joined names into them.
		GetUserOtherInfo();
		
		
	}

	/**
	 * Copies userinfo into the widgets. It needs IniView to have bound the views and built
	 * industrylist and dialogCity first.
	 */
	private void GetData() {
		
		tvCity.setText(SysUtil.ObjToStr(userinfo.get("HoldCityName")));
		tvName.setText(SysUtil.ObjToStr(userinfo.get("UserAlias")));
		tvUserType.setText(SysUtil.ObjToStr(userinfo.get("RoleName")));
		tvUserName.setText(SysUtil.ObjToStr(userinfo.get("UserName")));
		edAliasName.setText(SysUtil.ObjToStr(userinfo.get("UserAlias")));
		edName.setText(SysUtil.ObjToStr(userinfo.get("ContactName")));
		if (SysUtil.ObjToInt(userinfo.get("Sex")) == 1) {
			radioGroupSex.check(R.id.radio1);
		} else if (SysUtil.ObjToInt(userinfo.get("Sex")) == 2) {
			radioGroupSex.check(R.id.radio2);
		}
		// A birthday that fails to parse is ignored, so cal1 keeps the current date. For example,
		// "1990-03-07" sets cal1, and the button then reads 1990年3月7日, because Calendar months are
		// 0-based and need the +1.
		String bir_str=SysUtil.GetDate(SysUtil
				.ObjToStr(userinfo.get("BirthDay")));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			cal1.setTime(sdf.parse(bir_str));
		} catch (ParseException e) {

		}
		btnBirthday.setText(cal1.get(Calendar.YEAR) + "年"
				+ (cal1.get(Calendar.MONTH) + 1) + "月"
				+ cal1.get(Calendar.DATE) + "日");
		edEmail.setText(SysUtil.ObjToStr(userinfo.get("Email")));
		edPhone.setText(SysUtil.ObjToStr(userinfo.get("MobileNo")));
		// When the saved Address is blank, the field is pre-filled with the login user's CityName.
		if (SysUtil.ObjToStr(userinfo.get("Address")).trim().equals("")) {
			edAddress.setText(SysUtil.ObjToStr(Util.getLoginUser(curContext)
					.get("CityName")));
		} else {
			edAddress.setText(SysUtil.ObjToStr(userinfo.get("Address")));
		}
		edCompany.setText(SysUtil.ObjToStr(userinfo.get("CompanyName")));
		edTags.setText(SysUtil.ObjToStr(userinfo.get("Tags")));
		edAbout.setText(SysUtil.ObjToStr(userinfo.get("AboutMe")));
		UserLogo=SysUtil.ObjToStr(userinfo.get("Logo"));
		
		
		// The stored IndustryID is looked up among the top-level industries only; the spinner
		// moves only when the position found is greater than 0.
		if (!SysUtil.ObjToStr(userinfo.get("IndustryID")).equals("")){
		Integer pos = Common.SearchItemPos(industrylist, "IndustryID", SysUtil.ObjToStr(userinfo.get("IndustryID")));
		if (pos>0){
			spinnerIndustry.setSelection(pos, true);
		}
		}
		
		// When HoldCityID is missing or not in the full city list, the dialog keeps its default
		// selection.
		if (!SysUtil.ObjToStr(userinfo.get("HoldCityID")).equals("")){
			Integer pos = Common.SearchItemPos(Util.getAllCitys(curContext), "CityID", SysUtil.ObjToStr(userinfo.get("HoldCityID")));
			if (pos>=0)
			{
				dialogCity.setSelection(pos);
			}
		}
		
		
		
		SetUserLogo(UserLogo);
	}

	/**
	 * Downloads the logo from WebService.DomainUrl plus logoUrl on a worker thread and shows it in
	 * imgLogo, or the default person image if it fails. A progress toast stays up until the
	 * handler runs.
	 */
	private void SetUserLogo(final String logoUrl) {
		final CustomToast dlg = SysUtil.createProgressCustomToast("加载中...",
				curContext);
		// Created on the calling UI thread, so handleMessage can touch imgLogo; drawableLogo is
		// the field the two threads share.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					imgLogo.setImageDrawable(drawableLogo);
				} else {
					imgLogo.setImageResource(R.drawable.logo_default_person);
				}
				dlg.cancel();
			}
		};
		Thread thread = new Thread() {
			public void run() {
				try {
					
					drawableLogo = null;
					System.gc();
					try {
						SysUtil.Log("aaaa", WebService.DomainUrl+logoUrl+" |");
						// Any download or decode error is swallowed and leaves drawableLogo null,
						// which sends message 0 and shows the default image.
						drawableLogo = Drawable
								.createFromStream(
										new URL(WebService.DomainUrl+logoUrl)
												.openStream(), "");
					} catch (Exception e) {
					}
					if (drawableLogo != null) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
				}
			}
		};
		thread.start();
	}

	/**
	 * Opens the picker at cal1's date. The chosen 0-based monthOfYear is stored as is and shown
	 * with +1, so picking March stores 2 and displays 3月.
	 */
	private void SetBirthday() {
		Dialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						btnBirthday.setText(year + "年" + (monthOfYear + 1) + "月"
								+ dayOfMonth + "日");
						cal1.set(Calendar.YEAR, year);
						cal1.set(Calendar.MONTH, monthOfYear);
						cal1.set(Calendar.DATE, dayOfMonth);
					}
				}, cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH),
				cal1.get(Calendar.DATE));
		dialog.show();
	}

	private void SaveUserInfo() {
		String em=edEmail.getText().toString().trim();
		// An empty email is allowed. Otherwise "@" must appear after the first character and
		// before the last: "a@b" passes (index 1, length 3), while "@b", "a@" and "ab" are
		// rejected.
		if (!em.equals("") && (em.indexOf("@")<=0 || em.indexOf("@")>=em.length()-1)) {
			Toast.makeText(curContext, "请输入正确的EMAIL格式", Toast.LENGTH_SHORT).show();
				return;
		}else{
		// Dismissed in the handler on both outcomes.
		final Dialog dlg = SysUtil.progressDialog(curContext, "", "请稍候...");
		dlg.show();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// On success the username is written to preferences. The password preference is
				// rewritten only when a new password was typed and a stored password already
				// exists.
				if (msg.what == 1) {
					if (!newpwd.getText().toString().trim().equals(""))
					{

						SysUtil
						.writePreferences(
								curContext,
								"username",
								Util.getLoginUser(
										curContext)
										.get("UserName").toString());
						// A kept password follows the change; none is kept without remember-password.
						if (!SysUtil.readPreferences(curContext, "password").equals(""))
				SysUtil
						.writePreferences(
								curContext,
								"password",
								Util.getLoginUser(
										curContext)
										.get("UserPassword").toString());
					}else{

						SysUtil
						.writePreferences(
								curContext,
								"username",
								Util.getLoginUser(
										curContext)
										.get("UserName").toString());
					}
					Toast.makeText(curContext, "修改成功",
							Toast.LENGTH_SHORT).show();
					// RESULT_OK is set only on this path, so the caller learns that the profile
					// changed.
					EditPersonInfoActivity.this
							.setResult(RESULT_OK);
					EditPersonInfoActivity.this.finish();
				} else {
					Toast.makeText(curContext, "修改失败",
							Toast.LENGTH_SHORT).show();
				}
				dlg.dismiss();
			}
		};
		Thread thread = new Thread() {
			public void run() {
				try {
					HashMap<String, Object> newUserInfo = new HashMap<String, Object>();
					newUserInfo
							.put("UserID",
									Util.getLoginUser(
											curContext)
											.get("UserID"));
					// 保持与登陆者一致
					newUserInfo
							.put("MyUserID",
									Util.getLoginUser(
											curContext)
											.get("UserID"));
					newUserInfo.put("UserAlias", edAliasName.getText().toString());
					newUserInfo.put("UserName", tvUserName.getText().toString());
					newUserInfo.put("ContactName", edName.getText().toString());
					// If neither radio button is checked, "Sex" is left out of the request.
					switch (radioGroupSex.getCheckedRadioButtonId()) {
					case R.id.radio1:
						newUserInfo.put("Sex", 1);
						break;
					case R.id.radio2:
						newUserInfo.put("Sex", 2);
						break;
					}
					// Sent without zero padding, for example "1990-3-7".
					newUserInfo.put("BirthDay", cal1.get(Calendar.YEAR) + "-"
							+ (cal1.get(Calendar.MONTH) + 1) + "-"
							+ cal1.get(Calendar.DATE));
					newUserInfo.put("Email", edEmail.getText().toString());
					newUserInfo.put("MobileNo", edPhone.getText().toString());
					newUserInfo.put("Address", edAddress.getText().toString());
					newUserInfo
							.put("CompanyName", edCompany.getText().toString());
					newUserInfo.put("Tags", edTags.getText().toString());
					newUserInfo.put("AboutMe", edAbout.getText().toString());
					// Indexes industrylist by the spinner position. Any exception here reaches the
					// outer catch and the save reports failure.
					newUserInfo.put("IndustryID", industrylist.get(spinnerIndustry.getSelectedItemPosition()).get("IndustryID"));
					// Falls back to the HoldCityID received in userinfo when no city was picked in
					// the dialog.
					newUserInfo.put("CityID", dialogCity.getSelectionCityID() != null ? dialogCity.getSelectionCityID() : SysUtil.ObjToInt(userinfo.get("HoldCityID")));
					newUserInfo.put("Logo", UserLogo);
					ArrayList<HashMap<String, Object>> retlist;
					// With a blank new-password field the password keys are not sent. Otherwise
					// the login user's UserPassword goes as OldPassword together with the trimmed
					// new one.
					if (newpwd.getText().toString().trim().equals("")) {
						retlist = WebService.UpdateUserInfo(curContext,
								newUserInfo);
					}else{
						newUserInfo.put("OldPassword", Util.getLoginUser(curContext).get("UserPassword"));
						newUserInfo.put("UserPassword", newpwd.getText().toString().trim());
						retlist = WebService.UpdateUserInfo(curContext,
								newUserInfo);
					}
					
					// Each list pair runs in its own try, deleting the old entries and then adding
					// the current ones. A failure here is swallowed and does not change the
					// reported outcome.
					try {
						WebService.DelUserCity(curContext, usercityList_old);
						WebService.AddUserCity(
								curContext,SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")),usercityList);
					} catch (Exception e) {

					}
					
					try {
						WebService.DelUserIndustry(curContext, userindustryList_old);
						WebService.AddUserIndustry(
								curContext,SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")),userindustryList);
					} catch (Exception e) {

					}
					
					try {
						WebService.DelUserInterest(curContext, userinterestList_old);
						WebService.AddUserInterest(
								curContext,SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")),userinterestList);
					} catch (Exception e) {

					}
					

					// Only the profile update decides success. Its first row replaces
					// Common.loginUser before the message is sent, so the handler runs after that
					// replacement.
					if (retlist != null && retlist.size() > 0) {
						Common.loginUser = retlist.get(0);
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
			}
		};
		thread.start();
		
		
		}
	}

	/**
	 * Builds the same profile map as a save, but without MyUserID, UserName or password keys and
	 * without the CityID fallback, so "CityID" may be null.
	 */
	private HashMap<String, Object> userinfoMap() {
		HashMap<String, Object> newUserInfo = new HashMap<String, Object>();
		newUserInfo.put("UserID", Util.getLoginUser(curContext).get("UserID"));
		newUserInfo.put("UserAlias", edAliasName.getText().toString());
		newUserInfo.put("ContactName", edName.getText().toString());
		switch (radioGroupSex.getCheckedRadioButtonId()) {
		case R.id.radio1:
			newUserInfo.put("Sex", 1);
			break;
		case R.id.radio2:
			newUserInfo.put("Sex", 2);
			break;
		}
		newUserInfo.put("BirthDay", cal1.get(Calendar.YEAR) + "-"
				+ (cal1.get(Calendar.MONTH) + 1) + "-"
				+ cal1.get(Calendar.DATE));
		newUserInfo.put("Email", edEmail.getText().toString());
		newUserInfo.put("MobileNo", edPhone.getText().toString());
		newUserInfo.put("Address", edAddress.getText().toString());
		newUserInfo.put("CompanyName", edCompany.getText().toString());
		newUserInfo.put("Tags", edTags.getText().toString());
		newUserInfo.put("AboutMe", edAbout.getText().toString());
		newUserInfo.put("IndustryID", industrylist.get(spinnerIndustry.getSelectedItemPosition()).get("IndustryID"));
		newUserInfo.put("CityID", dialogCity.getSelectionCityID());
		newUserInfo.put("Logo", UserLogo);
		return newUserInfo;
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// btnJiBen and btnXiangXi act as tabs: each highlights itself in white, greys the
			// other and flips layoutBody to child 0 or 1.
			switch (v.getId()) {
			case R.id.btnJiBen:
				btnJiBen.setTextColor(Color.WHITE);
				btnXiangXi.setTextColor(Color.rgb(102, 102, 102));
				layoutBody.setDisplayedChild(0);
				break;
			case R.id.btnXiangXi:
				btnXiangXi.setTextColor(Color.WHITE);
				btnJiBen.setTextColor(Color.rgb(102, 102, 102));
				layoutBody.setDisplayedChild(1);
				break;
			case R.id.btnChangeImage:
				ShowChangeImageDialog();
				break;
			case R.id.btnBirthday:
				SetBirthday();
				break;
			case R.id.btnViewCitys:
				try{
					// The list object itself is shared. The matching onActivityResult case
					// rebuilds the text from Common.MultiSelectTransVar, which relies on the
					// "xName" keys added in GetUserOtherInfo.
					Common.MultiSelectTransVar=usercityList;
			Intent intent = new Intent(EditPersonInfoActivity.this,
					MultiCitysSelectActivity.class);
			EditPersonInfoActivity.this.startActivityForResult(intent, 11);
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
			case R.id.btnViewIndustry:
				try{
			// Industry and interest share MultiSelectActivity and are told apart by the
			// "ValueType" extra; request codes 22 and 33 route their results.
			Common.MultiSelectTransVar=userindustryList;
			Bundle bundle =new Bundle();
			bundle.putString("ValueType","industry");
			Intent intent = new Intent(EditPersonInfoActivity.this,
					MultiSelectActivity.class);
			intent.putExtras(bundle);

			EditPersonInfoActivity.this.startActivityForResult(intent, 22);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case R.id.btnViewInterest:
				try{
					Common.MultiSelectTransVar=userinterestList;
					Bundle bundle =new Bundle();
					bundle.putString("ValueType","interest");
					Intent intent = new Intent(EditPersonInfoActivity.this,
							MultiSelectActivity.class);
					intent.putExtras(bundle);

					EditPersonInfoActivity.this.startActivityForResult(intent, 33);
						}catch(Exception e){
							e.printStackTrace();
						}
				break;
			case R.id.btnOk:
				SaveUserInfo();
				break;
			case R.id.btnCancel:
				EditPersonInfoActivity.this.finish();
				break;
			}
		}
	}

	/**
	 * The preview starts with the current logo. Browse and camera both end in the crop result
	 * (request 3), which writes seluserlogo.jpg and replaces the preview, and Ok uploads that
	 * file.
	 */
	public void ShowChangeImageDialog() {
		View view = LayoutInflater.from(EditPersonInfoActivity.this).inflate(
				R.layout.change_user_image, null);
		imgPicture = (ImageView) view.findViewById(R.id.imgPicture);
		imgPicture.setImageDrawable(imgLogo.getDrawable());
		
		Button btnBrowse=(Button)view.findViewById(R.id.btnBrowse);
		Button btnCamera=(Button)view.findViewById(R.id.btnCamera);
		
		btnBrowse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BrowsePhotos();
			}
		});
		
		btnCamera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowCamera();
			}
		});

		final MainDialog mainDialog = new MainDialog(EditPersonInfoActivity.this);
		mainDialog.setTitle("更改头像");
		mainDialog.setCenterView(view);
		mainDialog
				.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {

					@Override
					public void onMainDialogOk() {
						try {
							// Reaches the mShowing field through getSuperclass, so this depends on
							// MainDialog directly extending the class that declares it; any
							// reflection failure is only printed.
							Field field = mainDialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为false，表示对话框已关闭
							field.set(mainDialog, false);
							mainDialog.dismiss();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						mainDialog.cancel();
						final Dialog dlg= SysUtil.progressDialog(curContext, "", "请稍候...");
						dlg.show();
						final Handler handler = new Handler() {
							public void handleMessage(Message msg) {
								if (msg.what > 0) {
									// Reloads the logo from the server with the new path. The
									// local preview is set just below, and the asynchronous reload
									// may replace it later.
									SetUserLogo(UserLogo);
									Toast.makeText(curContext, "头像上传成功",
											Toast.LENGTH_SHORT).show();
									imgLogo.setImageDrawable(imgPicture.getDrawable());
								EditPersonInfoActivity.this.setResult(RESULT_OK);
								} else {
									Toast.makeText(curContext, "头像上传失败",
											Toast.LENGTH_SHORT).show();
								}
								dlg.cancel();
							}
						};
						// Reads the JPEG that the crop result wrote into the app's files
						// directory. Any exception during the upload is reported as message 0.
						Thread thread = new Thread() {
							public void run() {
								try {
									getContentResolver();
									InputStream inputStream =null;
									try{
									inputStream = new FileInputStream(getApplicationContext().getFilesDir().getPath()+"/seluserlogo.jpg");
									} catch (FileNotFoundException e) {
									   e.printStackTrace();
									  }
									
									FormFile file = new FormFile(inputStream, "1111.jpg", "file1",
											 "multipart/form-data; boundary=---------------------------BoundaryString");
									String result = WebService.UploadFile(
											curContext, file);
									// Any result other than "UPLOAD_FILE_FAILED" is taken as the
									// new logo path. updateUserInfo then sends the profile
									// synchronously on this worker thread before the handler is
									// told.
									if (!"UPLOAD_FILE_FAILED".equals(result)) {
										UserLogo = result;
										updateUserInfo();
										handler.sendEmptyMessage(1);
									} else {
										handler.sendEmptyMessage(0);
									}
								} catch (Exception e) {
									handler.sendEmptyMessage(0);
								}
							}
						};
						thread.start();
						// Same reflective access as above, now setting the field to true before
						// the second dismiss.
						try {
							Field field = mainDialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设回true，使dismiss()真正关闭对话框
							field.set(mainDialog, true);
							mainDialog.dismiss();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
					}

					@Override
					public void onMainDialogCancel() {

					}
				});
		mainDialog.show();

	}

	/**
	 * Opens any openable image picker under request code 2. Failures are swallowed, so nothing
	 * happens if no picker exists.
	 */
	private void BrowsePhotos() {
		try {
			imageUri = null;
			System.gc();
			
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, 2);
		} catch (Exception e) {

		}
	}

	/**
	 * Inserts a MediaStore row to get a content URI, then asks the camera to write there. Request
	 * code 1 later crops that URI; if any step throws, nothing is started.
	 */
	private void ShowCamera() {
		try {
			imageUri = null;
			System.gc();
			Log.d("ANDRO_CAMERA", "Starting camera on the phone...");
			String fileNameString =Common.genPhotoFileName();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, fileNameString);
			values.put(MediaStore.Images.Media.DESCRIPTION,
					"Image capture by camera");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			imageUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, 1);
		} catch (Exception e) {

		}
	}

	/**
	 * Asks for a square 1:1 crop scaled to 76 by 76 and returned inline as the "data" extra, under
	 * request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 76);
		intent.putExtra("outputY", 76);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled picker, camera or crop returns here, leaving the earlier preview and lists
		// untouched.
		if (resultCode != RESULT_OK) {
			return;
		} else {
			try {
				switch (requestCode) {
				// Camera result: the photo is already at imageUri, so it goes straight to
				// cropping.
				case 1:
					System.gc();
					try{
					startPhotoZoom(imageUri);
					}catch (Exception e) {}
					imageUri = null;
					break;
				// Crop result: the bitmap is saved as JPEG at quality 75 to seluserlogo.jpg,
				// overwriting any earlier pick, and shown in the dialog preview.
				case 3:
					try {
						Bundle extras = data.getExtras();
						if (extras != null) {
							SelPhoto = extras.getParcelable("data");
							ByteArrayOutputStream stream = new ByteArrayOutputStream();  
							SelPhoto.compress(Bitmap.CompressFormat.JPEG, 75, stream); 
							try{
								FileOutputStream out = new FileOutputStream(getApplicationContext().getFilesDir().getPath()+"/seluserlogo.jpg");
								SelPhoto.compress(Bitmap.CompressFormat.JPEG, 75, out);
							}
							catch(Exception e){
								e.printStackTrace();
							}
						imgPicture.setImageBitmap(SelPhoto);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Picker result: the chosen image's URI comes back in the intent data and is sent
				// to cropping.
				case 2:
					System.gc();
					getContentResolver();
					imageUri = data.getData();
					try {
						startPhotoZoom(imageUri);
					} catch (Exception e) {

					}
					imageUri = null;
					break;
				// Joins the returned list's "xName" values with commas, for example two entries A
				// and B become "A,B". Cases 22 and 33 do the same for industry and interest.
				case 11:
					try{
						String names="";
						for (int i=0;i<Common.MultiSelectTransVar.size();i++){
							names+=SysUtil.ObjToStr(Common.MultiSelectTransVar.get(i).get("xName"));
							if (i<Common.MultiSelectTransVar.size()-1){
								names+=",";
							}
						}
						edCitys.setText(names);
						}catch (Exception e) {
							e.printStackTrace();
						}
					break;
				case 22:
					try{
						String names="";
						for (int i=0;i<Common.MultiSelectTransVar.size();i++){
							names+=SysUtil.ObjToStr(Common.MultiSelectTransVar.get(i).get("xName"));
							if (i<Common.MultiSelectTransVar.size()-1){
								names+=",";
							}
						}
						edIndustry.setText(names);
						}catch (Exception e) {
							e.printStackTrace();
						}
					break;
				case 33:
					try{
						String names="";
						for (int i=0;i<Common.MultiSelectTransVar.size();i++){
							names+=SysUtil.ObjToStr(Common.MultiSelectTransVar.get(i).get("xName"));
							if (i<Common.MultiSelectTransVar.size()-1){
								names+=",";
							}
						}
						edInterest.setText(names);
						}catch (Exception e) {
							e.printStackTrace();
						}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	
	/**
	 * Resets all six lists to empty before fetching, so the save and click code still see lists
	 * while the fetch is pending.
	 */
	private void GetUserOtherInfo(){
		usercityList = new ArrayList<HashMap<String, Object>>();
		userindustryList = new ArrayList<HashMap<String, Object>>();
		userinterestList = new ArrayList<HashMap<String, Object>>();
		usercityList_old = new ArrayList<HashMap<String, Object>>();
		userindustryList_old = new ArrayList<HashMap<String, Object>>();
		userinterestList_old = new ArrayList<HashMap<String, Object>>();
		final Dialog dlg=SysUtil.progressDialog(curContext, "", "请稍候...");
		dlg.show();
		// Runs for both messages. If any fetched list is null, the loop throws, the error is
		// logged, and the lists already processed stay filled.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dlg.dismiss();
				String names="";
				try{
					for (int i=0;i<usercityList.size();i++){
						names+=SysUtil.ObjToStr(usercityList.get(i).get("CityName"));
						if (i<usercityList.size()-1){
							names+=",";
						}
						// Adds the xID, xName and xChecked keys that the multi-select flow uses,
						// marking every loaded entry as checked.
						usercityList.get(i).put("xID",
								SysUtil.ObjToInt(usercityList.get(i).get("CityID")));
						usercityList.get(i).put("xName",
								SysUtil.ObjToStr(usercityList.get(i).get("CityName")));
						usercityList.get(i).put("xChecked", 1);
						// The old list receives the same map objects, not copies.
						usercityList_old.add(usercityList.get(i));
					}
					edCitys.setText(names);
					names="";
					for (int i=0;i<userindustryList.size();i++){
						names+=SysUtil.ObjToStr(userindustryList.get(i).get("IndName"));
						if (i<userindustryList.size()-1){
							names+=",";
						}
						userindustryList.get(i).put("xID",
								SysUtil.ObjToInt(userindustryList.get(i).get("IndustryID")));
						userindustryList.get(i).put("xName",
								SysUtil.ObjToStr(userindustryList.get(i).get("IndName")));
						userindustryList.get(i).put("xChecked", 1);
						userindustryList_old.add(userindustryList.get(i));
					}
					edIndustry.setText(names);
					names="";
					for (int i=0;i<userinterestList.size();i++){
						names+=SysUtil.ObjToStr(userinterestList.get(i).get("IntName"));
						if (i<userinterestList.size()-1){
							names+=",";
						}
						userinterestList.get(i).put("xID",
								SysUtil.ObjToInt(userinterestList.get(i).get("InterestID")));
						userinterestList.get(i).put("xName",
								SysUtil.ObjToStr(userinterestList.get(i).get("IntName")));
						userinterestList.get(i).put("xChecked", 1);
						userinterestList_old.add(userinterestList.get(i));
					}
					edInterest.setText(names);
				}catch (Exception e) {
					Log.e("EDITUSERINFO",e.toString());
				}
			}
		};
		Thread thread = new Thread() {
			public void run() {
				try {
					usercityList = WebService.GetUserCity(
							curContext,
							SysUtil.ObjToInt(Util.getLoginUser(
									curContext).get("UserID")));
					userindustryList = WebService.GetUserIndustry(
							curContext,
							SysUtil.ObjToInt(Util.getLoginUser(
									curContext).get("UserID")));
					userinterestList = WebService.GetUserInterest(
							curContext,
							SysUtil.ObjToInt(Util.getLoginUser(
									curContext).get("UserID")));
					// Success requires all three lists to be non-null.
					if (usercityList != null && userindustryList!=null&&userinterestList!=null ) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
			}
		};
		thread.start();
	}
	
	
	/**
	 * Drops the image references and recycles the cropped bitmap so its memory is released with
	 * the activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		imageUri=null;
		drawableLogo=null;
		imgLogo.setImageDrawable(null);
		if (imgPicture!=null){
			imgPicture.setImageDrawable(null);
		}
		if (SelPhoto!=null && !SelPhoto.isRecycled()){
			SelPhoto.recycle();
			SelPhoto=null;
		}
		System.gc();
	}


	/**
	 * Called from the upload thread. It sends the profile with the new UserLogo but without
	 * MyUserID, UserName, password or list changes, and then copies Logo into userinfo.
	 */
	private void updateUserInfo(){
		HashMap<String, Object> newUserInfo = new HashMap<String, Object>();
		newUserInfo.put("UserID", Util.getLoginUser(curContext).get("UserID"));
		newUserInfo.put("UserAlias", edAliasName.getText().toString());
		newUserInfo.put("ContactName", edName.getText().toString());
		switch (radioGroupSex.getCheckedRadioButtonId()) {
		case R.id.radio1:
			newUserInfo.put("Sex", 1);
			break;
		case R.id.radio2:
			newUserInfo.put("Sex", 2);
			break;
		}
		newUserInfo.put("BirthDay", cal1.get(Calendar.YEAR) + "-"
				+ (cal1.get(Calendar.MONTH) + 1) + "-"
				+ cal1.get(Calendar.DATE));
		newUserInfo.put("Email", edEmail.getText().toString());
		newUserInfo.put("MobileNo", edPhone.getText().toString());
		newUserInfo.put("Address", edAddress.getText().toString());
		newUserInfo.put("CompanyName", edCompany.getText().toString());
		newUserInfo.put("Tags", edTags.getText().toString());
		newUserInfo.put("AboutMe", edAbout.getText().toString());
		// An industry index out of range is only logged, and the update is then sent without
		// "IndustryID".
		try {
			newUserInfo.put("IndustryID", industrylist.get(spinnerIndustry.getSelectedItemPosition()).get("IndustryID"));
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			Log.e("Error", e+"");
		} 
		
		newUserInfo.put("CityID", dialogCity.getSelectionCityID() != null ? dialogCity.getSelectionCityID() : SysUtil.ObjToInt(userinfo.get("HoldCityID")));
		newUserInfo.put("Logo", UserLogo);
		
		ArrayList<HashMap<String, Object>> retlist = WebService.UpdateUserInfo(curContext,
				newUserInfo);
		if (retlist != null && retlist.size() > 0)
			Common.loginUser = retlist.get(0);
		userinfo.put("Logo", UserLogo);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always sets RESULT_CANCELED before finishing, which replaces a RESULT_OK set
		// earlier by an avatar upload.
		if (keyCode==KeyEvent.KEYCODE_BACK)
		{
			EditPersonInfoActivity.this.setResult(RESULT_CANCELED);
			EditPersonInfoActivity.this.finish();
		return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

}
