/*
 * Runs the launch screen: it signs the user in, preloads shared data, may offer an app update, and
 * then opens the main page. onCreate saves the phone number, lets IniView choose between
 * splash-plus-register and a direct login, and starts location tracking. Each network call runs on
 * its own thread and reports back through a Handler made on the UI thread, which chains login,
 * then LoadData, then SoftUpdate or goSwitchtoMainActivity. On a first launch the splash pictures
 * and the loading run side by side, and the isSplashDone and isLoadDone flags hold back the main
 * page until both have finished. Results go to static Common fields and shared preferences for
 * later screens.
 */
package com.ralvebex.pointshow.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mobstat.StatActivity;
import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.LocationService;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.TempObject;
import com.ralvebex.pointshow.util.Util;
import com.ralvebex.pointshow.view.MainDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class LoadActivity extends StatActivity implements ViewSwitcher.ViewFactory {
	ImageSwitcher imageSwitcher;
	Context curContext;
	/**
	 * Login progress dialog. It is set to null once the user backs out of it, so every later use
	 * must go through dialogShow or dialogDismiss, which catch a failed show and skip a null.
	 */
	private Dialog dlg1 ;
	/**
	 * Progress dialog for the register path, created in register() and shown from there or from
	 * the last splash click.
	 */
	private ProgressDialog dialog;
	/**
	 * Update record filled by the SoftUpdate thread and read later by the update dialog for
	 * "VersionNo", "Appendix" and "Url".
	 */
	HashMap<String, Object> verData = null;

	Boolean haveApkUpdate = false; // 是否将更新

	/**
	 * Set when the user comes back from the wireless settings screen, so that IniView runs again
	 * without rebuilding the splash.
	 */
	boolean isback = false;
	/**
	 * Splash pictures shown in order, one per tap; four entries, so index 3 is the last picture
	 * shown.
	 */
	int[] images = { R.drawable.splash1, R.drawable.splash2,
			R.drawable.splash3, R.drawable.splash4 };

	Integer imgIndex = 0; // 点击图片指示

	/**
	 * Becomes true once the user has tapped past the last splash picture, or at once when this is
	 * not a first launch; goSwitchtoMainActivity needs it before it leaves this screen.
	 */
	private Boolean isSplashDone = false;
	/**
	 * Set when loading ends while the splash is still showing, so that the final splash tap can
	 * open the main page itself.
	 */
	private Boolean isLoadDone = false;

	/**
	 * Tells the final splash tap which dialog to show: the login dialog once registration has
	 * answered, otherwise the register dialog.
	 */
	private Boolean isRegisterDone = false;

	/**
	 * Set when the user backs out of the login dialog; gotoActivity then does nothing, so a
	 * background load that finishes later cannot open the main page.
	 */
	private boolean isCancle = false;

	ProgressBar LoadProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load);

		curContext = this;

		// The preferences are cached in Common before anything else, because GetPhoneNumber and
		// the later steps read them.
		Common.sPreferences = Util.getsPrefernces(curContext);
		GetPhoneNumber();
		dlg1 = SysUtil.progressDialog(curContext, "", "正在登录...");
		// Back on the login dialog closes this screen and marks the run as cancelled, so any login
		// or load still running will not navigate.
		dlg1.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
					dialogDismiss(dlg1);
					dlg1 = null;
					isCancle = true;
					flag =  true;
				}
				return flag;
			}
		});
		try {
			IniView();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Only builds the map manager and the listener here; the listener is registered in
		// onResume, which runs after onCreate.
		getJingwei();
	}

	/**
	 * Chooses the start path from the "isFirstLoad" flag, which defaults to true and is cleared
	 * only after a successful registration.
	 */
	private void IniView() throws PackageManager.NameNotFoundException {
		boolean isFirstLoad = Util.getsPrefernces(curContext).getBoolean("isFirstLoad",
				true);
		// First launch: the splash may be shown, and the user logs in with stored credentials or
		// registers the device when no username is stored.
		if (isFirstLoad) {
			if (!isback)
				IniViewSplash();
			if (!SysUtil.readPreferences(curContext, "username").equals("")) {
				String username = SysUtil.readPreferences(curContext, "username");
				String password = SysUtil.readPreferences(curContext, "password");
				login(username, password);
			} else {
				register();
			}
		} else {
			// Later launches have no splash and no registration, so both gates are opened before
			// login and loading can go straight to the main page.
			isSplashDone = true;
			isRegisterDone = true;
			String username = SysUtil.readPreferences(curContext, "username");
			String password = SysUtil.readPreferences(curContext, "password");
			login(username, password);
		}
	}

	/**
	 * Sets up the tap-through splash, starting with the picture at imgIndex.
	 */
	private void IniViewSplash() {
		imageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher);
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));
		imageSwitcher.setVisibility(View.VISIBLE);
		imageSwitcher.setBackgroundResource(images[imgIndex]);

		imageSwitcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With four pictures, the fourth tap makes imgIndex 4, which ends the splash; the
				// earlier taps show pictures 1 to 3.
				imgIndex++;
				if (imgIndex >= images.length) {
					synchronized (isLoadDone) {
						// Loading not done yet: mark the splash as done and hide it, then show a
						// progress dialog; goSwitchtoMainActivity will navigate when loading ends.
						if (!isLoadDone) {
							synchronized (isSplashDone) {
								isSplashDone = true;
							}
							imageSwitcher.setVisibility(View.GONE);
							synchronized (isRegisterDone) {
								if (isRegisterDone) {
									dialogShow(dlg1);
								} else {
									dialogShow(dialog);
								}
							}
							 
						} else {
							// Loading already finished while the splash was showing, so this tap
							// opens the main page.
							gotoActivity();
						}
					}

				} else {
					imageSwitcher.setBackgroundResource(images[imgIndex]);
				}

			}
		});
	}

	@Override
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(Color.TRANSPARENT);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}

	/*
	 * 先获取后台数据，WiFi下再检测是否有新版本，之后跳转到主页面
	 */
	private void LoadData() {
		// The login dialog appears only after the splash; during the splash the pictures take its
		// place.
		if (isSplashDone && dlg1!=null) {
			dialogShow(dlg1);
		}
		// Created on the UI thread, so the update check or the navigation runs there once the
		// loader thread posts its message.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 启动软件更新的线程
				if (SysUtil.isWiFiActive(curContext)) {
					try {
						SoftUpdate();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					goSwitchtoMainActivity();
				}
			}
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					try {
						GetPhoneNumber();
					} catch (Exception e) {
						SysUtil.Log("TAG", e.toString());
					}
					// The stored "showsplashFlag" holds the version name from the last full load.
					// For example, a stored "1.2" against the installed "1.3" forces a full
					// reload, after which "1.3" is stored.
					String ver = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionName;
					if (!Util.getsPrefernces(curContext)
							.getString("showsplashFlag", "").trim()
							.equals(ver)) {
						// 版本号变化时更新所有数据
						WebService.GetAllLoadData(curContext);
						SharedPreferences.Editor editor = Util.getsPrefernces(curContext).edit();
						editor.putString("showsplashFlag", ver);
						editor.commit();
					} else {
						// 否则获取城市、行业等基本数据
						WebService.GetDataUpdate(curContext);// 获取数据最新的更新时间
						// Each "...havacache" preference is passed as-is to its WebService fetch.
						int cityhavacache = Util.getsPrefernces(curContext)
								.getInt("cityhavacache", 0);
						WebService.GetAllCitys(curContext, cityhavacache);
						int industryhavacache = Util.getsPrefernces(
								curContext).getInt("industryhavacache", 0);
						WebService.GetAllIndustry(curContext,
								industryhavacache);

						int interesthavacache = Util.getsPrefernces(
								curContext).getInt("interesthavacache", 0);
						WebService.GetInterest(curContext, interesthavacache);

						int friendgroup = Util.getsPrefernces(curContext)
								.getInt("friendgrouphavecache", 0);
						WebService.GetFriendGroup(curContext, friendgroup);
					}

					// 展会城市信息
					int expocityhavacache = Util.getsPrefernces(curContext)
							.getInt("expocityhavacache", 0);
					WebService.GetExpoCitys(curContext,
							expocityhavacache);
					// Fills the bundle that gotoActivity hands to the main page.
					getMainViewData();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Sent outside the try block, so the flow moves on to the update check or the main
				// page even when some fetch throws.
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	private Bundle bundle = new Bundle(); // 传给下个Activity数据

	/**
	 * Last location fix, also published to Common.curLatLon as "latitude|longitude".
	 */
	private double longitude = 0;
	private double latitude = 0;
	private MKSearch mSearch;

	public void getJingwei() {
		// The BMapManager lives on the application object, so it is built and initialised with the
		// app key only once and shared by every screen.
		final MyApplication app = (MyApplication) getApplication();
		if (app.mmanger == null) {
			app.mmanger = new BMapManager(getApplication());
			app.mmanger.init(app.key, new MyApplication.myGeneralListener());

		}

		app.mmanger.start();
		mlistener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					SysUtil.Log("JINGWEICHanged", "JINGWEICHanged");
					latitude = location.getLatitude();// 获取纬度
					longitude = location.getLongitude();// 获取经度
					// For example, latitude 39.9 and longitude 116.4 are stored as "39.9|116.4".
					Common.curLatLon = latitude + "|" + longitude;
					// A new MKSearch is made for each fix; its reverse-geocode answer arrives in
					// mkSearchListener.
					mSearch = new MKSearch();
					mSearch.init(app.mmanger, new mkSearchListener());

					// GeoPoint takes latitude first, in microdegrees: 39.9 becomes 39900000.
					int lonE6 = (int) (longitude * 1e6);
					int latE6 = (int) (latitude * 1e6);
					try {
						mSearch.reverseGeocode(new GeoPoint(latE6, lonE6));
					} catch (Exception ex) {
						SysUtil.Log("GETADDRESS", ex.toString());
					}
				}
			}

		};
	}

	/**
	 * Handles search callbacks; only the reverse-geocode result is used, and it stores the address
	 * text in Common.curAddress.
	 */
	class mkSearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo result, int arg1) {
			if (result != null) {
				try {
					Common.curAddress = result.strAddr;
				} catch (Exception e) {
					SysUtil.Log("GETADDRESS", e.toString());
				}
			}
		}

		public void onGetRGCShareUrlResult(String arg0, int arg1) {
		}

		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}

		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

	}

	private LocationListener mlistener;

	/**
	 * Stops location updates and the map manager while the screen is not visible; failures are
	 * only logged.
	 */
	public void onPause() {
		try {
			MyApplication app = (MyApplication) getApplication();
			app.mmanger.getLocationManager().removeUpdates(mlistener);
			// 关闭百度地图管理器
			app.mmanger.stop();
		} catch (Exception ex) {
			SysUtil.Log("ONPAUSELOCATION", ex.toString());
		}
		super.onPause();
	}

	/**
	 * Registers the listener built in getJingwei and restarts the manager; this runs after
	 * onCreate, so mlistener is already set.
	 */
	public void onResume() {
		try {
			MyApplication app = (MyApplication) getApplication();
			// 注册监听函数
			app.mmanger.getLocationManager().requestLocationUpdates(mlistener);
			app.mmanger.start();
		} catch (Exception ex) {
			SysUtil.Log("ONRESUMELOCATION", ex.toString());
		}
		super.onResume();
	}

	/**
	 * Saves the SIM line number, or the current time in milliseconds when none is reported, into
	 * Common and the "currentPhoneNumber" preference. If the telephony call throws, an empty
	 * string is saved.
	 */
	public void GetPhoneNumber() {
		String currentPhoneNumber = "";
		try {
			TelephonyManager tm = (TelephonyManager) curContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			currentPhoneNumber = tm.getLine1Number();// 获取手机号码，
			if (currentPhoneNumber == null || currentPhoneNumber.trim().equals("")) {
				// 取不到号码时用当前时间代替
				currentPhoneNumber = String.valueOf(System.currentTimeMillis());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Common.currentPhoneNumber = currentPhoneNumber;
		Util.getsPrefernces(curContext).edit()
				.putString("currentPhoneNumber", currentPhoneNumber).commit();
	}

	/**
	 * Registers the device on a background thread, then logs in with the stored credentials on
	 * success.
	 */
	private void register() {
		dialog = new ProgressDialog(curContext);
		dialog.setMessage("登录中，请稍候...");
		if (isSplashDone) {
			dialogShow(dialog);
		}
		Handler mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Marked done first. Result 1 on failure sets it back to false, so the final
				// splash tap shows this dialog with the error message instead of the login dialog.
				isRegisterDone = true;
				super.handleMessage(msg);
				switch (msg.what) {
				case 0: {// 失败
					if (TempObject.checkHttpReturnResult == 1) {
						dialog.setMessage("服务器原因，注册失败！");
						isRegisterDone = false;
					} else if (TempObject.checkHttpReturnResult == 2) {
						// Result 2 on failure swaps the progress dialog for the network-settings
						// prompt.
						dialogDismiss(dialog);
						showWirenessSetting();
					}
					break;
				}

				case 1: {// 成功
					String username = SysUtil.readPreferences(curContext,"username");
					String password = SysUtil.readPreferences(curContext,"password");
					// Clearing the flag means later launches skip the splash and registration and
					// go straight to login.
					Util.getsPrefernces(curContext).edit().putBoolean("isFirstLoad", false).commit();
					login(username, password);
					dialogDismiss(dialog);
					break;
				}

				default:
					break;
				}
			}
		};
		Thread registerThread = new Thread() {
			public void run() {
				boolean registerResult = WebService.Register(curContext, "",
						"", "", Util.getCurrentPhoneNumber(curContext),
						SysUtil.getPhoneIMEI(curContext));
				try {
					// Waits one second after the register call returns and before reporting.
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (registerResult) {
					mhandler.sendEmptyMessage(1);
				} else {
					mhandler.sendEmptyMessage(0);
				}
				super.run();
			}
		};
		registerThread.start();
	}

	// 登录
	public void login(final String username, final String password) {
		// No stored password (remember-password was unchecked): the user logs in by hand.
		if (password.equals("")) {
			// This screen is closed, so no splash or loading follows.
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		if (isSplashDone) {
			dialogShow(dlg1);
		}
		final Handler handler = new Handler() {
			// Success, and also a failure with result code 2, go on to LoadData; result code 1
			// only shows the wrong-password toast and the user stays here.
			public void handleMessage(android.os.Message msg) {
				dialogDismiss(dlg1);
				if (msg.what > 0) {
					LoadData();// 登录成功，加载数据
				} else {
					if (TempObject.checkHttpReturnResult == 1)
						Toast.makeText(curContext, "用户名或密码错误！",
								Toast.LENGTH_SHORT).show();
					else if (TempObject.checkHttpReturnResult == 2) {
						LoadData();
					}
				}

			};
		};
		Thread threadLogin = new Thread() {
			public void run() {
				Boolean ret = WebService.Login(curContext, username, password);

				// After a successful login the privilege record is fetched. An empty list creates
				// one with default values, and a null list counts as a failure.
				if (ret) {
					ArrayList<HashMap<String, Object>> ret1 = WebService
							.GetUserPrivilege(curContext, SysUtil
									.ObjToInt(Util.getLoginUser(curContext).get(
											"UserID")));
					if (ret1 != null) {
						if (ret1.size() > 0) {
							Common.loginUserPrivilege = ret1.get(0);
							Common.AnalyticUserPrivilege();
						} else {
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("UserID", SysUtil.ObjToInt(Util
									.getLoginUser(curContext).get("UserID")));
							data.put("ShowImg", 1);
							data.put("DistRange", 2);
							data.put("ShowFocus", "1111");
							data.put("OpenFriend", "111");
							data.put("OpenPosition", "11111");

							ret1 = WebService.AddUserPrivilege(curContext,
									data);
							if (ret1 != null && ret1.size() > 0) {
								Common.loginUserPrivilege = ret1.get(0);
								Common.AnalyticUserPrivilege();
							}
						}
						handler.sendEmptyMessage(1);// 成功
					} else {
						handler.sendEmptyMessage(0);// 失败
					}
				} else {
					// 使用本地保存的用户隐私设置
					try {
						// When login fails, the privilege record saved under "userPrivilege" is
						// parsed and its first entry is used; any parse error is ignored.
						String privilegestr = SysUtil.readPreferences(
								curContext, "userPrivilege");
						Common.loginUserPrivilege = WebService.JsonToObjList(
								"UserPrivilege", privilegestr).get(0);
						Common.AnalyticUserPrivilege();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// 失败
					handler.sendEmptyMessage(0);
				}

			};
		};
		threadLogin.start();
	}

	/**
	 * Asks the server for an update to the installed version name. A record means an update exists
	 * and the dialog is shown; null or an error goes to the main page.
	 */
	private void SoftUpdate() throws PackageManager.NameNotFoundException {
		PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
				0);
		final String ver = info.versionName;
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what > 0) {
					haveApkUpdate = true;
					ShowUpdateDialog(ver);
				} else {
					goSwitchtoMainActivity();
				}
			}
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					verData = WebService.GetClientUpdate(curContext, ver);
					if (verData != null)
						handler.sendEmptyMessage(1);
					else
						handler.sendEmptyMessage(0);
				} catch (Exception ex) {
					handler.sendEmptyMessage(0);
				}
			}
		};
		thread.start();
	}

	private void ShowUpdateDialog(String curVer) {
		// 执行更新操作
		try {

			// Not cancelable, so the user must choose to update or skip; both choices end in the
			// installer or the main page.
			MainDialog mainDialog = new MainDialog(curContext);
			mainDialog.setTitle("提示");
			mainDialog.setMessage("发现新版本："
					+ SysUtil.ObjToStr(verData.get("VersionNo")) + "\n更新内容：\n"
					+ SysUtil.ObjToStr(verData.get("Appendix")) + "\n是否更新？");
			mainDialog.setCancelable(false);
			mainDialog.setButtonText("更新", "暂不更新");
			mainDialog
					.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {

						@Override
						public void onMainDialogOk() {
							final Dialog dlg = SysUtil.progressDialog(
									curContext, "", "正在下载更新，请稍候...");
							dialogShow(dlg);
							final Handler handler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									dialogDismiss(dlg);
									if (msg.what > 0) {
										UpdateSoft();
										Toast.makeText(curContext, "下载成功",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(curContext, "下载失败",
												Toast.LENGTH_SHORT).show();
										goSwitchtoMainActivity();
									}
								}
							};
							Thread thread = new Thread() {
								@Override
								public void run() {
									try {
										String url = WebService.DomainUrl
												+ SysUtil.ObjToStr(verData
														.get("Url"));
										SysUtil.Log("soft url", url);
										// The download counts as good only when DownFile succeeds
										// and the file at getFilesDir()/UpPointAtClient.apk passes
										// isSignedAsThisApp.
										boolean flag = Common.DownFile(
												LoadActivity.this, url);
										if (flag
												&& isSignedAsThisApp(LoadActivity.this, new File(
														getFilesDir(),
														"UpPointAtClient.apk")))
											handler.sendEmptyMessage(1);
										else
											handler.sendEmptyMessage(0);
									} catch (Exception ex) {
										handler.sendEmptyMessage(0);
									}
								}
							};

							thread.start();
						}

						@Override
						public void onMainDialogCancel() {
							// 暂不更新，直接进入主页面
							goSwitchtoMainActivity();
						}
					});
			dialogShow(mainDialog);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true only when the archive has this app's package name and its set of signing
	 * signatures equals the installed app's set. It returns false for an unreadable archive, no
	 * signatures, or any exception.
	 */
	public static boolean isSignedAsThisApp(Context context, File apk) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Sets are compared, so the order of the signature arrays does not matter.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(installed.signatures)));
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * The package sits in app-private storage, so the folder gets mode 705 (others may enter and
	 * list) and the file gets mode 604 (others may read), which lets the installer open it.
	 */
	private void UpdateSoft() {
		// 修改文件夹和安装包的权限
		SysUtil.exec(new String[] { "chmod", "705",
				getFilesDir().getAbsolutePath() });
		SysUtil.exec(new String[] { "chmod", "604",
				getFilesDir() + "/" + "UpPointAtClient.apk" });
		// 安装
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(getFilesDir(),
				"UpPointAtClient.apk")), "application/vnd.android.package-archive");
		// Request code 23: an installer that comes back without installing goes on to the main page.
		startActivityForResult(intent, 23);
	}

	/**
	 * Offers the wireless settings with request code 22; returning from there reruns IniView
	 * through onActivityResult. Choosing exit closes the screen.
	 */
	private void showWirenessSetting() {
		MainDialog mainDialog = new MainDialog(this);
		mainDialog.setMessage("网络故障，请设置您的网络！");
		mainDialog.setCancelable(false);
		mainDialog.setButtonText("设置", "退出");
		mainDialog.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {

			@Override
			public void onMainDialogOk() {// 去设置
				startActivityForResult(new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS), 22);

			}

			@Override
			public void onMainDialogCancel() {// 退出
				finish();
			}

		});
		mainDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 22 comes back from the wireless settings: isback keeps the splash from being set up
		// again while login or registration is retried.
		if (requestCode == 22) {
			try {
				isback = true;
				IniView();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else if (requestCode == 23) {
			goSwitchtoMainActivity();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取主页面所需数据及消息数量
	 */
	private void getMainViewData() {
		bundle.putAll(Common.getMainViewData(curContext));
		bundle.putInt("msgcount", getIntent().getIntExtra("msgcount", 0));
		bundle.putInt("primsgcount", getIntent().getIntExtra("primsgcount", 0));
	}

	/**
	 * Opens the main page with the preloaded bundle, starts LocationService, and closes this
	 * screen, unless the user cancelled the login dialog.
	 */
	private void gotoActivity() {
		if (!isCancle) {
			Intent intent = new Intent(this, MainViewActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			// 启动定位服务
			Intent intent2service = new Intent(this, LocationService.class);
			startService(intent2service);
			dialogDismiss(dlg1);
			finish();
		}
	}

	/**
	 * Called when loading or the update step ends. It navigates now if the splash is done; if not,
	 * it sets isLoadDone so the last splash tap navigates instead.
	 */
	private void goSwitchtoMainActivity() {

		synchronized (isSplashDone) {
			if (isSplashDone) {
				gotoActivity();
			} else {
				synchronized (isLoadDone) {
					isLoadDone = true;
				}
			}
		}
	}

	/**
	 * A failure to show a dialog is only printed; the flow goes on without it.
	 */
	private void dialogShow(Dialog dialog) {
		try{
			dialog.show();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	private void dialogDismiss(Dialog dialog) {
		try{
			if(dialog!=null)
				dialog.dismiss();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
