/*
 * Keeps the client's process-wide state in static fields and offers the actions that screens
 * share. Most network actions pass a Task to runTask: Task.run executes on a new thread, then a
 * Handler on the main looper dismisses the optional progress dialog, calls onOk only on success
 * and shows the matching toast. Deletions go through confirmDelete, which asks first and removes
 * the row from the caller's list on success. Detail screens are opened by fetching a row and
 * copying its fields into a Bundle. clearCache, clearUserId, clearMyPre and release reset this
 * state at different depths.
 */
package com.ralvebex.pointshow.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.activity.LiaotianActivity;
import com.ralvebex.pointshow.activity.MyZoneActivity;
import com.ralvebex.pointshow.activity.SendMessageActivity;
import com.ralvebex.pointshow.activity.ZhanHuiShowActivity;
import com.ralvebex.pointshow.activity.ZhanShangShowActivity;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.view.MainDialog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Process-wide state of the client and the shared actions (follow, favourite, delete, share, open
 * an expo / company / user, send a message) that many screens start.
 */
public class Common {

	/** 已打开的 "point_show_w" 配置，Util.getsPrefernces 优先使用 */
	public static SharedPreferences sPreferences = null;

	/** 当前位置 "纬度|经度" */
	public static String curLatLon = "0.0|0.0";

	/** 当前位置的地址 */
	public static String curAddress = "";

	/** 本机号码 */
	public static String currentPhoneNumber = "";

	/** 登录用户及其隐私设置 */
	public static HashMap<String, Object> loginUser = null;
	/**
	 * AnalyticUserPrivilege adds one extra key to this map for each digit of the privilege
	 * strings.
	 */
	public static HashMap<String, Object> loginUserPrivilege = null;

	/** 基础数据缓存 */
	public static ArrayList<HashMap<String, Object>> listAllCitys = null;
	public static ArrayList<HashMap<String, Object>> listIndustry = null;
	public static ArrayList<HashMap<String, Object>> listInterest = null;
	public static ArrayList<HashMap<String, Object>> listFriendGroup = null;
	/**
	 * Unlike the other caches this list starts empty rather than null, and clearCache restores an
	 * empty list.
	 */
	public static ArrayList<HashMap<String, Object>> listCitys = new ArrayList<HashMap<String, Object>>();

	/** 主界面是否在运行 */
	public static boolean isOn = false;

	/** 主界面打开时是否直接进入消息中心 */
	public static boolean isGoMsgActivity = false;

	/** 新消息是发通知(true)还是发广播(false) */
	public static boolean isNotificationGo = true;

	/** 1: 打开个人空间时直接进入编辑 */
	public static int GotoEditUserInfo = 0;

	/** 每页条数 */
	public static Integer PageSize = 10;

	/** 等待上一次加载的最多次数，每次 100 毫秒 */
	public static int WebAccessTimeSpan = 50;

	/** 多选页面的传入/传出列表 */
	public static ArrayList<HashMap<String, Object>> MultiSelectTransVar = new ArrayList<HashMap<String, Object>>();

	/** 位置范围(米)，按 DistRange 0..4 取值，0 表示不限 */
	public static int[] weizhifanwei_value = { 0, 500, 1000, 3000, 5000 };

	/** 我的头像地址 */
	public static String userlogUrl = "";

	/**
	 * Only one recording exists at a time; startRecording releases any earlier recorder first.
	 */
	private static MediaRecorder mRecorder = null;
	/**
	 * Path of the latest recording; stopRecording returns it even when no recorder is active, so
	 * it is "" before any recording starts.
	 */
	private static String mRecordFile = "";

	/**
	 * 解析用户隐私设置：ShowFocus/OpenFriend/OpenPosition 的每一位拆成 ShowFocus1.. 等键
	 */
	public static void AnalyticUserPrivilege() {
		// With no privilege row loaded there is nothing to split.
		if (loginUserPrivilege == null)
			return;
		String[] keys = { "ShowFocus", "OpenFriend", "OpenPosition" };
		for (int k = 0; k < keys.length; k++) {
			String value = SysUtil.ObjToStr(loginUserPrivilege.get(keys[k])).trim();
			// Example: ShowFocus "101" stores ShowFocus1, ShowFocus2 and ShowFocus3 from the
			// characters "1", "0" and "1" through ObjToInt; a shorter value adds fewer keys and
			// leaves any higher-numbered keys from an earlier, longer value in place.
			for (int i = 0; i < value.length(); i++) {
				loginUserPrivilege.put(keys[k] + (i + 1),
						SysUtil.ObjToInt(String.valueOf(value.charAt(i))));
			}
		}
		// Pictures are shown only when ShowImg converts to 1.
		SystemSetup.ShowPicture = SysUtil.ObjToInt(loginUserPrivilege.get("ShowImg")) == 1;
	}

