/*
 * Static helpers shared across the app: loose Object-to-int and Object-to-string conversion,
 * string preferences, small dialogs and toasts, and device actions such as dialing, mail,
 * contacts, alarms and notifications. Remote images and recordings go through getFullUrl, which
 * prefixes relative server paths, and then downloadFile, which writes a temporary file and renames
 * it so a half-written download never takes the final name. Scanned QR payloads are JSON: SaveQR
 * turns them into a map with jsonToMap and stores records through DBManager, and ObjToInt and
 * ObjToStr turn missing keys into 0 or an empty string. The date helpers parse with the first of
 * three patterns that matches and then reformat.
 */
package com.ralvebex.pointshow.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.http.DBManager;
import com.ralvebex.pointshow.http.DatabaseHelper;
import com.ralvebex.pointshow.http.WebService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Conversions, preferences, dialogs and toasts, device actions (call, SMS, contacts, alarms,
 * notifications), image and file downloads, and the QR / bar code store.
 */
public class SysUtil {

	/**
	 * Channel id that setNotification uses both to create the channel and to build the
	 * notification on Android O and later, so the two always name the same channel.
	 */
	private static final String NOTIFICATION_CHANNEL = "pointshow";

	/**
	 * 转成整数：Integer、Long、Double、数字字符串，其它为 0
	 */
	public static Integer ObjToInt(Object obj) {
		if (obj == null)
			return 0;
		// Integer is returned as is; other Number types are truncated by intValue, so 3.9 gives 3
		// and a Long outside the int range wraps.
		if (obj instanceof Integer)
			return (Integer) obj;
		if (obj instanceof Number)
			return ((Number) obj).intValue();
		// Any other object goes through toString, and trimming lets " 12 " parse as 12.
		String str = obj.toString().trim();
		if (str.equals(""))
			return 0;
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			// Fallback for decimal text: "3.7" parses as a double and the cast truncates toward
			// zero to 3, "-2.9" gives -2, "1e3" gives 1000, and "abc" fails both parses and yields
			// 0.
			try {
				return (int) Double.parseDouble(str);
			} catch (NumberFormatException e1) {
				return 0;
			}
		}
	}

	/**
	 * 转成字符串，null 为 ""
	 */
	public static String ObjToStr(Object obj) {
		if (obj == null)
			return "";
		return obj.toString();
	}

	public static void Log(String tag, String msg) {
		// Concatenating with "" turns a null msg into the text "null" instead of passing null to
		// Log.i.
		android.util.Log.i(tag, "" + msg);
	}

	/**
	 * 读配置("point_show_w")，没有时为 ""
	 */
	public static String readPreferences(Context context, String key) {
		// The empty default means a missing key and a stored empty value look the same to callers.
		return Util.getsPrefernces(context).getString(key, "");
	}

	/**
	 * 写配置("point_show_w")
	 */
	public static void writePreferences(Context context, String key, String value) {
		// commit writes synchronously and blocks until the value is on disk, so the next read sees
		// it.
		Util.getsPrefernces(context).edit().putString(key, value).commit();
	}

	/**
	 * 进度框(未显示)
	 */
	public static Dialog progressDialog(Context context, String title, String msg) {
		// Returned without being shown; the caller calls show() and later dismiss(). Touching
		// outside does not close it.
		Dialog dialog = new Dialog(context, R.style.maindialog);
		dialog.setContentView(R.layout.custom_progress_dialog);
		dialog.setCanceledOnTouchOutside(false);
		// The message view is filled only for a non-empty msg; otherwise the layout's own text
		// stays.
		if (msg != null && !msg.equals("")) {
			TextView tvMessage = (TextView) dialog.findViewById(R.id.message);
			tvMessage.setText(msg);
		}
		return dialog;
	}

	/**
	 * 带进度圈的提示
	 */
	public static CustomToast createProgressCustomToast(String text, Context context) {
		CustomToast toast = new CustomToast(context, text);
		toast.setText(text, context);
		return toast;
	}

	public static Toast createProgressToast(String text, Context context) {
		// Builds the toast around a custom TextView instead of using makeText, centred and long;
		// the caller must call show().
		Toast toast = new Toast(context);
		toast.setView(setTextView(text, context));
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}

	public static TextView setTextView(String text, Context context) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		// Only the left edge is padded, by 10 pixels.
		tv.setPadding(10, 0, 0, 0);
		return tv;
	}

	/**
	 * 执行命令(如 chmod)
	 */
	public static void exec(String[] args) {
		try {
			Process process = Runtime.getRuntime().exec(args);
			// waitFor blocks the calling thread until the process exits; a missing binary or an
			// interruption is only logged, and the caller gets no result or exit code.
			process.waitFor();
		} catch (Exception e) {
			Log("exec", e.toString());
		}
	}

	public static boolean isWiFiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null info means there is no active network; the result is true only for a connected
		// Wi-Fi network.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
	}

	/**
	 * 手机串号；取不到时用 ANDROID_ID
	 */
	public static String getPhoneIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can throw, for example when the phone-state permission is missing, so
			// the exception is caught and the ANDROID_ID fallback below takes over.
			imei = tm.getDeviceId();
		} catch (Exception e) {
			Log("getPhoneIMEI", e.toString());
		}
		if (imei == null || imei.trim().equals(""))
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Never returns null: if both sources fail, the result is an empty string.
		return imei == null ? "" : imei;
	}

	public static boolean checkEmail(String email) {
		if (email == null)
			return false;
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email.trim());
	}

	/**
	 * 定位服务是否在运行
	 */
	public static boolean isServiceStarted(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at no more than 100 running services and matches on both the LocationService class
		// name and this app's package.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service.getClassName().equals(LocationService.class.getName())
						&& info.service.getPackageName().equals(context.getPackageName()))
					return true;
			}
		}
		return false;
	}

	/**
	 * 状态栏通知，点击打开 intent
	 */
	public static void setNotification(String title, String content, Context context, Intent intent) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android O and later need a channel before posting. Creating the same id again on each
		// call is allowed and reuses the existing channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL, "消息提醒",
					NotificationManager.IMPORTANCE_DEFAULT);
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent, so the newest intent's extras replace those of earlier notifications.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.icon).setTicker(title).setContentTitle(title)
				.setContentText(content).setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true)
				.setContentIntent(pendingIntent);
		// The fixed id 0 makes each call replace the previous notification instead of adding
		// another.
		nm.notify(0, builder.build());
	}

	/**
	 * 设置本地闹钟，到时广播 "com.pointat.main.alarm" 给 AlarmReceiver
	 */
	public static void setAlarm(Context context, Calendar calendar, int id, String content) {
		Intent intent = new Intent("com.pointat.main.alarm");
		intent.setClass(context, AlarmReceiver.class);
		intent.putExtra("id", id);
		intent.putExtra("content", content);
		// The alarm id is also the request code, so alarms with different ids coexist, while
		// setting the same id again replaces the earlier alarm and its content.
		PendingIntent pi = PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device; on newer Android versions set()
		// may be delivered inexactly.
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
	}

	/**
	 * 按服务器的日期格式解析，失败返回 null
	 */
	private static Date parseDate(String str) {
		if (str == null)
			return null;
		// Longest pattern first: SimpleDateFormat.parse accepts a matching prefix, so trying
		// "yyyy-MM-dd" first would silently drop the time part. A date-only string fails the first
		// two patterns and matches the third.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (int i = 0; i < patterns.length; i++) {
			try {
				// A new SimpleDateFormat is built per call because the class is not thread-safe.
				return new SimpleDateFormat(patterns[i]).parse(str.trim());
			} catch (ParseException e) {
				// 试下一个格式
			}
		}
		return null;
	}

	private static String formatDate(String str, String pattern) {
		Date date = parseDate(str);
		// Unparseable input is returned unchanged, and null stays null.
		if (date == null)
			return str;
		return new SimpleDateFormat(pattern).format(date);
	}

	/** "yyyy-MM-dd" */
	public static String GetDate(String str) {
		return formatDate(str, "yyyy-MM-dd");
	}

	/** "yyyy-MM-dd HH:mm" */
	public static String GetDateTime(String str) {
		return formatDate(str, "yyyy-MM-dd HH:mm");
	}

	/** "yyyy-MM-dd HH:mm:ss" */
	public static String GetDateTimeSec(String str) {
		return formatDate(str, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 两点间距离(米)
	 */
	public static double GetDistance(double lat1, double lon1, double lat2, double lon2) {
		double r = 6378137.0;
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		// Haversine formula. Example: two points on latitude 0 one degree of longitude apart give
		// a = 0 and b = 0.017453 rad, so s = 0.017453 and the result is about 111319 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * r;
	}

	/**
	 * 服务器返回的相对路径加上域名
	 */
	private static String getFullUrl(String url) {
		// Anything starting with "http", https included, is used as is; any other value is
		// appended directly to DomainUrl.
		if (url.startsWith("http"))
			return url;
		return WebService.DomainUrl + url;
	}

	/**
	 * 下载到文件(先写 .tmp 再改名)，成功返回 true；timeout 为连接和读取的超时毫秒数
	 */
	static boolean downloadFile(String url, File file, int timeout) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		// The thread id in the temp name keeps concurrent downloads of the same target in
		// different threads from writing into one temp file.
		File tmp = new File(file.getAbsolutePath() + "." + Thread.currentThread().getId() + ".tmp"); // each download its own
		boolean ret = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// Any status other than 200 leaves ret false and no file is created.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				fos = new FileOutputStream(tmp);
				byte[] buf = new byte[4096];
				int len;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
				// Closed before the rename so all bytes are flushed; nulling fos stops the finally
				// block from closing it twice.
				fos.close();
				fos = null;
				ret = tmp.renameTo(file);
			}
		} catch (Exception e) {
			Log("downloadFile", url + " " + e.toString());
		} finally {
			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
			// Removes the temp file after a failure or an interrupted copy; after a successful
			// rename it no longer exists.
			if (tmp.exists())
				tmp.delete();
		}
		return ret;
	}

	/**
	 * 先显示默认图片，再在后台下载(缓存在 getCacheDir()/文件名)并显示。最后一个参数不影响加载。
	 */
	public static void LoadImageFromNetworkWithThread(Context context, String url, final ImageView imageView,
			int defaultResId, boolean isDetail) {
		// The default image is set at once on the calling thread, so a reused view does not keep
		// its old picture while loading; an empty URL stops here.
		imageView.setImageResource(defaultResId);
		if (url == null || url.trim().equals(""))
			return;
		final String fullUrl = getFullUrl(url.trim());
		// The cache file is named after the last path segment only, so two URLs with the same file
		// name share one cache entry.
		final File file = new File(context.getCacheDir(), fullUrl.substring(fullUrl.lastIndexOf("/") + 1));
		// A Handler on the main looper makes setImageBitmap run on the UI thread, which the
		// download thread cannot touch directly.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.obj != null)
					imageView.setImageBitmap((Bitmap) msg.obj);
			}
		};
		new Thread() {
			public void run() {
				try {
					// A cached file is decoded without downloading again; after a failed download
					// the file is missing and nothing is posted.
					if (!file.exists())
						downloadFile(fullUrl, file, 20000);
					if (file.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
						if (bitmap != null)
							handler.sendMessage(handler.obtainMessage(1, bitmap));
					}
				} catch (Throwable e) {
					Log("LoadImage", e.toString());
				}
			}
		}.start();
	}

	/**
	 * 下载图片(在工作线程中调用)，失败为 null
	 */
	public static Drawable loadImageFromNetwork(Context context, String url) {
		Drawable drawable = null;
		if (url == null || url.trim().equals(""))
			return null;
		try {
			// Blocks on network I/O, so it must run off the main thread, as noted above.
			InputStream is = new URL(getFullUrl(url.trim())).openStream();
			drawable = Drawable.createFromStream(is, "src");
			is.close();
		} catch (Exception e) {
			Log("loadImageFromNetwork", e.toString());
		}
		return drawable;
	}

	/**
	 * 下载录音文件到缓存目录，返回本地路径，失败为 ""
	 */
	public static String loadRecFileFromNetwork(String url) {
		if (url == null || url.trim().equals(""))
			return "";
		String fullUrl = getFullUrl(url.trim());
		// Unlike the image loader, there is no cache check here: each call downloads again and the
		// rename replaces any earlier copy.
		File file = new File(System.getProperty("java.io.tmpdir"), fullUrl.substring(fullUrl.lastIndexOf("/") + 1));
		if (downloadFile(fullUrl, file, 20000))
			return file.getAbsolutePath();
		return "";
	}

	/**
	 * 写入本地数据库 db_pointat 的 table 表
	 */
	public static void saveValues2Sqlite(Context context, ContentValues values, String table) {
		DatabaseHelper helper = new DatabaseHelper(context);
		// Opens and closes the database on every call.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.insert(table, null, values);
		db.close();
	}

	/**
	 * JSON 对象转成 HashMap，JSON null 为 ""
	 */
	private static HashMap<String, Object> jsonToMap(JSONObject jo) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> iter = jo.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			// JSON null becomes "", so ObjToStr gives "" and ObjToInt gives 0 for it later.
			if (jo.isNull(key))
				map.put(key, "");
			else
				map.put(key, jo.get(key));
		}
		return map;
	}

	/**
	 * 解析名片二维码，Type 不符或无法解析时为 null
	 */
	public static HashMap<String, Object> getMyCardQR(String qr, String type) {
		try {
			JSONObject jo = new JSONObject(qr);
			// optString turns a numeric Type into text, so a Type of 2 in the payload matches the
			// argument "2".
			if (!jo.optString("Type").equals(type))
				return null;
			return jsonToMap(jo);
		} catch (JSONException e) {
			Log("getMyCardQR", e.toString());
			return null;
		}
	}

	/**
	 * 保存扫描到的二维码：1 展会，2 企业名片，3 个人名片，4 产品
	 */
	public static void SaveQR(Context context, DBManager dbm, String qr, int state) {
		HashMap<String, Object> m;
		try {
			m = jsonToMap(new JSONObject(qr));
		} catch (JSONException e) {
			// A payload that is not JSON raises IllegalArgumentException, so callers scanning
			// arbitrary codes must catch it.
			throw new IllegalArgumentException("not a QR payload: " + qr, e);
		}
		// Type and QRID may arrive as numbers or strings; ObjToInt handles both, and a missing key
		// gives 0.
		int type = ObjToInt(m.get("Type"));
		Integer qrid = ObjToInt(m.get("QRID"));
		// The code is recorded before the switch, so every parsed payload is stored, even one with
		// an unknown type that reaches the default branch.
		dbm.addQRCode(qrid, type, state);
		switch (type) {
		case 1:
			dbm.addExpo(true, qrid, ObjToInt(m.get("ExpoID")), ObjToStr(m.get("ExpoName")),
					ObjToStr(m.get("MobileNo")), ObjToStr(m.get("OfficeNo")), ObjToStr(m.get("Fax")),
					ObjToStr(m.get("Email")), ObjToStr(m.get("Addr")), ObjToStr(m.get("Label")));
			break;
		case 2:
			// For a company card the expo is added with false and a null qrid, using only ExpoID
			// and ExpoName, while the company itself carries the qrid and points back to ExpoID.
			dbm.addExpo(false, null, ObjToInt(m.get("ExpoID")), ObjToStr(m.get("ExpoName")),
					null, null, null, null, null, null);
			dbm.addCompany(true, qrid, ObjToInt(m.get("CompanyID")), ObjToStr(m.get("CompanyName")),
					ObjToStr(m.get("CompanyMobileNo")), ObjToStr(m.get("CompanyOfficeNo")),
					ObjToStr(m.get("CompanyFax")), ObjToStr(m.get("CompanyEmail")),
					ObjToStr(m.get("CompanyAddr")), ObjToStr(m.get("CompanyLabel")),
					ObjToInt(m.get("ExpoID")));
			break;
		case 3:
			// For a personal card the company is added the same way from CompanyID and
			// CompanyName, and the contact links to it through CompanyID.
			dbm.addCompany(false, null, ObjToInt(m.get("CompanyID")), ObjToStr(m.get("CompanyName")),
					null, null, null, null, null, null, 0);
			dbm.addContact(qrid, ObjToInt(m.get("ContactID")), ObjToStr(m.get("ContactName")),
					ObjToStr(m.get("MobileNo")), ObjToStr(m.get("OfficeNo")), ObjToStr(m.get("Fax")),
					ObjToStr(m.get("Email")), ObjToStr(m.get("Addr")), "", ObjToInt(m.get("CompanyID")));
			break;
		case 4:
			dbm.addProduct(qrid, ObjToInt(m.get("ProductID")), ObjToStr(m.get("ProductName")),
					ObjToStr(m.get("MobileNo")), ObjToStr(m.get("OfficeNo")), ObjToStr(m.get("Fax")),
					ObjToStr(m.get("Email")), ObjToStr(m.get("Addr")), ObjToStr(m.get("Label")),
					ObjToInt(m.get("CompanyID")), ObjToInt(m.get("ExpoID")));
			break;
		default:
			break;
		}
	}

	/**
	 * 保存商品条码，成功为 1，否则 0
	 */
	public static int SaveBar(DBManager dbm, String barcode, String remark, int expoId, int companyId, int state) {
		// addBarProduct takes companyId before expoId, the reverse of this method's parameters;
		// its boolean result is mapped to 1 or 0.
		return dbm.addBarProduct(barcode, remark, "1", companyId, expoId, state) ? 1 : 0;
	}

	/**
	 * 去掉重复行并保持顺序(就地修改，返回同一列表)
	 */
	public static ArrayList<HashMap<String, Object>> removeDuplicateWithOrder(ArrayList<HashMap<String, Object>> list) {
		// HashSet compares HashMaps by their entries, so two rows count as duplicates only if they
		// have the same keys and equal values; the first occurrence is kept, for example [A, B, A]
		// becomes [A, B].
		HashSet<HashMap<String, Object>> set = new HashSet<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> newList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < list.size(); i++) {
			if (set.add(list.get(i)))
				newList.add(list.get(i));
		}
		// Refills the caller's own list, so other references to it see the deduplicated rows.
		list.clear();
		list.addAll(newList);
		return list;
	}

	/**
	 * 手机号用手机图标，其它用座机图标
	 */
	public static int GetMobilePhoneImage(String number) {
		// Spaces and hyphens are removed first; a mobile number is 11 digits starting with 1, with
		// an optional 86 or +86 prefix. A null number gets the office icon.
		String n = number == null ? "" : number.replaceAll("[\\s-]", "");
		if (n.matches("^(\\+?86)?1\\d{10}$"))
			return R.drawable.contact_dialog_mobileno;
		return R.drawable.contact_dialog_officeno;
	}

	/**
	 * 拨号
	 */
	public static void GoCall(String number, Context context) {
		// ACTION_DIAL opens the dialer with the number filled in but places no call, so no call
		// permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
		context.startActivity(intent);
	}

	/**
	 * 写邮件
	 */
	public static void SendMail(Context context, String email) {
		// ACTION_SENDTO with a mailto URI offers only apps that handle mail.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email.trim()));
		context.startActivity(intent);
	}

	/**
	 * 通讯录中新联系人的一行数据
	 */
	private static ContentProviderOperation.Builder newContactData(String mimeType) {
		// The back reference fills RAW_CONTACT_ID from the result of operation 0 in the batch, so
		// the raw contact insert must stay first in AddToContacts.
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, mimeType);
	}

	/**
	 * value 不为空时加一行(电话、邮件、公司)
	 */
	private static void addContactData(ArrayList<ContentProviderOperation> ops, String mimeType,
			String key, String value, String typeKey, int type) {
		// Blank or null values add no row, so an empty office number leaves no empty phone entry.
		if (value != null && !value.trim().equals(""))
			ops.add(newContactData(mimeType).withValue(key, value).withValue(typeKey, type).build());
	}

	/**
	 * 添加到手机通讯录
	 */
	public static void AddToContacts(Context context, String name, String mobile, String office,
			String email, String company) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// A null account type and name store the contact on the device rather than in any synced
		// account.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		ops.add(newContactData(StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
		addContactData(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, mobile, Phone.TYPE, Phone.TYPE_MOBILE);
		addContactData(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, office, Phone.TYPE, Phone.TYPE_WORK);
		addContactData(ops, Email.CONTENT_ITEM_TYPE, Email.DATA, email, Email.TYPE, Email.TYPE_WORK);
		addContactData(ops, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, company,
				Organization.TYPE, Organization.TYPE_WORK);
		// Every row is written in one batch; any failure is thrown to the caller through the
		// declared Exception.
		context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	/**
	 * 读手机通讯录，每行 {name, number}
	 */
	public static ArrayList<HashMap<String, Object>> getContactinfo(Context context) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// One row per phone number, sorted by display name, so a contact with two numbers appears
		// twice.
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		// A null cursor yields an empty list; null names or numbers become "".
		if (cursor != null) {
			while (cursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", ObjToStr(cursor.getString(0)));
				map.put("number", ObjToStr(cursor.getString(1)));
				list.add(map);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 分享到新浪微博：没有微博 SDK，交给系统的分享(文字，有图片时带上图片)
	 */
	public static void shareToSinaweibo(Context context, String text, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Plain text is the default; the type changes only if the image below is attached.
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (imgPath != null && new File(imgPath).exists()) {
			try {
				// insertImage copies the file into the media store and returns a content URI
				// string, or null on failure, in which case only the text is shared.
				String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), imgPath,
						new File(imgPath).getName(), null);
				if (uri != null) {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
					intent.setType("image/*");
				}
			} catch (Exception e) {
				Log("shareToSinaweibo", e.toString());
			}
		}
		// The chooser lists every app that accepts the intent, so the user picks the target app.
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.fenxiangdaoxinlangweibo)));
	}
}
