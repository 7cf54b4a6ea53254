/*
 * Runs the login screen: it restores saved credentials, checks the server for a newer client, and
 * then either logs in automatically or waits for the user to log in or register. Each network call
 * (login, register, update check, APK download) runs on a plain Thread and reports back with an
 * empty Message whose what is 1 for success and 0 for failure, to a Handler created on the UI
 * thread. After the update check, IniView decides whether auto-login may run. A successful login
 * saves the form state to preferences, loads or creates the user's privilege record in Common,
 * starts LocationService and opens MainViewActivity.
 */
package com.ralvebex.pointshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.http.DBManager;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.LocationService;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;
import com.ralvebex.pointshow.view.MainDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class LoginActivity extends StatActivity {
	Button btnLogin;
	Button btnReg;
	EditText edLoginUsername;
	EditText edPassword;
	CheckBox checkRemeberPassword;
	CheckBox checkAutoLogin;
	Context curContext;
	ClickListener clicklistener;
	/**
	 * Update details returned by the server for the installed versionName, written by the
	 * SoftUpdate thread and read by ShowUpdateDialog. It is null when no update was offered.
	 */
	HashMap<String, Object> verData = null;
	/**
	 * Set only when an update was offered; IniView then skips auto-login so the update dialog is
	 * not left behind by navigation.
	 */
	Boolean haveApkUpdate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		curContext = this;
		clicklistener = new ClickListener();
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(clicklistener);

		btnReg = (Button) findViewById(R.id.btnReg);
		btnReg.setOnClickListener(clicklistener);

		edLoginUsername = (EditText) findViewById(R.id.edLoginUsername);
		edPassword = (EditText) findViewById(R.id.edPassword);
		checkRemeberPassword = (CheckBox) findViewById(R.id.checkRemeberPassword);
		checkAutoLogin = (CheckBox) findViewById(R.id.checkAutoLogin);

		int remeberpass = Util.getsPrefernces(curContext).getInt(
				"remeberpassword", 0);
		if (remeberpass == 1) {
			checkRemeberPassword.setChecked(true);
			edLoginUsername.setText(Util.getsPrefernces(curContext).getString(
					"username", ""));
			edPassword.setText(Util.getsPrefernces(curContext).getString(
					"password", ""));
		} else {
			checkRemeberPassword.setChecked(false);
			edLoginUsername.setText("");
			edPassword.setText("");
		}
		// IniView is reached only through the handler in SoftUpdate. When the intent flags equal
		// 1, or when SoftUpdate throws, there is no update check, no auto-login and no location
		// prompt.
		if (getIntent().getFlags() != 1) {
			try {
				SoftUpdate();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs on the UI thread after the update check has finished, so auto-login never starts while
	 * that check is pending.
	 */
	private void IniView() {
		int autologin = Util.getsPrefernces(curContext)
				.getInt("autologin", 0);
		if (autologin == 1) {
			checkAutoLogin.setChecked(true);
			if (getIntent().getFlags() != 1 && !this.haveApkUpdate)
				GoLogin();
		} else {
			checkAutoLogin.setChecked(false);
		}
		// A value of -1 means the location prompt has never been answered; UseLBSDialog stores 1
		// or 0, so the prompt is shown at most until the user answers it once.
		if (Util.getsPrefernces(curContext).getInt("uselbs", -1) == -1) {
			UseLBSDialog(curContext).show();
		}
	}

	/**
	 * The Handler is built on the calling (UI) thread, so the worker's result is handled there.
	 * The login counts as successful only when the login call succeeds and the privilege lookup
	 * returns a list, even an empty one.
	 */
	public void GoLogin() {
		final Dialog dlg = SysUtil.progressDialog(curContext, "", "正在登录...");
		dlg.show();

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dlg.dismiss();
				if (msg.what > 0) {
					SaveLoginParam();
					Intent intent = new Intent(LoginActivity.this,
							MainViewActivity.class);
					startActivity(intent);
					startService(new Intent(LoginActivity.this,
							LocationService.class));
					LoginActivity.this.finish();
				} else {
					Toast.makeText(curContext, "登陆失败！",
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		Thread threadLogin = new Thread() {
			@Override
			public void run() {
				Boolean ret = WebService.Login(
						curContext,
						edLoginUsername.getText().toString(),
						edPassword.getText()
								.toString());
				if (ret) {
					// ------getUserPrivilege------
					ArrayList<HashMap<String, Object>> ret1 = WebService
							.GetUserPrivilege(curContext, SysUtil
									.ObjToInt(Util.getLoginUser(curContext).get(
											"UserID")));
					if (ret1 != null) {
						if (ret1.size() > 0) {
							// Common.AnalyticUserPrivilege works on the record just stored in
							// Common.loginUserPrivilege, so the assignment must come first.
							Common.loginUserPrivilege = ret1.get(0);
							Common.AnalyticUserPrivilege();
						} else {
							// The user has no privilege record yet, so a default one is created.
							// Success is still reported below even if that creation returns
							// nothing, in which case Common.loginUserPrivilege is left unchanged.
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("UserID", SysUtil.ObjToInt(Util
									.getLoginUser(curContext).get("UserID")));
							data.put("ShowImg", 1);
							data.put("DistRange", 2);
							data.put("ShowFocus", "1111");
							data.put("OpenFriend", "111");
							data.put("OpenPosition", "11111");
							ArrayList<HashMap<String, Object>> ret11 = WebService
									.AddUserPrivilege(curContext, data);
							if (ret11 != null && ret11.size() > 0) {
								Common.loginUserPrivilege = ret11.get(0);
								Common.AnalyticUserPrivilege();
							}
						}
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		};
		threadLogin.start();
	}

	/**
	 * The username field doubles as the registration email, so it must be non-empty and pass
	 * SysUtil.checkEmail before any request is sent. Unlike login, this check does not trim the
	 * value.
	 */
	private void GoRegister() {

		final String em = edLoginUsername.getText().toString();

		if (em.equals("")) {
			Toast.makeText(curContext, "您好像还没有输入注册邮箱哦!",
					Toast.LENGTH_SHORT).show();
		} else if (!SysUtil.checkEmail(em)) {
			Toast.makeText(curContext, "您的邮箱好像不对哦！",
					Toast.LENGTH_SHORT).show();
		} else {
			final Dialog dlg = SysUtil.progressDialog(curContext, "",
					"正在注册...");
			dlg.show();

			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					dlg.dismiss();
					if (msg.what > 0) {
						try {
							// The credentials shown and saved after registering come from the
							// "username" and "password" preferences rather than from what was
							// typed.
							edLoginUsername.setText(SysUtil.readPreferences(
									curContext, "username"));
							edPassword.setText(SysUtil.readPreferences(
									curContext, "password"));
							// This first save keeps the password only if the remember box was
							// already ticked. The dismiss listener below then ticks it, and
							// GoLogin saves again on success, so the password ends up stored
							// either way.
							SaveLoginParam();
							Dialog regDialog = RegSuccessDialog(
									curContext,
									"注册成功",
									"您的账号："
											+ SysUtil.readPreferences(
													curContext, "username")
											+ "，密码："
											+ edPassword.getText().toString()
											+ "，要记住哦！赶紧去编辑您的个人资料吧！");
							regDialog
									.setOnDismissListener(new DialogInterface
											.OnDismissListener() {
										@Override
										public void onDismiss(
												DialogInterface arg0) {
											checkRemeberPassword
													.setChecked(true);
											GoLogin();
										}
									});
							regDialog.show();
						} catch (NullPointerException e) {
							e.printStackTrace();
							Log.e("ERROE", e + "");
							Toast.makeText(curContext, "失败", Toast.LENGTH_SHORT)
									.show();
						}

					} else {
						Toast.makeText(curContext, "账号已存在，请重新输入！",
								Toast.LENGTH_SHORT).show();
					}
				}
			};

			Thread threadLogin = new Thread() {
				@Override
				public void run() {
					Log.e("username", edLoginUsername.getText().toString());
					Boolean ret = WebService.Register(
							curContext,
							edLoginUsername.getText()
									.toString(),
							"",
							edPassword.getText().toString(),
							Util.getCurrentPhoneNumber(curContext), null);
					if (ret) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				}
			};
			threadLogin.start();
		}
	}

	/**
	 * The username is always stored. The password is stored only while "remember" is ticked and is
	 * otherwise removed, with the remeberpassword and autologin flags stored as 1 or 0. commit
	 * writes synchronously, so onCreate and IniView see these values at the next launch.
	 */
	private void SaveLoginParam() {
		SharedPreferences.Editor editor = Util.getsPrefernces(curContext).edit();
		editor.putString("username", edLoginUsername.getText().toString());
		if (checkRemeberPassword.isChecked()) {
			editor.putString("password", edPassword.getText().toString());
			editor.putInt("remeberpassword", 1);
		} else {
			editor.remove("password");
			editor.putInt("remeberpassword", 0);
		}

		if (checkAutoLogin.isChecked())
			editor.putInt("autologin", 1);
		else
			editor.putInt("autologin", 0);

		editor.commit();
	}

	/**
	 * The dialog cannot be cancelled, so it is dismissed only by one of its two buttons, and each
	 * button persists an explicit 1 or 0 for "uselbs".
	 */
	public static Dialog UseLBSDialog(final Context context) {
		MainDialog mainDialog = new MainDialog(context);
		mainDialog.setTitle("提示");
		mainDialog.setMessage("使用本服务须使用您的位置信息！");
		mainDialog.setCancelable(false);
		mainDialog.setButtonText("同意", "不同意");

		mainDialog
				.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {
					@Override
					public void onMainDialogOk() {
						SharedPreferences.Editor editor = Util.getsPrefernces(context)
								.edit();
						editor.putInt("uselbs", 1);
						editor.commit();
					}

					@Override
					public void onMainDialogCancel() {
						SharedPreferences.Editor editor = Util.getsPrefernces(context)
								.edit();
						editor.putInt("uselbs", 0);
						editor.commit();
					}
				});
		return mainDialog;
	}

	/**
	 * Records the user's choice in the static Common.GotoEditUserInfo, 1 for the first button and
	 * 0 for the second.
	 */
	public static Dialog RegSuccessDialog(final Context context, String title,
			String Message) {
		MainDialog mainDialog = new MainDialog(context);
		mainDialog.setTitle(title);
		mainDialog.setMessage(Message);
		mainDialog.setCancelable(false);
		mainDialog.setButtonText("现在就去", "稍后再说");

		mainDialog
				.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {
					@Override
					public void onMainDialogOk() {
						Common.GotoEditUserInfo = 1;
					}

					@Override
					public void onMainDialogCancel() {
						Common.GotoEditUserInfo = 0;
					}
				});
		return mainDialog;
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnReg:
				GoRegister();
				break;
			case R.id.btnLogin:
				// Login input is trimmed before the emptiness checks, so a field holding only
				// spaces is rejected here. The untrimmed text is what gets sent.
				if (edLoginUsername.getText().toString().trim().equals("")) {
					Toast.makeText(curContext, "请输入用户名",
							Toast.LENGTH_SHORT).show();
				} else if (edPassword.getText().toString().trim().equals("")) {
					Toast.makeText(curContext, "请输入密码",
							Toast.LENGTH_SHORT).show();
				} else {
					GoLogin();
				}
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) opens the quit dialog, so holding the key
		// does not stack dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			QuitDialog(curContext, getString(R.string.quit_hint_title),
					getString(R.string.quit_hint_string)).show();
		}
		// Returning true consumes every key, not only back, so the default back behaviour never
		// closes this activity.
		return true;
	}

	/**
	 * 退出对话框
	 */
	public Dialog QuitDialog(Context context, String title, String Message) {
		// Confirming stops the location service, finishes the activity, closes the database and
		// then ends the whole process with System.exit; cancelling does nothing.
		MainDialog mainDialog = new MainDialog(context);
		mainDialog.setTitle(title);
		mainDialog.setMessage(Message);
		mainDialog.setCancelable(false);
		mainDialog
				.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {

					@Override
					public void onMainDialogOk() {
						Intent toStpService = new Intent(LoginActivity.this,
								LocationService.class);
						stopService(toStpService);

						LoginActivity.this.finish();
						DBManager.closeDB();
						System.exit(0);
					}

					@Override
					public void onMainDialogCancel() {
					}
				});
		return mainDialog;
	}

	/**
	 * Sends the installed versionName to the server. A non-null reply means an update exists, and
	 * the handler shows the update dialog before running IniView. A thrown exception is treated
	 * the same as "no update".
	 */
	private void SoftUpdate() throws PackageManager.NameNotFoundException {
		PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
		final String ver = info.versionName;
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what > 0) {
					LoginActivity.this.haveApkUpdate = true;
					ShowUpdateDialog(ver);
				}
				IniView();
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					verData = WebService.GetClientUpdate(curContext, ver);
					if (verData != null) {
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
	 * Builds the prompt from the VersionNo and Appendix entries of verData. Choosing to update
	 * downloads from WebService.DomainUrl plus the Url entry. UpdateSoft runs only when the
	 * download succeeds and the file passes isUpdateFromThisApp.
	 */
	private void ShowUpdateDialog(String curVer) {
		try {
			MainDialog mainDialog = new MainDialog(curContext);
			mainDialog.setTitle("提示");
			mainDialog.setMessage("发现新版本："
					+ SysUtil.ObjToStr(verData.get("VersionNo")) + "\n"
					+ "更新内容：\n" + SysUtil.ObjToStr(verData.get("Appendix"))
					+ "\n" + "是否更新？");
			mainDialog.setCancelable(false);
			mainDialog.setButtonText("更新", "暂不更新");

			mainDialog
					.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {
						@Override
						public void onMainDialogOk() {
							final Dialog dlg = SysUtil.progressDialog(
									curContext, "", "正在下载更新，请稍候...");
							dlg.show();

							final Handler handler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									dlg.dismiss();
									if (msg.what > 0) {
										UpdateSoft();
										Toast.makeText(curContext, "下载成功",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(curContext, "下载失败",
												Toast.LENGTH_SHORT).show();
									}
								}
							};

							Thread thread = new Thread() {
								@Override
								public void run() {
									try {
										String url = WebService.DomainUrl
												+ SysUtil
														.ObjToStr(verData
																.get("Url"));
										SysUtil.Log("soft url", url);
										// The check reads UpPointAtClient.apk from the private
										// files directory. A download that fails or a package that
										// does not match leads to the "download failed" toast.
										if (Common.DownFile(curContext, url)
												&& isUpdateFromThisApp(new File(
														getFilesDir(),
														"UpPointAtClient.apk"))) {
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

						@Override
						public void onMainDialogCancel() {
						}
					});
			mainDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Accepts the archive only if it can be parsed, carries at least one signature, declares this
	 * app's package name, and has exactly the same set of signatures as the installed app.
	 * Comparing HashSets ignores order, so signatures in the order {A, B} match {B, A}, while {A}
	 * does not match {A, B}. Any exception is treated as a mismatch.
	 */
	private boolean isUpdateFromThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo self = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (self.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(self.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(archive.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The system installer reads the APK from outside this app's process. Mode 705 lets others
	 * traverse the files directory, and 604 lets them read the file. Both must run before the
	 * install intent starts.
	 */
	private void UpdateSoft() {
		String[] args1 = { "chmod", "705", getFilesDir().getAbsolutePath() };
		SysUtil.exec(args1);
		String[] args2 = { "chmod", "604",
				getFilesDir() + "/UpPointAtClient.apk" };
		SysUtil.exec(args2);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(getFilesDir(), "UpPointAtClient.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