	/**
	 * 获取主页面数据(联网，须在工作线程中调用)
	 */
	public static Bundle getMainViewData(Context context) {
		// Rows are flattened into indexed keys, such as ExpoID0, ExpoName0, ExpoID1 and so on, and
		// ExpoListSize tells the reader how many indices exist.
		Bundle bundle = new Bundle();
		HashMap<String, Object> user = Util.getLoginUser(context);
		int myUserId = 0;
		String cityName = "";
		if (user != null) {
			myUserId = SysUtil.ObjToInt(user.get("UserID"));
			cityName = SysUtil.ObjToStr(user.get("CityName"));
		}
		// Both a missing user and a blank CityName give the all-cities label.
		if (cityName.trim().equals(""))
			cityName = "所有";
		bundle.putString("CityName", cityName);
		bundle.putString("Tips", "完善个人资料可查看更多展会");

		// 正在举办的展会
		ArrayList<HashMap<String, Object>> expos = WebService.GetExpoHold(context, 1, PageSize);
		int size = 0;
		// ExpoHoldCount is written only when the list came back, while ExpoListSize is always
		// written, as 0 on failure.
		if (expos != null) {
			size = expos.size();
			bundle.putString("ExpoHoldCount", String.valueOf(size));
			for (int i = 0; i < size; i++) {
				HashMap<String, Object> expo = expos.get(i);
				bundle.putInt("ExpoID" + i, SysUtil.ObjToInt(expo.get("ExpoID")));
				bundle.putString("ExpoName" + i, SysUtil.ObjToStr(expo.get("ExpoName")));
				bundle.putString("BeginDate" + i, SysUtil.ObjToStr(expo.get("BeginDate")));
				bundle.putString("EndDate" + i, SysUtil.ObjToStr(expo.get("EndDate")));
				bundle.putString("PlaceName" + i, SysUtil.ObjToStr(expo.get("PlaceName")));
				bundle.putString("FocusCount" + i, SysUtil.ObjToStr(expo.get("FocusCount")));
				bundle.putString("VisitCount" + i, SysUtil.ObjToStr(expo.get("VisitCount")));
				bundle.putString("ExpoHold" + i, SysUtil.ObjToStr(expo.get("ExpoHold")));
				bundle.putString("Logo" + i, SysUtil.ObjToStr(expo.get("Logo")));
			}
		}
		bundle.putInt("ExpoListSize", size);
		// 网络不通时不再请求其它数据
		if (expos == null && TempObject.checkHttpReturnResult == 2)
			return bundle;

		// 我参展的、参观的、关注的展会
		ArrayList<HashMap<String, Object>> ret = WebService.GetMyExhibitExpo(context, 1, PageSize);
		// Status 2 is what HttpLink sets when the connection itself fails; any other failure of
		// the first call still lets these requests run.
		if (ret != null)
			bundle.putString("MyExpoJoin", String.valueOf(ret.size()));
		ret = WebService.GetMyVisitExpo(context, 1, PageSize);
		if (ret != null)
			bundle.putString("MyExpoVisit", String.valueOf(ret.size()));
		ret = WebService.GetMyAttentionExpo(context, 1, PageSize);
		if (ret != null)
			bundle.putString("MyExpoFocus", String.valueOf(ret.size()));

		// The demand and message counts need a user id, so a user who is not logged in gets only
		// the expo figures.
		if (myUserId != 0) {
			// 新需求单
			String myLastTime = context.getSharedPreferences("Service", Context.MODE_PRIVATE)
					.getString("demand_lasttime" + myUserId, "");
			// myLastTime is the value that createLasttime writes for a type other than 0, under
			// "demand_lasttime" plus the user id, and "" if it was never written.
			ret = WebService.GetMyDemandCount(myUserId, myLastTime);
			if (ret != null && ret.size() > 0)
				bundle.putString("MyOrder", SysUtil.ObjToStr(SysUtil.ObjToInt(ret.get(0).get("Count"))));
			// 新消息
			ret = WebService.GetUserStatus(context, myUserId, myUserId);
			if (ret != null && ret.size() > 0) {
				// Example: NewMsg2Me 2 and NewPriMsg2Me 3 give NewMsg "5".
				int count = SysUtil.ObjToInt(ret.get(0).get("NewMsg2Me"))
						+ SysUtil.ObjToInt(ret.get(0).get("NewPriMsg2Me"));
				bundle.putString("NewMsg", String.valueOf(count));
			}
		}
		return bundle;
	}

	/**
	 * 下载更新包到 files/UpPointAtClient.apk(须在工作线程中调用)
	 */
	public static boolean DownFile(Context context, String url) {
		File file = new File(context.getFilesDir(), "UpPointAtClient.apk");
		// Success needs both a reported download and a non-empty file, so a zero-byte result
		// counts as a failure.
		return SysUtil.downloadFile(url, file, 30000) && file.length() > 0;
	}

