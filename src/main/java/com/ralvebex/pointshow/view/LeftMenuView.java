/*
 * Supplies the entries of a left-side popup menu and routes each tapped position to a screen or
 * action, mostly by filling the inherited mIntent and mBundle and starting an activity. Two
 * entries do more. Logout shows a confirmation dialog that clears login data and returns to the
 * login screen. The update entry runs a chain: SoftUpdate queries the server on a worker thread,
 * ShowUpdateDialog offers the new version, and UpdateSoft hands the downloaded APK to the
 * installer. The verData field carries the server's answer between these steps, and each step's
 * result comes back to the calling thread through a Handler.
 */
package com.ralvebex.pointshow.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.activity.AboutActivity;
import com.ralvebex.pointshow.activity.ExhibitorActivity;
import com.ralvebex.pointshow.activity.ExpoFriendsActivity;
import com.ralvebex.pointshow.activity.FuWuTiaoKuanActivity;
import com.ralvebex.pointshow.activity.HuiBoActivity;
import com.ralvebex.pointshow.activity.JianYiFanKuiActivity;
import com.ralvebex.pointshow.activity.LoadActivity;
import com.ralvebex.pointshow.activity.LoginActivity;
import com.ralvebex.pointshow.activity.MainViewActivity;
import com.ralvebex.pointshow.activity.MessageActivity;
import com.ralvebex.pointshow.activity.MyCardActivity;
import com.ralvebex.pointshow.activity.MyDemandActivity;
import com.ralvebex.pointshow.activity.MyExpoActivity;
import com.ralvebex.pointshow.activity.MyZoneActivity;
import com.ralvebex.pointshow.activity.NewSetupActivity;
import com.ralvebex.pointshow.activity.SelectActivity;
import com.ralvebex.pointshow.activity.YinSiTiaoKuanActivity;
import com.ralvebex.pointshow.activity.inviteFriends;
import com.ralvebex.pointshow.http.DBManager;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.GetWebInformationService;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import java.io.File;
import java.util.HashMap;