	/**
	 * 清除登录用户及缓存的基础数据
	 */
	private static void clearCache() {
		// Keeps sPreferences, curLatLon and the screen flags; release resets those as well.
		loginUser = null;
		loginUserPrivilege = null;
		listAllCitys = null;
		listIndustry = null;
		listInterest = null;
		listFriendGroup = null;
		listCitys = new ArrayList<HashMap<String, Object>>();
		currentPhoneNumber = "";
		curAddress = "";
		userlogUrl = "";
	}

	/**
	 * 恢复初始值
	 */
	public static void release() {
		// Runs clearCache first, then also drops the preferences handle and resets the location
		// and screen flags to their starting values.
		clearCache();
		sPreferences = null;
		curLatLon = "0.0|0.0";
		isOn = false;
		isGoMsgActivity = false;
		isNotificationGo = true;
		GotoEditUserInfo = 0;
		MultiSelectTransVar = new ArrayList<HashMap<String, Object>>();
	}

	/**
	 * 清除本地保存的配置和缓存
	 */
	public static void clearMyPre(Context context) {
		// Every key of the main preferences is cleared, but in "Service" only "userid" is removed,
		// so the demand times stored there survive.
		Util.getsPrefernces(context).edit().clear().commit();
		context.getSharedPreferences("Service", Context.MODE_PRIVATE).edit().remove("userid").commit();
		clearCache();
	}

	/**
	 * 清除登录用户
	 */
	public static void clearUserId(Context context) {
		// Unlike clearMyPre, this keeps the cached lists and the main preferences.
		context.getSharedPreferences("Service", Context.MODE_PRIVATE).edit().remove("userid").commit();
		loginUser = null;
		loginUserPrivilege = null;
	}

	/**
	 * 把 row 中这些键的值作为字符串以同名放入 bundle
	 */
	private static void putStrings(Bundle bundle, HashMap<String, Object> row, String... keys) {
		// Each key is used both to read the row and as the bundle key, so the detail screen reads
		// the server's field names.
		for (int i = 0; i < keys.length; i++)
			bundle.putString(keys[i], SysUtil.ObjToStr(row.get(keys[i])));
	}

	/**
	 * 展会详情的参数(与 ExpoListActivity.LoadExpoInfo 相同)
	 */
	private static void openExpo(Context context, HashMap<String, Object> expo, String zhaozhandanwei) {
		// ShowExpoInfo calls this with the joined exhibitor names, and getExpoDetail calls it with
		// none.
		Intent i = new Intent(context, ZhanHuiShowActivity.class);
		Bundle bun = new Bundle();
		// Ratings go through ObjToInt and back to text so they are integer strings, and the dates
		// are formatted with GetDateTime.
		bun.putInt("ExpoID", SysUtil.ObjToInt(expo.get("ExpoID")));
		bun.putString("ExpoRating", SysUtil.ObjToStr(SysUtil.ObjToInt(expo.get("ExpoRating"))));
		bun.putString("Rating", SysUtil.ObjToStr(SysUtil.ObjToInt(expo.get("Rating"))));
		bun.putString("BeginDate", SysUtil.GetDateTime(SysUtil.ObjToStr(expo.get("BeginDate"))));
		bun.putString("EndDate", SysUtil.GetDateTime(SysUtil.ObjToStr(expo.get("EndDate"))));
		bun.putString("ZhaoZhanDanWei", zhaozhandanwei);
		putStrings(bun, expo, "ExpoName", "OfficeNo", "MobileNo", "AboutInfo", "PlaceName", "PlaceAddress",
				"PlaceOfficeNo", "PlaceMobileNo", "Logo", "FocusCount", "VisitCount", "CityName");
		i.putExtras(bun);
		context.startActivity(i);
	}

	/**
	 * 公司详情的参数(与 ZhanShangActivity.LoadCompanyInfo 相同)
	 */
	private static void openCompany(Context context, HashMap<String, Object> company, int id) {
		Intent intent = new Intent(context, ZhanShangShowActivity.class);
		Bundle bundle = new Bundle();
		// The id comes from the caller rather than from the row, because the row may come from a
		// destination lookup keyed by PartnerID or CompanyID.
		bundle.putInt("ZhanShangID", id);
		bundle.putString("ZhanShangName", SysUtil.ObjToStr(company.get("CompanyName")));
		bundle.putInt("PartnerRoleID", SysUtil.ObjToInt(company.get("PartnerRoleID")));
		bundle.putInt("Rating", SysUtil.ObjToInt(company.get("Rating")));
		// Company dates use GetDate, while the expo screen uses GetDateTime.
		bundle.putString("BeginDate", SysUtil.GetDate(SysUtil.ObjToStr(company.get("BeginDate"))));
		bundle.putString("EndDate", SysUtil.GetDate(SysUtil.ObjToStr(company.get("EndDate"))));
		bundle.putString("RegisteredCapital", SysUtil.ObjToStr(SysUtil.ObjToInt(company.get("RegisteredCapital"))));
		bundle.putString("SalesAmount", SysUtil.ObjToStr(SysUtil.ObjToInt(company.get("SalesAmount"))));
		putStrings(bundle, company, "Booth", "Map", "CompanyAlias", "MobileNo", "OfficeNo", "Email", "WebSite",
				"Logo", "CityName", "Tags", "Promotion", "Address", "ScaleName", "CompanyTypeName", "BuyWords",
				"SaleWords");
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 用户资料页：查看自己时 IsSubPage 为 0，他人为 1
	 */
	private static void openUser(Context context, HashMap<String, Object> user, int isSubPage) {
		Intent intent = new Intent(context, MyZoneActivity.class);
		Bundle bundle = new Bundle();
		// The whole row map is sent as a Serializable extra.
		bundle.putSerializable("UserInfo", user);
		bundle.putInt("IsSubPage", isSubPage);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 后台任务：run() 在工作线程中执行，成功返回 true；成功后在主线程中执行 onOk()
	 */
	private static abstract class Task {
		/** run() 取到的一行数据，供 onOk() 使用 */
		HashMap<String, Object> row;

		/**
		 * Must not touch views because it runs off the main thread; returning false leads to
		 * failText and skips onOk.
		 */
		abstract boolean run();

		/**
		 * The default does nothing, for actions whose only visible result is the toast; overrides
		 * may update views and adapters and read row.
		 */
		void onOk() {
		}
	}

	/**
	 * 在工作线程中执行 task，wait 不为 null 时期间显示进度框；成功时提示 okText(为 null 时不提示)，失败时提示 failText
	 */
	private static void runTask(final Context context, String wait, final String okText, final String failText,
			final Task task) {
		final Dialog dlg = wait == null ? null : SysUtil.progressDialog(context, "", wait);
		if (dlg != null)
			dlg.show();
		// Bound to the main looper, so the result is handled on the UI thread whichever thread the
		// worker runs on.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (dlg != null)
					dlg.dismiss();
				if (msg.what == 1) {
					task.onOk();
					if (okText != null)
						Toast.makeText(context, okText, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, failText, Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				// Message what 1 means success and 0 failure; the message is sent only after run
				// returns, so onOk sees every field that run set.
				handler.sendEmptyMessage(task.run() ? 1 : 0);
			}
		}.start();
	}

	/**
	 * The add actions count as done only when the reply has at least one row.
	 */
	private static boolean hasRows(ArrayList<HashMap<String, Object>> ret) {
		return ret != null && ret.size() > 0;
	}

	/**
	 * 第一行，没有时为 null
	 */
	private static HashMap<String, Object> firstRow(ArrayList<HashMap<String, Object>> ret) {
		return hasRows(ret) ? ret.get(0) : null;
	}

	/**
	 * 查看展会详情
	 */
	public static void ShowExpoInfo(final Context context, final int expoId) {
		runTask(context, "正在载入...", null, "获取展会信息失败", new Task() {
			String names = "";

			boolean run() {
				ArrayList<HashMap<String, Object>> retlist = WebService.GetZhanHuiDetail(context, expoId, 0, "", 1, PageSize);
				if (!hasRows(retlist))
					return false;
				// 展商在前，展会在最后一行
				for (int i = 0; i < retlist.size() - 1; i++) {
					// Example: three rows, companies A and B followed by the expo, give " A\r\n
					// B": every company except the last ends with a line break, and a blank name
					// gets none.
					if (!SysUtil.ObjToStr(retlist.get(i).get("CompanyName")).trim().equals("") && i < retlist.size() - 2)
						names += " " + SysUtil.ObjToStr(retlist.get(i).get("CompanyName")) + "\r\n";
					else
						names += " " + SysUtil.ObjToStr(retlist.get(i).get("CompanyName"));
				}
				// retlist.size() - 1 cannot be negative here, because hasRows above rules out an
				// empty list.
				row = retlist.get(retlist.size() - 1);
				return true;
			}

			void onOk() {
				openExpo(context, row, names);
			}
		});
	}

	/**
	 * 查看用户资料
	 */
	public static void ShowUserInfo(final Context context, final int userId) {
		runTask(context, "正在载入...", null, "获取用户信息失败", new Task() {
			boolean run() {
				// The first row of the user lookup is opened with IsSubPage 1, as another user's
				// page.
				row = firstRow(WebService.GetUsers(context, userId));
				return row != null;
			}

			void onOk() {
				openUser(context, row, 1);
			}
		});
	}

	/**
	 * 查看展商详情
	 */
	public static void ShowCompanyInfo(Context context, int id) {
		showCompany(context, id, null);
	}

	/**
	 * 由消息中的目标(DestType 为 VExpo)打开展会详情
	 */
	public static void getExpoDetail(final Context context, final int destId, final String destType) {
		runTask(context, "正在载入...", null, "获取展会信息失败", new Task() {
			boolean run() {
				// Looks the destination up by its ExpoID field and opens the first row, with no
				// exhibitor names.
				row = firstRow(WebService.GetDestDetail(context, destType, destId, "ExpoID"));
				return row != null;
			}

			void onOk() {
				openExpo(context, row, "");
			}
		});
	}

	/**
	 * 由消息中的目标(展商或公司)打开展商详情
	 */
	public static void getCompanyDetail(Context context, int destId, String destType) {
		showCompany(context, destId, destType);
	}

	/**
	 * 载入展商(destType 为 null 时按展商 ID，否则为消息中的目标)，然后打开展商详情
	 */
	private static void showCompany(final Context context, final int id, final String destType) {
		runTask(context, "正在载入...", null, "获取展商信息失败", new Task() {
			boolean run() {
				// Example: destType "VExpoPartners" looks the row up by PartnerID, any other
				// destType by CompanyID, and null by the exhibitor id alone.
				if (destType == null)
					row = firstRow(WebService.GetZhanShangById(context, id));
				else
					row = firstRow(WebService.GetDestDetail(context, destType, id,
							"VExpoPartners".equals(destType) ? "PartnerID" : "CompanyID"));
				if (row == null)
					return false;
				// 读取展商的优营商品(BuyWords、SaleWords)放入展商数据
				HashMap<String, Object> words = firstRow(WebService.GetZhanShangProduct(context, id));
				// The product words are fetched by the same id; if none come back, the exhibitor
				// still opens without them.
				if (words != null) {
					row.put("BuyWords", words.get("BuyWords"));
					row.put("SaleWords", words.get("SaleWords"));
				}
				return true;
			}

			void onOk() {
				openCompany(context, row, id);
			}
		});
	}

	/**
	 * 加为好友：选择分组、填写备注后提交
	 */
	public static void AddFriend(final Context context, final int userId, String alias) {
		View view = LayoutInflater.from(context).inflate(R.layout.add_friend_dialog, null);
		final EditText edAlias = (EditText) view.findViewById(R.id.edAlias);
		final Spinner sprGroup = (Spinner) view.findViewById(R.id.sprGroup);
		edAlias.setText(alias);
		// The spinner positions match this list, which maps the chosen position back to a GroupID.
		final ArrayList<HashMap<String, Object>> groups = Util.getListFriendGroup(context);
		SimpleAdapter adapter = new SimpleAdapter(context, groups, R.layout.my_spinner,
				new String[] { "GroupName" }, new int[] { android.R.id.text1 });
		sprGroup.setAdapter(adapter);

		MainDialog mainDialog = new MainDialog(context);
		mainDialog.setTitle("加为好友");
		mainDialog.setCenterView(view);
		mainDialog.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {
			public void onMainDialogOk() {
				final String friendAlias = edAlias.getText().toString().trim();
				int pos = sprGroup.getSelectedItemPosition();
				// With nothing selected the position is -1, and group 0 is sent.
				final int groupId = (pos >= 0 && pos < groups.size()) ? SysUtil.ObjToInt(groups.get(pos).get("GroupID")) : 0;
				runTask(context, "请稍候...", "添加好友成功", "添加好友失败", new Task() {
					boolean run() {
						// The login user is read on the worker thread when the request runs, not
						// when the dialog opens.
						int myUserId = SysUtil.ObjToInt(Util.getLoginUser(context).get("UserID"));
						return hasRows(WebService.AddUserFriend(context, myUserId, userId, groupId, friendAlias));
					}
				});
			}

			public void onMainDialogCancel() {
			}
		});
		mainDialog.show();
	}

	/**
	 * 收藏：UserFavExpo / UserFavCompany / UserFavMsg
	 */
	public static void AddUserFav(final Context context, final int myUserId, final int destId,
			final String node, final String msgType) {
		runTask(context, null, "收藏成功", "收藏失败", new Task() {
			boolean run() {
				ArrayList<HashMap<String, Object>> ret = null;
				// An unknown node leaves ret null, which shows the failure toast.
				if (node.equals("UserFavExpo"))
					ret = WebService.AddUserFavExpo(context, myUserId, destId);
				else if (node.equals("UserFavCompany"))
					ret = WebService.AddUserFavCompany(context, myUserId, destId);
				else if (node.equals("UserFavMsg"))
					ret = WebService.AddUserFavMsg(context, myUserId, destId, msgType);
				return hasRows(ret);
			}
		});
	}

	/**
	 * 关注：UserExpo / UserCompany / UserFans
	 */
	public static void AddUserFocus(final Context context, final int myUserId, final int destId, final String type) {
		runTask(context, null, "关注成功", "关注失败", new Task() {
			boolean run() {
				ArrayList<HashMap<String, Object>> ret = null;
				// Same pattern as AddUserFav: an unknown type sends nothing and reports failure.
				if (type.equals("UserExpo"))
					ret = WebService.AddUserExpo(context, myUserId, destId);
				else if (type.equals("UserCompany"))
					ret = WebService.AddUserCompany(context, myUserId, destId);
				else if (type.equals("UserFans"))
					ret = WebService.AddUserFans(context, myUserId, destId);
				return hasRows(ret);
			}
		});
	}

	/**
	 * 删除前确认；确认后在工作线程中执行 task，成功时从列表中去掉该行
	 */
	private static void confirmDelete(final Context context, String message,
			final ArrayList<HashMap<String, Object>> list, final int pos,
			final BaseAdapter adapter, final Task task) {
		MainDialog mainDialog = new MainDialog(context);
		mainDialog.setTitle("提示");
		mainDialog.setMessage(message);
		mainDialog.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {
			public void onMainDialogOk() {
				// pos is the index captured when the dialog opened, so the list must still hold
				// that row at that index when the delete succeeds.
				runTask(context, "请稍候...", "删除成功", "删除失败", new Task() {
					boolean run() {
						return task.run();
					}

					void onOk() {
						// Runs on the main thread, as the adapter needs, and only after the server
						// call has succeeded.
						list.remove(pos);
						adapter.notifyDataSetChanged();
					}
				});
			}

			public void onMainDialogCancel() {
			}
		});
		mainDialog.show();
	}