public class LeftMenuView extends PopupMenuView {
	public LeftMenuView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public LeftMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
	}
	
	/**
	 * The array index of each label is the position that onItemClick switches on. Inserting,
	 * removing or reordering a label shifts every later case; for example, the update check is
	 * tied to index 12 and logout to 17.
	 */
	@Override
	public String[] getItems() {
		return new String[] {"展会", "参展", "观展", "需求拍摄", "需求查询", "消息","电子名片", "会友", "邀请会友", "账户", "会博", "隐私设置", "软件升级", "建议反馈", "服务条款", "隐私条款", "关于我们", "注销", "退出"};
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A new Intent and Bundle are made on every click, so no flags or extras from an earlier
		// selection carry into the next launch; the logout dialog later reuses this same mIntent
		// for the login screen.
		mIntent = new Intent();
		mBundle = new Bundle();
        switch (position) {
		case 0:
			mIntent.setClass(mContext, MyExpoActivity.class);
			mContext.startActivity(mIntent);
			break;
		case 1:
			//参展
			mIntent.setClass(mContext, ExhibitorActivity.class);
			// Positions 1 and 2 open the same screen and differ only in the PartnerRoleID extra, 1
			// or 2.
			mIntent.putExtra("PartnerRoleID", 1);
			mContext.startActivity(mIntent);
			break;
		case 2:
			//观展
			mIntent.setClass(mContext, ExhibitorActivity.class);
			mIntent.putExtra("PartnerRoleID", 2);
			mContext.startActivity(mIntent);			
			break;
		case 3:
			//需求拍摄
			mIntent.setClass(mContext, SelectActivity.class);
			mContext.startActivity(mIntent);
			break;
		case 4:
        	//需求查询
        	mIntent.setClass(mContext, MyDemandActivity.class);
        	mContext.startActivity(mIntent);
			break;
		case 5:
			//消息
			mIntent.setClass(mContext, MessageActivity.class);
			mContext.startActivity(mIntent);
			break;
        case 6:
        	//电子名片
        	mIntent.setClass(mContext, MyCardActivity.class);
        	// NO_HISTORY keeps the card screen out of the back stack; note that the Type extra is
        	// passed as the string "3", not as an int.
        	mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			mIntent.putExtra("Title", mContext.getString(R.string.mycard));
			mIntent.putExtra("Type", "3");
			mContext.startActivity(mIntent);
        	break;
		case 7:
			mIntent.setClass(mContext, ExpoFriendsActivity.class);
			mContext.startActivity(mIntent);			
			break;
		case 8:
			mIntent.setClass(mContext, inviteFriends.class);
			mContext.startActivity(mIntent);				
			break;
        case 9:
        	//账户
  			mBundle.putSerializable("UserInfo", Util.getLoginUser(mContext));
			mBundle.putInt("IsSubPage", 0);
        	mIntent.setClass(mContext, MyZoneActivity.class);
        	mIntent.putExtras(mBundle);
			mContext.startActivity(mIntent);
        	break;
		case 10:
			//会博
			mIntent.setClass(mContext, HuiBoActivity.class);
			mContext.startActivity(mIntent);
			break;
		case 11:
			//隐私设置
			mIntent.setClass(mContext, NewSetupActivity.class);
			mContext.startActivity(mIntent);
			break;
        case 12:
        	//软件升级
			try {
				SoftUpdate();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
        	break;
        case 13:
        	//建议反馈
			mBundle.putInt("ModelID", 5);
			mIntent.setClass(mContext, JianYiFanKuiActivity.class);
			mIntent.putExtras(mBundle);
        	mContext.startActivity(mIntent);
        	break;
        case 14:
        	//服务条款
        	mIntent.setClass(mContext, FuWuTiaoKuanActivity.class);
        	mContext.startActivity(mIntent);
        	break;
        case 15:
        	//隐私条款
        	mIntent.setClass(mContext, YinSiTiaoKuanActivity.class);
        	mContext.startActivity(mIntent);
        	break;
        case 16:
        	//关于我们
			mIntent.setClass(mContext, AboutActivity.class);
			mContext.startActivity(mIntent);
        	break;
        case 17:
        	//注销
			showQuitDialog("提示", "您确定要注销并清空数据吗?");
        	break;
        case 18:
        	//退出
        	((MainViewActivity) mContext).finish();
        	break;
		}
	}
	
	//注销提示
	private void showQuitDialog(String title, String msg) {
		// Builds a confirmation dialog whose centre view holds a checkbox; the checkbox is read
		// only when OK is pressed, choosing between a full wipe and clearing just the user id.
		MainDialog mainDialog = new MainDialog(mContext);
		mainDialog.setTitle(title);
		mainDialog.setMessage(msg);
    	View view = LayoutInflater.from(mContext).inflate(R.layout.register_dialog_item, null);
    	final CheckBox checkBox = (CheckBox)view.findViewById(R.id.check);
		mainDialog.setCenterView(view);
		mainDialog.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {
			@Override
			public void onMainDialogOk() {
				// Reuses the intent created in onItemClick for position 17, and setFlags replaces
				// any flags rather than adding to them; the login screen is started before the
				// background service is stopped and the current activity is finished.
				mIntent.setClass(mContext, LoginActivity.class);
				mIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				mContext.startActivity(mIntent);
				mContext.stopService(new Intent(mContext, GetWebInformationService.class));
				if (checkBox.isChecked()) {
					// Full wipe: preferences and all database records are cleared on a worker
					// thread, and the activity is finished only after both deletions return.
					new Thread() {
						@Override
						public void run() {
							Common.clearMyPre(mContext);
							DBManager.getInstance(mContext).deleteAll();
							((Activity) mContext).finish();
						}
					}.start();
				} else {
					// Without the checkbox, only the stored user id is cleared and the activity
					// finishes at once on this thread.
					Common.clearUserId(mContext);
					((Activity) mContext).finish();
				}
			}
			
			@Override
			public void onMainDialogCancel() {
				
			}
		});
		mainDialog.show();
	}

	//软件升级
	HashMap<String, Object> verData = null;
	/**
	 * Compares the installed versionName with the server on a background thread and reports back
	 * through a Handler, so the network call stays off the calling thread while dialogs and toasts
	 * run on it.
	 */
	private void SoftUpdate() throws PackageManager.NameNotFoundException {
		final Dialog dlg = SysUtil
				.progressDialog(mContext, "", "正在检查更新，请稍候...");
		PackageInfo info = mContext.getPackageManager().getPackageInfo(
				mContext.getPackageName(), 0);
		final String ver = info.versionName; 
		// The Handler is created on the thread that handled the click, so handleMessage runs
		// there; what 1 means an update exists, and 0 means none was found or an error occurred.
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				dlg.dismiss();
				if (msg.what > 0) {
					ShowUpdateDialog(ver);
				} else {
					Toast.makeText(mContext, "未发现新版软件", Toast.LENGTH_SHORT)
							.show();
				}
			}
			
		};
		Thread thread = new Thread() {
			public void run() {
				try {
					// verData is assigned before the message is sent, so ShowUpdateDialog finds it
					// filled in; any exception, including a network failure, is reported the same
					// way as "no update".
					verData = WebService.GetClientUpdate(mContext, ver);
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
	
    //显示更新对话框
    private void ShowUpdateDialog(String curVer) {
		// Shows the VersionNo and Appendix values from verData and makes the dialog
		// non-cancelable, so the choice comes from its two buttons.
		MainDialog mainDialog = new MainDialog(mContext);
		mainDialog.setTitle("提示");
		mainDialog.setMessage("发现新版本：" + SysUtil.ObjToStr(verData.get("VersionNo"))
				+ "\n更新内容：" + "\n" + SysUtil.ObjToStr(verData.get("Appendix")) + "\n是否更新？");
		mainDialog.setCancelable(false);
		mainDialog.setButtonText("更新", "暂不更新");
		mainDialog.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {
			@Override
			public void onMainDialogOk() {
		    	// OK starts the download on a worker thread behind a progress dialog; a Handler on
		    	// this thread dismisses the dialog and then either launches the installer or shows
		    	// a failure toast.
		    	final Dialog dlg = SysUtil.progressDialog(mContext, "", "正在下载更新，请稍候...");				
		    	dlg.show();
				final Handler handler = new Handler(){
					public void handleMessage(Message msg) {
						dlg.dismiss();
						if (msg.what > 0) {
							UpdateSoft();
							Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
					
				};
				Thread thread = new Thread() {
					public void run() {
						try {
							// The download address is the service DomainUrl with the server-given
							// relative Url appended.
							String url = WebService.DomainUrl + SysUtil.ObjToStr(verData.get("Url"));
							if (url != null) {
								SysUtil.Log("soft url", url);
								// Success needs both steps: the file must download, and
								// UpPointAtClient.apk in the app files directory must pass
								// LoadActivity's same-signature check. Because of &&, the check is
								// skipped when the download fails.
								if (Common.DownFile(mContext, url) && LoadActivity.isSignedAsThisApp(mContext,
										new File(mContext.getFilesDir(), "UpPointAtClient.apk"))) {
									handler.sendEmptyMessage(1);
								} else {
									handler.sendEmptyMessage(0);
								}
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
	}
    
    /**
     * Sets the private files directory to 705 (owner rwx, others r-x) and the APK to 604 (owner
     * rw, others r), then asks the system to install the APK through a file URI with the
     * package-archive MIME type. The chmod calls run first because the installer reads the file
     * from outside this app.
     */
    private void UpdateSoft() {
    	String[] com1 = {"chmod", "705", mContext.getFilesDir().getAbsolutePath()};
    	SysUtil.exec(com1);
    	String[] com2 = {"chmod", "604", mContext.getFilesDir() + "/UpPointAtClient.apk"};
    	SysUtil.exec(com2);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(mContext.getFilesDir(), "UpPointAtClient.apk")), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