	/**
	 * 删除收藏
	 */
	public static void DelUserFav(final Context context, final int id, final String focusType,
			ArrayList<HashMap<String, Object>> list, int pos, BaseAdapter adapter) {
		confirmDelete(context, "确定要删除这条收藏吗？", list, pos, adapter, new Task() {
			boolean run() {
				// Success here is any non-null reply, not a non-empty one as with the add actions.
				return WebService.DelVUserFav(context, id, focusType) != null;
			}
		});
	}

	/**
	 * 取消关注
	 */
	public static void DelUserFocus(final Context context, final int id, final String focusType,
			ArrayList<HashMap<String, Object>> list, int pos, BaseAdapter adapter) {
		confirmDelete(context, "确定要取消关注吗？", list, pos, adapter, new Task() {
			boolean run() {
				return WebService.DelVUserFocus(context, id, focusType) != null;
			}
		});
	}

	/**
	 * 删除好友
	 */
	public static void DelUserFriendDialog(final Context context, final int id, String alias,
			ArrayList<HashMap<String, Object>> list, int pos, BaseAdapter adapter) {
		confirmDelete(context, "确定要删除好友" + alias + "吗？", list, pos, adapter, new Task() {
			boolean run() {
				return WebService.DelUserFriend(context, id) != null;
			}
		});
	}

	/**
	 * 删除会博
	 */
	public static void DelMsg2User(final Context context, final int id,
			ArrayList<HashMap<String, Object>> list, int pos, BaseAdapter adapter) {
		confirmDelete(context, "确定要删除这条会博吗？", list, pos, adapter, new Task() {
			boolean run() {
				return WebService.DelMsg2User(context, id) != null;
			}
		});
	}

	/**
	 * 与用户私聊
	 */
	public static void Liaotian2User(Context context, int userId, String alias, int mode) {
		Intent intent = new Intent(context, LiaotianActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("objId", userId);
		bundle.putString("objName", alias == null ? "" : alias);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private static void openSendMessage(Context context, int objId, String objName, int objType,
			String content, String attachment, String userAlias, int showChatRecord) {
		Intent intent = new Intent(context, SendMessageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("objId", objId);
		bundle.putString("objName", objName == null ? "" : objName);
		// objType names the kind of target for SendMessageActivity: 1 for an expo, 2 for a company
		// and 3 for a user, as the callers below pass.
		bundle.putInt("objType", objType);
		bundle.putString("content", content == null ? "" : content);
		bundle.putString("attachment", attachment == null ? "" : attachment);
		// The key is absent unless a caller passes an alias, which only zhuanfaHuibo can do.
		if (userAlias != null)
			bundle.putString("UserAlias", userAlias);
		bundle.putInt("ShowChatRecord", showChatRecord);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 发会博 / @某人
	 */
	public static void SendMsg2User(Context context, int userId, String alias, int showChatRecord) {
		openSendMessage(context, userId, alias, 3, "", "", null, showChatRecord);
	}

	/**
	 * 发会博(带内容和附件，用于分享)
	 */
	public static void SendMsg2User(Context context, int userId, String alias, String content, String attachment) {
		openSendMessage(context, userId, alias, 3, content, attachment, null, 0);
	}

	/**
	 * 点评展会
	 */
	public static void SendMsg2Expo(Context context, int expoId, String expoName) {
		openSendMessage(context, expoId, expoName, 1, "", "", null, 0);
	}

	/**
	 * 点评展商
	 */
	public static void SendMsg2Company(Context context, int companyId, String companyName) {
		openSendMessage(context, companyId, companyName, 2, "", "", null, 0);
	}

	/**
	 * 转播会博
	 */
	public static void zhuanfaHuibo(Context context, int objId, String objName, String content,
			String attachment, String userAlias) {
		openSendMessage(context, objId, objName, 3, content, attachment, userAlias, 0);
	}

	/**
	 * 发短信
	 */
	public static void SendSms(Context context, String phone, String body) {
		// A null phone leaves the number after "smsto:" empty.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}

	/**
	 * 分享：短信 / 会博 / 新浪微博
	 */
	public static void ShareDialog(final Context context, final String text, final String attachment,
			final String imagePath) {
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		int[] names = { R.string.fenxiangdaoduanxin, R.string.fenxiangdaohuibo, R.string.fenxiangdaoxinlangweibo };
		// List positions follow this array, so in the click handler "which" is 0 for SMS, 1 for a
		// message and 2 for the third share option.
		for (int i = 0; i < names.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("item", context.getString(names[i]));
			items.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(context, items, R.layout.share_dialog_item,
				new String[] { "item" }, new int[] { R.id.tvName });
		new AlertDialog.Builder(context).setTitle(R.string.share_dialog_title)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// HTML is stripped from the SMS and third-option text, while the message
						// branch gets the original text.
						String plain = Html.fromHtml(text == null ? "" : text).toString();
						switch (which) {
						case 0:
							SendSms(context, "", plain);
							break;
						case 1:
							// Sends user id 0 with an empty name, and keeps the HTML text as it is
							// for the message screen.
							SendMsg2User(context, 0, "", text, attachment);
							break;
						case 2:
							String path = imagePath;
							if (path == null && attachment != null && !attachment.trim().equals("")) {
								// Example: attachment "up/pics/a.jpg" gives the cache directory
								// plus "/a.jpg"; with no slash, lastIndexOf gives -1 and the whole
								// string is kept.
								path = context.getCacheDir() + "/" + attachment.substring(attachment.lastIndexOf("/") + 1);
							}
							SysUtil.shareToSinaweibo(context, plain, path);
							break;
						}
					}
				}).show();
	}

	/**
	 * 复制到剪贴板
	 */
	public static void CopyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text goes through Html.fromHtml first, so tags are dropped and entities decoded
		// before it is copied.
		cm.setPrimaryClip(ClipData.newPlainText("", Html.fromHtml(text).toString()));
		Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 展会报到
	 */
	public static void UserCheckInExpo(final Context context, final int expoId) {
		runTask(context, null, "报到成功", "报到失败", new Task() {
			boolean run() {
				int myUserId = SysUtil.ObjToInt(Util.getLoginUser(context).get("UserID"));
				// curLatLon, which is "0.0|0.0" until a location is stored, is sent as the
				// check-in position; a null Boolean counts as failure.
				Boolean ret = WebService.UserCheckInExpo(context, myUserId, expoId, curLatLon);
				return ret != null && ret;
			}
		});
	}

	/**
	 * 修改提醒(与 ExpoListActivity.EditTiXingDialog 相同)，成功后设置本地闹钟并刷新列表
	 */
	public static void EditTiXingDialog(final Context context, final HashMap<String, Object> data,
			final boolean isNew, final BaseAdapter adapter) {
		View view = LayoutInflater.from(context).inflate(R.layout.edit_xiaoxitixing, null);
		final MainDialog mainDialog = new MainDialog(context);
		mainDialog.setTitle("提醒设置");
		final EditText edContent = (EditText) view.findViewById(R.id.edContent);
		final Button btnDate = (Button) view.findViewById(R.id.btnDate);
		final Button btnTime = (Button) view.findViewById(R.id.btnTime);
		// Starts at the current time and moves to the stored AlertDate when that date parses; a
		// parse failure keeps the current time.
		final Calendar cal1 = Calendar.getInstance();
		edContent.setText(SysUtil.ObjToStr(data.get("Content")));
		String alertDate = SysUtil.ObjToStr(data.get("AlertDate")).trim();
		if (!alertDate.equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				cal1.setTime(sdf.parse(SysUtil.GetDateTimeSec(alertDate)));
			} catch (ParseException e1) {
				SysUtil.Log("SETTIXING", e1.toString());
			}
		}
		// Calendar months start at 0, hence the +1; the numbers are not zero-padded, so hour 9 and
		// minute 5 show as "9:5".
		btnDate.setText(cal1.get(Calendar.YEAR) + "-" + (cal1.get(Calendar.MONTH) + 1) + "-" + cal1.get(Calendar.DAY_OF_MONTH));
		btnTime.setText(cal1.get(Calendar.HOUR_OF_DAY) + ":" + cal1.get(Calendar.MINUTE));
		btnDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Dialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						btnDate.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
						cal1.set(Calendar.YEAR, year);
						cal1.set(Calendar.MONTH, month);
						cal1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					}
				}, cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
		btnTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Dialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						btnTime.setText(hourOfDay + ":" + minute);
						cal1.set(Calendar.HOUR_OF_DAY, hourOfDay);
						cal1.set(Calendar.MINUTE, minute);
					}
				}, cal1.get(Calendar.HOUR_OF_DAY), cal1.get(Calendar.MINUTE), true);
				dialog.show();
			}
		});

		mainDialog.setCenterView(view);
		mainDialog.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {
			public void onMainDialogOk() {
				final String content = edContent.getText().toString();
				// Seconds are fixed at 00, and the fields are unpadded, so hour 9 and minute 5 end
				// the string with "9:5:00".
				final String date = cal1.get(Calendar.YEAR) + "-" + (cal1.get(Calendar.MONTH) + 1) + "-"
						+ cal1.get(Calendar.DAY_OF_MONTH) + " " + cal1.get(Calendar.HOUR_OF_DAY) + ":"
						+ cal1.get(Calendar.MINUTE) + ":00";
				runTask(context, "请稍候...", "提醒设置成功", "提醒设置失败", new Task() {
					boolean run() {
						// A copy is sent, so the shown row changes only after the server accepts
						// the update.
						HashMap<String, Object> value = new HashMap<String, Object>(data);
						value.put("Content", content);
						value.put("AlertDate", date);
						return hasRows(WebService.UpdateUserAlert(context, value));
					}

					void onOk() {
						data.put("Content", content);
						data.put("AlertDate", date);
						// The alarm is keyed by the reminder's ID, so every edit of the same
						// reminder passes setAlarm the same key.
						SysUtil.setAlarm(context, cal1, SysUtil.ObjToInt(data.get("ID")), content);
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				});
			}

			public void onMainDialogCancel() {
			}
		});
		mainDialog.show();
	}

	/**
	 * 查找 key 的值等于 value 的第一行，找不到为 -1
	 */
	public static Integer SearchItemPos(ArrayList<HashMap<String, Object>> list, String key, String value) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Both sides are compared as the text ObjToStr makes of the value; the first
				// matching row wins, and later duplicates are ignored.
				if (SysUtil.ObjToStr(list.get(i).get(key)).equals(value))
					return i;
			}
		}
		return -1;
	}

	/**
	 * 拍照文件名
	 */
	public static String genPhotoFileName() {
		// The quotes make IMG a literal, so names are IMG_ followed by the yyyyMMdd_HHmmss
		// timestamp and .jpg.
		SimpleDateFormat sdf = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return sdf.format(new Date()) + ".jpg";
	}

	/**
	 * 开始录音(缓存目录下的 .amr 文件)
	 */
	public static void startRecording() throws IOException {
		// A recorder left from an earlier start is released first; errors while releasing it are
		// only printed.
		if (mRecorder != null) {
			try {
				mRecorder.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRecorder = null;
		}
		File dir = new File(System.getProperty("java.io.tmpdir"));
		mRecordFile = new File(dir, "rec_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
		mRecorder = new MediaRecorder();
		// MediaRecorder needs this order: source, output format, encoder and output file, then
		// prepare and start.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mRecordFile);
		mRecorder.prepare();
		mRecorder.start();
	}

	/**
	 * 停止录音，返回录音文件路径
	 */
	public static String stopRecording() {
		if (mRecorder != null) {
			try {
				// stop throws when nothing valid was recorded, for example when it is called right
				// after start; the recorder is still released below.
				mRecorder.stop();
			} catch (RuntimeException e) {
				SysUtil.Log("stopRecording", e.toString());
			}
			mRecorder.release();
			mRecorder = null;
		}
		return mRecordFile;
	}

	/**
	 * 记录最后一次获取需求单的时间(Type 0 我的需求，其它为给我的需求)
	 */
	public static void createLasttime(int type, Context context, int userId) {
		// Example: user 7 with type 0 writes "demand_lasttime_mine7", and any other type writes
		// "demand_lasttime7", which getMainViewData reads.
		String key = (type == 0 ? "demand_lasttime_mine" : "demand_lasttime") + userId;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		context.getSharedPreferences("Service", Context.MODE_PRIVATE).edit()
				.putString(key, sdf.format(new Date())).commit();
	}

	/**
	 * dip 转像素
	 */
	public static int convertDipOrPx(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5, and
		// adding 0.5 gives 5 pixels.
		return (int) (dip * scale + 0.5f);
	}
}
