/*
 * Builds parameter maps for one shared data endpoint, sends them through HttpLink and turns the
 * JSON replies into lists of string-keyed maps that screens use directly. Nearly every request
 * method follows one path: put nodeName (often with a command) and its own fields, then let
 * AddExtras append the signed-in user, position, phone and client fields. It then sends the map,
 * treats "-1" or an empty body as no data, and parses the array named after the node with
 * JsonToObjList. Reference lists (cities, industries, interests, friend groups) are also cached in
 * SharedPreferences and published to static lists in Common. Whether they are stale is judged
 * against the version map that GetDataUpdate or GetAllLoadData stores in curBaseDataVersion, and
 * GetAllLoadData's combined reply, cached as "allloaddata", is the fallback the per-list loaders
 * read by array index.
 */
package com.ralvebex.pointshow.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.TempObject;
import com.ralvebex.pointshow.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class holds no instance state: every method is static and they share curBaseDataVersion
 * below plus static fields in Common and TempObject, so every caller reads and overwrites the same
 * lists and flags.
 */
public class WebService {
	// The system property "pointshow.server" points the app at another server (e.g. http://127.0.0.1:8765).
	public static String DomainUrl = System.getProperty("pointshow.server", "http://www.fairhost.example");
	/**
	 * wsUrl is computed once from DomainUrl when the class is initialised. Assigning DomainUrl
	 * later does not change the address that the post and postString calls below use, so the two
	 * fields would have to be reassigned together.
	 */
	public static String wsUrl = DomainUrl + "/Service/GetData.ashx";

	/**
	 * Holds the first row of the DataUpdate reply, keyed by list name ("City", "ExpoCity",
	 * "Industry", "Interest"). Each loader compares one of these values with the version it stored
	 * in preferences. Until GetDataUpdate or GetAllLoadData runs this is the empty map it starts
	 * as. The field is reassigned rather than filled, so a reference to the old map kept elsewhere
	 * stops seeing new versions.
	 */
	public static HashMap<String, Object> curBaseDataVersion = new HashMap<String, Object>();

	// 添加 用户默认参数
	private static HashMap<String, String> AddExtras(Context context,
			HashMap<String, String> para) {
		// Writes into the map it receives and returns that same map, so the reassignment at call
		// sites only chains. Every caller puts its own fields first and calls this afterwards, so
		// any key written here (MyUserID, MyPhoneNo, MyPosition and the rest) replaces a caller
		// value of the same name. MyUserID is added only while Util.getLoginUser returns a user;
		// otherwise the key is absent rather than blank.
		if (Util.getLoginUser(context) != null)
			para.put("MyUserID",
					SysUtil.ObjToStr(Util.getLoginUser(context).get("UserID")));
		// MyLangID and MyCityID go out as empty strings on every request built through this
		// method, whatever the caller set under those names.
		para.put("MyLangID", "");
		para.put("MyCityID", "");
		// The live position is trusted unless it still equals "0.0|0.0". In that case the last
		// value saved under "position" is copied into the shared Common.curLatLon, so later calls
		// skip the preference read unless the field returns to that value. Example: curLatLon
		// "0.0|0.0" and a saved "a|b" send MyPosition "a|b" and leave curLatLon as "a|b".
		if (Common.curLatLon.equals("0.0|0.0")) {
			Common.curLatLon = SysUtil.readPreferences(context, "position");
		}
		para.put("MyPosition", Common.curLatLon);
		para.put("MyPhoneNo", Util.getCurrentPhoneNumber(context));
		// The screen size is a fixed string, not measured from the device, so every client reports
		// the same value here.
		para.put("MyScreenSize", "480*800");
		para.put("MyClientType", "Android");
		// MyAddr is left out while Common.curAddress is the empty string, so the server then
		// receives no address key at all rather than a blank one.
		if (!"".equals(Common.curAddress))
			para.put("MyAddr", Common.curAddress);
		return para;
	}

	/**
	 * Drops the first two and last two characters of the reply and parses what remains as a JSON
	 * object whose "Url" member is returned. A reply of exactly four characters leaves "", which
	 * fails to parse and gives "". A shorter reply makes substring throw
	 * StringIndexOutOfBoundsException, which is not a JSONException, so it reaches the caller;
	 * UploadFile catches it and keeps its failure marker. Example: a 20-character reply keeps
	 * characters 2 through 17.
	 */
	public static String GetReturnFileUrl(String str) {
		String ret = "";
		String json = str.substring(2, str.length() - 2);
		SysUtil.Log("GetReturnFileUrl", json);
		try {
			JSONObject jo = new JSONObject(json);
			ret = jo.getString("Url");
			SysUtil.Log("GetReturnFileUrl", ret);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Expects a JSON array whose element 0 is an object holding an array under arrayName, and
	 * turns each object in that array into one HashMap. Nested objects and arrays are stored as
	 * JSONObject or JSONArray values, not converted. On any JSONException (reply not an array,
	 * name missing, item not an object) the rows converted so far are returned, so the result can
	 * be empty or partial but is never null. Example: [{"Users":[{"UserID":5,"Alias":null}]}]
	 * gives one map {UserID=5, Alias=""}.
	 */
	public static ArrayList<HashMap<String, Object>> JsonToObjList(
			String arrayName, String str) {
		ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray ja = new JSONArray(str);
			JSONObject jo = ja.getJSONObject(0);
			JSONArray ja1 = jo.getJSONArray(arrayName);
			for (int i = 0; i < ja1.length(); i++) {
				JSONObject jadataitem = ja1.getJSONObject(i);
				HashMap<String, Object> item = new HashMap<String, Object>();
				for (Iterator<String> iter = jadataitem.keys(); iter.hasNext();) {
					String key = iter.next();
					// Any value whose text, trimmed and lower-cased, is "null" becomes "". That
					// covers JSON null and also literal strings such as "null" or " NULL ", so
					// callers can call toString on every present value but cannot tell such a
					// string from a JSON null.
					if (jadataitem.get(key).toString().trim().toLowerCase()
							.equals("null"))
						item.put(key, "");
					else
						item.put(key, jadataitem.get(key));
				}
				ret.add(item);
			}
		} catch (JSONException e) {
			SysUtil.Log("JsonToObjList Error", "dd " + e.getMessage());
		}
		return ret;
	}

	/**
	 * Same conversion as the two-argument form, but the named array is read from element index
	 * instead of 0. The loaders pass 1 to 4 when parsing the cached "allloaddata" reply, matching
	 * the order City, Industry, Interest, FriendGroup that GetAllLoadData requests after
	 * DataUpdate at 0. An index past the end throws JSONException inside the try and yields an
	 * empty list.
	 */
	public static ArrayList<HashMap<String, Object>> JsonToObjList(
			String arrayName, String str, int index) {
		ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray ja = new JSONArray(str);
			JSONObject jo = ja.getJSONObject(index);
			JSONArray ja1 = jo.getJSONArray(arrayName);
			for (int i = 0; i < ja1.length(); i++) {
				JSONObject jadataitem = ja1.getJSONObject(i);
				HashMap<String, Object> item = new HashMap<String, Object>();
				for (Iterator<String> iter = jadataitem.keys(); iter.hasNext();) {
					String key = iter.next();
					if (jadataitem.get(key).toString().trim().toLowerCase()
							.equals("null"))
						item.put(key, "");
					else
						item.put(key, jadataitem.get(key));
				}
				ret.add(item);
			}
		} catch (JSONException e) {
			SysUtil.Log("JsonToObjList Error", "dd " + e.getMessage());
		}
		return ret;
	}

	/**
	 * Pairs arrayNames[j] with element j of the reply array, so the reply must list its arrays in
	 * exactly the order of the names. Each name maps to its own converted list. The first
	 * JSONException ends the loop: names already converted stay in the map, while the failing name
	 * and all later ones are absent, so map.get returns null for them. The same "null"-to-"" rule
	 * as JsonToObjList applies to every value.
	 */
	public static HashMap<String, ArrayList<HashMap<String, Object>>> JsonToObjMap(
			String[] arrayNames, String str) {
		HashMap<String, ArrayList<HashMap<String, Object>>> map = new HashMap<String, ArrayList<HashMap<String, Object>>>();
		ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray ja = new JSONArray(str);
			for (int j = 0; j < arrayNames.length; j++) {
				// A fresh list per name gives each map entry its own rows; without it every key
				// would point at one list holding the rows of all arrays.
				ret = new ArrayList<HashMap<String, Object>>();
				JSONObject jo = ja.getJSONObject(j);
				JSONArray ja1 = jo.getJSONArray(arrayNames[j]);

				for (int i = 0; i < ja1.length(); i++) {
					JSONObject jadataitem = ja1.getJSONObject(i);
					HashMap<String, Object> item = new HashMap<String, Object>();
					for (Iterator<String> iter = jadataitem.keys(); iter
							.hasNext();) {
						String key = iter.next();
						if (jadataitem.get(key).toString().trim().toLowerCase()
								.equals("null"))
							item.put(key, "");
						else
							item.put(key, jadataitem.get(key));
					}
					ret.add(item);
				}
				map.put(arrayNames[j], ret);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			SysUtil.Log("JsonToObjList Error", "dd " + e.getMessage());
		}
		return map;
	}

	/**
	 * Sends Users/Login with the credentials and the device IMEI. It returns true only when a
	 * reply other than "-1" parses to at least one Users row; that first row becomes
	 * Common.loginUser. Any exception, including one from AddExtras or the IMEI lookup, is logged
	 * by message and gives false.
	 */
	public static Boolean Login(Context context, String username,
			String password) {
		Boolean ret = false;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", "Users");
			params.put("command", "Login");
			params.put("UserName", username);
			params.put("UserPassword", password);
			params.put("MyIMEI", SysUtil.getPhoneIMEI(context));
			params = AddExtras(context, params);
			// The log copy drops UserPassword while params keeps it, so the request still carries
			// the password but the logged text does not. Copying first matters: removing the key
			// from params itself would send the login without a password.
			HashMap<String, String> logParams = new HashMap<String, String>(params);
			logParams.remove("UserPassword");
			SysUtil.Log("login request", logParams.toString());
			String str = HttpLink.getString(params);
			String strcache = "";
			SysUtil.Log("login return", str);
			// "-1" is the reply treated as a failed request. Any other reply, including an empty
			// body, is written to "loginUser_Cache" before parsing, and ret becomes true only if a
			// row parses from it.
			if (!str.equals("-1")) {
				SysUtil.writePreferences(context, "loginUser_Cache", str);
				ArrayList<HashMap<String, Object>> list = JsonToObjList(
						"Users", str);
				if (list.size() > 0) {
					Common.loginUser = list.get(0);
					ret = true;
				}
			} else {
				// 网络失败时使用缓存的登录用户，但不算登录成功
				strcache = SysUtil.readPreferences(context, "loginUser_Cache");
				ArrayList<HashMap<String, Object>> list = JsonToObjList(
						"Users", strcache);
				// The cached row is restored into Common.loginUser so the last user is available
				// offline, while ret keeps its false value; an empty or unparsable cache leaves
				// Common.loginUser unchanged.
				if (list.size() > 0) {
					Common.loginUser = list.get(0);
				}
			}
		} catch (Exception ex) {
			SysUtil.Log("login error ", ex.getMessage() + " ");
			ret = false;
		}
		return ret;
	}

	// 注册
	public static Boolean Register(Context context, String username,
			String name, String password, String phone, String imei) {
		// Sends Users/Register and returns true when the reply holds at least one Users row. That
		// row's UserName, UserPassword and UserID are then saved to preferences under "username",
		// "password" and "UserID". A row missing one of those keys makes get return null and
		// toString throw; the exception is caught and false is returned, possibly after some of
		// the three preferences were already written.
		Boolean ret = false;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", "Users");
			params.put("command", "Register");
			params.put("UserName", username);
			params.put("UserPassword", password);
			params.put("UserAlias", name);
			params.put("MyPhoneNo", phone);
			// MyIMEI is omitted when imei is null. AddExtras runs after these puts, so the
			// MyPhoneNo actually sent is Util.getCurrentPhoneNumber's value, replacing the phone
			// argument.
			if (imei != null)
				params.put("MyIMEI", imei);
			params = AddExtras(context, params);
			HashMap<String, String> logParams = new HashMap<String, String>(params);
			logParams.remove("UserPassword");
			SysUtil.Log("Register", logParams.toString());
			String str = HttpLink.getString(params);
			// Only "-1" or "ok" is logged, so the reply body, which holds the UserPassword field
			// read below, stays out of the log.
			SysUtil.Log("reg return", "-1".equals(str) ? "-1" : "ok");
			if (!str.equals("-1")) {
				ArrayList<HashMap<String, Object>> list = JsonToObjList(
						"Users", str);
				if (list.size() > 0) {
					SysUtil.writePreferences(context, "username", list.get(0)
							.get("UserName").toString());
					SysUtil.writePreferences(context, "password", list.get(0)
							.get("UserPassword").toString());
					SysUtil.writePreferences(context, "UserID", list.get(0)
							.get("UserID").toString());
					ret = true;
				}
			}
		} catch (Exception ex) {
			SysUtil.Log("register error", "e: " + ex.getMessage());
			ret = false;
		}
		return ret;
	}

	// 获取所有城市
	public static Boolean GetAllCitys(Context context, Integer havacache) {
		// Loads the full city list into Common.listAllCitys, from the network or from preferences.
		// ret is never set to true, so callers learn the outcome only by reading
		// Common.listAllCitys. On "-1", an empty string or an exception the previous list stays in
		// place.
		Boolean ret = false;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", "City");
			params = AddExtras(context, params);
			String str = "";
			boolean isallcache = false;
			// A network fetch happens when havacache is 0 or when the stored "dataver_AllCity"
			// (default -1) is lower than the "City" entry of curBaseDataVersion. Example: stored 3
			// against current 4 fetches; stored 4 against 4 reads the cache. A device that has
			// never cached holds -1, which is below any non-negative version.
			if (havacache == 0
					|| Util.getsPrefernces(context).getInt("dataver_AllCity",
							-1) < SysUtil.ObjToInt(
							curBaseDataVersion.get("City")).intValue()) {
				SysUtil.Log("get", "get all city from web");
				str = HttpLink.getString(params);
				// The reply, the have-cache flag and the version it matches are written in one
				// commit. A "-1" or empty reply writes nothing and leaves the older cache and
				// version in place, so the next call with the same versions will try the network
				// again.
				if (!str.equals("-1") && !str.equals("")) {
					SharedPreferences.Editor editor = Util
							.getsPrefernces(context).edit();
					editor.putString("allcitylist", str);
					editor.putInt("cityhavacache", 1);
					editor.putInt("dataver_AllCity", SysUtil
							.ObjToInt(curBaseDataVersion.get("City")));
					editor.commit();
				}
			} else {
				str = Util.getsPrefernces(context).getString("allcitylist", "");
				// "allcitylist" is empty when the list was only ever saved through GetAllLoadData,
				// which stores the combined reply and the version stamp but not this key. The
				// combined "allloaddata" text is used instead, and isallcache switches parsing to
				// its element at index 1.
				if (str.equals("")) {
					str = Util.getsPrefernces(context).getString("allloaddata",
							"");
					isallcache = true;
				}
				SysUtil.Log("get", "get all city from cache");
			}
			// When TempObject.checkHttpReturnResult equals 2, the cached text replaces whatever
			// the request returned, with the same fallback to "allloaddata". This check runs after
			// both branches, so it also overrides a reply just fetched.
			if (TempObject.checkHttpReturnResult == 2) {
				str = Util.getsPrefernces(context).getString("allcitylist", "");
				if (str.equals("")) {
					str = Util.getsPrefernces(context).getString("allloaddata",
							"");
					isallcache = true;
				}
			}
			SysUtil.Log("Get All City return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				// The combined reply keeps City at index 1, while a direct City reply has it at
				// index 0, so the flag must follow where the string came from. Parsing
				// "allloaddata" at index 0 would look for City in the DataUpdate element and
				// return an empty list.
				if (isallcache)
					list = JsonToObjList("City", str, 1);
				else
					list = JsonToObjList("City", str);
				Common.listAllCitys = list;
				SysUtil.Log(" all city count", " " + list.size());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	// 获取展会城市
	public static Boolean GetExpoCitys(Context context, Integer havacache) {
		// Rebuilds Common.listCitys, the list of cities with expos, headed by a synthetic entry.
		// Versioning compares "dataver_ExpoCity" with the "ExpoCity" version in the same way as
		// GetAllCitys. There is no "allloaddata" fallback here: with an empty "expocitylist" cache
		// nothing is parsed and the old list stays. ret is never set to true, so the result is
		// false in every case.
		Boolean ret = false;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", "City");
			params.put("command", "Used");
			params = AddExtras(context, params);
			String str = "";
			if (havacache == 0
					|| Util.getsPrefernces(context).getInt("dataver_ExpoCity",
							-1) < SysUtil.ObjToInt(
							curBaseDataVersion.get("ExpoCity")).intValue()) {
				SysUtil.Log("get", "get expo city from web");
				str = HttpLink.get(context, params);
				if (!str.equals("-1") && !str.equals("")) {
					SharedPreferences.Editor editor = Util
							.getsPrefernces(context).edit();
					editor.putString("expocitylist", str);
					editor.putInt("expocityhavacache", 1);
					editor.putInt("dataver_ExpoCity", SysUtil
							.ObjToInt(curBaseDataVersion.get("ExpoCity")));
					editor.commit();
				}
			} else {
				str = Util.getsPrefernces(context).getString("expocitylist", "");
				SysUtil.Log("get", "get expo city from cache");
			}
			if (TempObject.checkHttpReturnResult == 2) {
				str = Util.getsPrefernces(context).getString("expocitylist", "");
			}
			SysUtil.Log("Get Expo City return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList("City", str);
				// The first entry has ID and CityID 0, which SearchExpo treats as no city filter,
				// so choosing it searches every city. Its CityName is the label shown for that
				// choice and Appendix is a fixed tag.
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("ID", 0);
				item.put("CityID", 0);
				item.put("CityName", "所有");
				item.put("Appendix", "sy");
				// The shared list object is cleared and refilled in place rather than replaced, so
				// any holder of the Common.listCitys reference sees the new contents without
				// fetching the field again.
				Common.listCitys.clear();
				Common.listCitys.add(item);
				for (int i = 0; i < list.size(); i++) {
					Common.listCitys.add(list.get(i));
				}
				SysUtil.Log("expo city count", " " + list.size());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	public static Boolean GetAllIndustry(Context context, Integer havacache) {
		// Industry counterpart of GetAllCitys, using "dataver_Industry", "industrylist" and the
		// "Industry" version and publishing to Common.listIndustry. Exceptions are caught without
		// logging, and ret is never set, so the result is always false. The leading spaces that
		// GetAllLoadData adds to some IndName values are not added here, so a list loaded by this
		// method shows those names unindented.
		Boolean ret = false;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", "Industry");
			params = AddExtras(context, params);
			String str = "";
			boolean isallcache = false;
			int oldver = Util.getsPrefernces(context).getInt("dataver_Industry",
					-1);
			if (havacache == 0
					|| Util.getsPrefernces(context).getInt("dataver_Industry",
							-1) < SysUtil.ObjToInt(
							curBaseDataVersion.get("Industry")).intValue()) {
				str = HttpLink.get(context, params);
				SysUtil.Log("get", "get Industry from web");
				if (!str.equals("-1") && !str.equals("")) {
					SharedPreferences.Editor editor = Util
							.getsPrefernces(context).edit();
					editor.putString("industrylist", str);
					editor.putInt("industryhavacache", 1);
					editor.putInt("dataver_Industry", SysUtil
							.ObjToInt(curBaseDataVersion.get("Industry")));
					editor.commit();
				}
			} else {
				str = Util.getsPrefernces(context).getString("industrylist", "");
				if (str.equals("")) {
					str = Util.getsPrefernces(context).getString("allloaddata",
							"");
					isallcache = true;
				}
				SysUtil.Log("get", "get Industry from cache");
			}
			if (TempObject.checkHttpReturnResult == 2) {
				str = Util.getsPrefernces(context).getString("industrylist", "");
				if (str.equals("")) {
					str = Util.getsPrefernces(context).getString("allloaddata",
							"");
					isallcache = true;
				}
			}
			SysUtil.Log("GetAllIndustrylist return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				// Index 2 is Industry's position in the combined reply that GetAllLoadData
				// requests; a direct Industry reply holds it at index 0.
				if (isallcache)
					list = JsonToObjList("Industry", str, 2);
				else
					list = JsonToObjList("Industry", str);
				Common.listIndustry = list;
				SysUtil.Log("Industry count", " " + list.size());
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	public static Boolean GetInterest(Context context, Integer havacache) {
		// Interest counterpart of GetAllIndustry: it uses "dataver_Interest" and "interestlist",
		// publishes to Common.listInterest, reads index 3 of "allloaddata" on fallback, catches
		// exceptions silently and returns false in every case.
		Boolean ret = false;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", "Interest");
			params = AddExtras(context, params);
			String str = "";
			boolean isallcache = false;
			if (havacache == 0
					|| Util.getsPrefernces(context).getInt("dataver_Interest",
							-1) < SysUtil.ObjToInt(
							curBaseDataVersion.get("Interest")).intValue()) {
				str = HttpLink.get(context, params);
				SysUtil.Log("get", "get Interest from web");
				if (!str.equals("-1") && !str.equals("")) {
					SharedPreferences.Editor editor = Util
							.getsPrefernces(context).edit();
					editor.putString("interestlist", str);
					editor.putInt("interesthavacache", 1);
					editor.putInt("dataver_Interest", SysUtil
							.ObjToInt(curBaseDataVersion.get("Interest")));
					editor.commit();
				}
			} else {
				str = Util.getsPrefernces(context).getString("interestlist", "");
				if (str.equals("")) {
					str = Util.getsPrefernces(context).getString("allloaddata",
							"");
					isallcache = true;
				}
				SysUtil.Log("get", "get Interest from cache");
			}
			if (TempObject.checkHttpReturnResult == 2) {
				str = Util.getsPrefernces(context).getString("interestlist", "");
				if (str.equals("")) {
					str = Util.getsPrefernces(context).getString("allloaddata",
							"");
					isallcache = true;
				}
			}
			SysUtil.Log("GetAllInterestlist return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				if (isallcache)
					list = JsonToObjList("Interest", str, 3);
				else
					list = JsonToObjList("Interest", str);
				Common.listInterest = list;
				SysUtil.Log("Interest count", " " + list.size());
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	// 根据关键字检索展会
	public static ArrayList<HashMap<String, Object>> GetExpos(Context context,
			HashMap<String, Object> para) {
		// Shared worker for every expo list query below. It starts from nodeName VExpo plus the
		// AddExtras fields, then copies each caller entry as text. Because the copy comes last, a
		// caller key with the same name as an extra, such as MyUserID, wins. It returns null when
		// the reply is "-1" or empty or when anything throws (a null value in para fails on
		// toString). A reply that fails to parse gives an empty list instead.
		ArrayList<HashMap<String, Object>> ret = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", "VSExpo");
			params = AddExtras(context, params);
			for (Iterator<String> iter = para.keySet().iterator(); iter
					.hasNext();) {
				String key = iter.next();
				params.put(key, para.get(key).toString());
			}
			// An empty FormFile array passes no files; the same wsUrl is used by every post call
			// in this class.
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("Get Expo return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList("VSExpo", str);
				ret = list;
				SysUtil.Log("Expo count", " " + list.size());
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetDestDetail(
			Context context, String DestType, int DestID, String DestIDName) {
		// Generic single-node lookup: DestType is both the nodeName sent and the array name read
		// back, and DestID goes out under the caller-chosen key DestIDName. Example: ("Company",
		// 12, "CompanyID") sends nodeName=Company and CompanyID=12 and reads the "Company" array.
		// The result is null on "-1", an empty reply or an exception.
		ArrayList<HashMap<String, Object>> ret = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", DestType);
			params.put(DestIDName, DestID + "");
			params = AddExtras(context, params);
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get Expo return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(DestType, str);
				ret = list;
				SysUtil.Log("Expo count", " " + list.size());
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	// 筛选展会
	public static ArrayList<HashMap<String, Object>> SearchExpo(Context context,
			Integer IndustryID, Integer CityID, Integer InterestID,
			String Keyword, Integer PageIndex, Integer PageSize) {
		// A zero ID or a blank keyword means no filter, and that key is left out. Example:
		// IndustryID 0, CityID 5, Keyword " ", InterestID 0, PageIndex 1, PageSize 20 produce
		// {CityID=5, PageSize=20, PageIndex=1} before GetExpos adds its defaults. This method has
		// no try block, so a null Keyword or a null ID (unboxed for the comparison) throws
		// NullPointerException to the caller instead of returning null.
		HashMap<String, Object> para = new HashMap<String, Object>();
		if (IndustryID != 0)
			para.put("IndustryID", IndustryID);
		if (CityID != 0)
			para.put("CityID", CityID);
		if (!Keyword.trim().equals(""))
			para.put("ExpoName", Keyword);
		if (InterestID != 0)
			para.put("InterestID", InterestID);
		para.put("PageSize", PageSize);
		para.put("PageIndex", PageIndex);
		ArrayList<HashMap<String, Object>> ret = null;
		SysUtil.Log("search expo param", para.toString());
		ret = GetExpos(context, para);
		return ret;
	}

	// 获取新展会或热门展会
	public static ArrayList<HashMap<String, Object>> GetNewHotExpo(
			Context context, String command, Integer PageIndex, Integer PageSize) {
		// command selects which server-side list is returned; AddExtras never sets command, so the
		// caller's value always reaches the request.
		HashMap<String, Object> para = new HashMap<String, Object>();
		para.put("command", command);
		para.put("PageSize", PageSize);
		para.put("PageIndex", PageIndex);
		return GetExpos(context, para);
	}

	public static ArrayList<HashMap<String, Object>> GetMyExpo(Context context,
			Integer PageIndex, Integer PageSize) {
		// This and the three MineType methods below differ only in the MineType value they pass
		// through GetExpos (0, 1, 2 and 4). GetExpos sends each value as text; what each value
		// selects is decided by the server.
		HashMap<String, Object> para = new HashMap<String, Object>();
		para.put("MineType", 0);
		para.put("PageSize", PageSize);
		para.put("PageIndex", PageIndex);
		return GetExpos(context, para);
	}

	// 我参展的展会id拉取展会列表
	public static ArrayList<HashMap<String, Object>> GetMyExhibitExpo(
			Context context, Integer PageIndex, Integer PageSize) {
		// MineType 1 variant of GetMyExpo; paging values are passed through unchanged and a null
		// one fails inside GetExpos, which then returns null.
		HashMap<String, Object> para = new HashMap<String, Object>();
		para.put("MineType", 1);
		para.put("PageSize", PageSize);
		para.put("PageIndex", PageIndex);
		return GetExpos(context, para);
	}

	// 我来看展的展会列表
	public static ArrayList<HashMap<String, Object>> GetMyVisitExpo(
			Context context, Integer PageIndex, Integer PageSize) {
		// MineType 2 variant of GetMyExpo, built the same way.
		HashMap<String, Object> para = new HashMap<String, Object>();
		para.put("MineType", 2);
		para.put("PageSize", PageSize);
		para.put("PageIndex", PageIndex);
		return GetExpos(context, para);
	}

	// 我关注的展会列表
	public static ArrayList<HashMap<String, Object>> GetMyAttentionExpo(
			Context context, Integer PageIndex, Integer PageSize) {
		// MineType 4 variant of GetMyExpo, built the same way.
		HashMap<String, Object> para = new HashMap<String, Object>();
		para.put("MineType", 4);
		para.put("PageSize", PageSize);
		para.put("PageIndex", PageIndex);
		return GetExpos(context, para);
	}

	// 在举办状态下的列表
	public static ArrayList<HashMap<String, Object>> GetExpoHold(
			Context context, Integer PageIndex, Integer PageSize) {
		// ExpoHold 1 is sent instead of a MineType, so no MineType key is part of this request.
		HashMap<String, Object> para = new HashMap<String, Object>();
		para.put("ExpoHold", 1);
		para.put("PageSize", PageSize);
		para.put("PageIndex", PageIndex);
		return GetExpos(context, para);
	}

	/**
	 * 用户签到
	 */
	public static Boolean UserCheckInExpo(Context context, Integer userId,
			Integer expoId, String position) {
		// Inserts a check-in row with Status 1 and returns true only when the reply parses into at
		// least one UserCheckInExpo row. "-1", an empty body, an unparsable body and any exception
		// all give false. A null userId or expoId throws on toString inside the try and also
		// yields false.
		Boolean ret = false;
		String NodeName = "UserCheckInExpo";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Insert");
			params.put("ExpoID", expoId.toString());
			params.put("Status", "1");

			params.put("UserID", userId.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName + " return", params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get " + NodeName + " return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> retl = JsonToObjList(
						NodeName, str);
				SysUtil.Log(NodeName + " count", " " + retl.size());
				if (retl.size() > 0)
					ret = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	// 根据id获取展商
	public static ArrayList<HashMap<String, Object>> GetZhanShangById(
			Context context, Integer zhanshangId) {
		// Looks up partners through the VExpoPartners node by PartnerID and returns the parsed
		// list, which may be empty. A null zhanshangId throws inside the try, and the method
		// returns null without logging.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "VExpoPartners";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("PartnerID", zhanshangId.toString());
			params = AddExtras(context, params);
			SysUtil.Log("param", params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get a ZhanShang return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("a ZhanShang count", " " + list.size());
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	// 展商列表
	public static ArrayList<HashMap<String, Object>> GetZhanShangList(
			Context context, Integer zhanhui_id, Integer zhanshang_type,
			String keys, Integer PageIndex, Integer PageSize) {
		// Both "nodeName" and "NodeName" are put. HashMap keys are case-sensitive, so the request
		// carries two separate fields: VExpoPartners under one and VExpo under the other. ExpoID
		// is left out when zhanhui_id is null and Keys when the trimmed keys are blank. A null
		// keys or zhanshang_type throws inside the try and returns null.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "VExpoPartners";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("NodeName", "VExpo");
			if (zhanhui_id != null)
				params.put("ExpoID", zhanhui_id.toString());
			if (!keys.trim().equals(""))
				params.put("Keys", keys);
			params.put("PartnerRoleID", zhanshang_type.toString());
			params.put("Status", "1");
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			params = AddExtras(context, params);
			SysUtil.Log("param", params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("Get ZhanShang return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("ZhanShang count", " " + list.size());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	// 我的参展列表
	public static ArrayList<HashMap<String, Object>> GetExhibitorList(
			Context context, Integer MineType, Integer ZhanShang_Type,
			Integer PageIndex, Integer PageSize) {
		// MineType, the partner role and both paging values are required. A null in any of them
		// throws on toString inside the try, and the method returns null with nothing logged.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "VExpoPartners";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("MineType", MineType.toString());
			params.put("PartnerRoleID", ZhanShang_Type.toString()); // 展商类型
			params.put("Status", "1");
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			params = AddExtras(context, params);
			SysUtil.Log("param", params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("GetExhibitorList", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("ZhanShang count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	// 搜索展商列表
	public static ArrayList<HashMap<String, Object>> GetSearchExhibitorList(
			Context context, String Keywords, Integer CityID,
			Integer IndustryID, Integer isNear, Integer ZhanShang_Type,
			Integer PageIndex, Integer PageSize) {
		// Keys is sent even when blank and IndustryID even when 0; only CityID is dropped at 0.
		// isNear is passed through as given, so any of these being null throws inside the try and
		// returns null.
		String NodeName = "VExpoPartners";
		ArrayList<HashMap<String, Object>> ret = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("Keys", Keywords);
			if (CityID != 0)
				params.put("CityID", CityID.toString());
			params.put("IndustryID", IndustryID.toString());
			params.put("isNear", isNear.toString());
			params.put("PartnerRoleID", ZhanShang_Type.toString());
			params.put("Status", "1");
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			params = AddExtras(context, params);
			SysUtil.Log("param", params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("GetSearchExhibitorList", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("ZhanShang count", " " + list.size());
			} else {
				ret = null;
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	// 展会详情：展商列表后附加展会信息
	public static ArrayList<HashMap<String, Object>> GetZhanHuiDetail(
			Context context, Integer zhanhui_id, Integer zhanshang_type,
			String keys, Integer PageIndex, Integer PageSize) {
		// Requests two nodes at once. The comma-separated nodeName makes the reply carry both the
		// VExpoPartners array and the VExpo array. Partner rows are parsed normally, and the first
		// VExpo row is appended as the last element of the same list, so callers take the expo
		// record from the end and partner rows from the rest.
		String NodeName = "VExpoPartners,VExpo";
		ArrayList<HashMap<String, Object>> ret = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("ExpoID", zhanhui_id.toString());
			if (!keys.trim().equals(""))
				params.put("Keys", keys);
			params.put("PartnerRoleID", zhanshang_type.toString());
			params.put("Status", "1");
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			params = AddExtras(context, params);
			SysUtil.Log("param", params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("GetZhanHuiDetail", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList("VExpoPartners", str);
				// Splitting on "VExpo" also splits at the "VExpoPartners" name. For a reply shaped
				// [{"VExpoPartners":[...]},{"VExpo":[...]}] the pieces are [{", then
				// Partners":[...]},{", then ":[...]}]. arr[2] is everything after the second
				// occurrence, and prefixing [{"VExpo rebuilds a one-element array that the
				// two-argument JsonToObjList can read. This holds only while the text "VExpo"
				// appears nowhere else before the expo array, for example inside partner values.
				String[] arr = str.split("VExpo");
				String strs = "[{\"VExpo" + arr[2];
				// If the VExpo array is empty, get(0) throws IndexOutOfBoundsException; fewer than
				// three split pieces throw ArrayIndexOutOfBoundsException. Either is caught below,
				// and the method returns null even though partners were parsed, because ret is
				// assigned only after this point.
				HashMap<String, Object> maps = JsonToObjList("VExpo", strs)
						.get(0);
				Log.e("VEXPO", strs.toString());
				list.add(maps);
				ret = list;
				SysUtil.Log("GetZhanHuiDetail count", " " + list.size());
			} else {
				ret = null;
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	// 优营商品
	public static ArrayList<HashMap<String, Object>> GetZhanShangProduct(
			Context context, Integer zhanshangId) {
		// Reads CompanyWords rows; the argument is sent as CompanyID, so it must be the company's
		// ID rather than a PartnerID.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "CompanyWords";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("CompanyID", zhanshangId.toString());
			params = AddExtras(context, params);
			SysUtil.Log("param", params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get GetZhanShangProduct return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("a ZhanShangProduct count", " " + list.size());
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	// 展会留言列表
	public static ArrayList<HashMap<String, Object>> GetMsg2ExpoList(
			Context context, Integer zhanhui_id, String keys,
			Integer PageIndex, Integer PageSize) {
		// Lists Status 1 messages addressed to one expo, sending a non-blank keys value as Tags. A
		// null keys or zhanhui_id throws inside the try, and the method returns null.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "Msg2Expo";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			if (!keys.trim().equals(""))
				params.put("Tags", keys);
			params.put("Status", "1");
			params.put("ToExpoID", zhanhui_id.toString());
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("Get Msg2Expo Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("Msg2Expo Count", " " + list.size());
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> AddMsg2Expo(
			Context context, Integer userId, Integer objId, String content,
			Integer isProtected, String Attachments, Integer pingfen) {
		// Posts a new expo message. CreateDate is read from the device clock in its default time
		// zone and formatted as yyyy-MM-dd HH:mm:ss. Protected and Rating are sent as the
		// Integers' text, so a null for either throws inside the try and returns null. Otherwise
		// the result is whatever Msg2Expo rows the reply carries, possibly none.
		String NodeName = "Msg2Expo";
		ArrayList<HashMap<String, Object>> ret = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Insert");
			params.put("Status", "1");
			params.put("UserID", userId.toString());
			params.put("ToExpoID", objId.toString());
			params.put("Content", content);
			params.put("Attachments", Attachments);
			params.put("Protected", isProtected.toString());
			params.put("Rating", pingfen.toString());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			params.put("CreateDate", sdf.format(new java.util.Date()));
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("Add Msg2Expo Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("Add Msg2Expo Count", " " + list.size());
			} else {
				ret = null;
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	// 公司留言
	public static ArrayList<HashMap<String, Object>> AddMsg2Company(
			Context context, Integer userId, Integer objId, String content,
			Integer isProtected, String Attachments, Integer pingfen) {
		// Same request shape as AddMsg2Expo, with the target in ToCompanyID instead of ToExpoID.
		// It returns null for "-1", an empty reply or an exception, and otherwise the parsed and
		// possibly empty list.
		String NodeName = "Msg2Company";
		ArrayList<HashMap<String, Object>> ret = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Insert");
			params.put("Status", "1");
			params.put("UserID", userId.toString());
			params.put("ToCompanyID", objId.toString());
			params.put("Content", content);
			params.put("Attachments", Attachments);
			params.put("Protected", isProtected.toString());
			params.put("Rating", pingfen.toString());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			params.put("CreateDate", sdf.format(new java.util.Date()));
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("Add Msg2Company Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("Add Msg2Company Count", " " + list.size());
			} else {
				ret = null;
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> AddMsg2User(
			Context context, Integer userId, Integer objId, String content,
			Integer isProtected, String Attachments) {
		// Direct-message variant without a Rating field; the recipient goes in ToUserID.
		// isProtected is read first for the log line, so a null throws there and the insert is
		// never sent.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "Msg2User";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Insert");
			params.put("Status", "1");
			params.put("UserID", userId.toString());
			params.put("ToUserID", objId.toString());

			params.put("Content", content);
			params.put("Attachments", Attachments);
			SysUtil.Log("000000000000000000", isProtected.toString());
			params.put("Protected", isProtected.toString());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			params.put("CreateDate", sdf.format(new java.util.Date()));
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("Add Msg2User Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("Add Msg2User Count", " " + list.size());
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	// 公司留言列表
	public static ArrayList<HashMap<String, Object>> GetMsg2CompanyList(
			Context context, Integer zhanshang_id, String keys,
			Integer PageIndex, Integer PageSize) {
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "Msg2Company";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			if (!keys.trim().equals(""))
				params.put("Tags", keys);
			params.put("Status", "1");
			params.put("ToCompanyID", zhanshang_id.toString());
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("Get Msg2Company Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("Msg2Company Count", " " + list.size());
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetMsg2UserList(
			Context context, Integer user_id, Integer to_user_id,
			Integer friendgroupid, Integer PageIndex, Integer PageSize,
			String mylasttime, String keywords) {
		// Each zero ID is left out, so (0, 0, 0) asks for messages with no user, recipient or
		// group filter. Protected is fixed at "1" regardless of any argument. Null IDs fail the
		// unboxed comparison inside the try and return null.
		String NodeName = "Msg2User";
		ArrayList<HashMap<String, Object>> ret = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("Status", "1");
			if (user_id != 0)
				params.put("UserID", user_id.toString());
			if (to_user_id != 0)
				params.put("ToUserID", to_user_id.toString());
			if (friendgroupid != 0)
				params.put("FriendGroupID", friendgroupid.toString());
			params.put("Protected", "1");
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			// With mylasttime present, PageIndex is overwritten with "1" whatever the caller
			// passed; for example PageIndex 3 plus a last time sends PageIndex=1. Tags is sent
			// whenever keywords is non-null, even if blank.
			if (mylasttime != null) {
				params.put("MyLastTime", mylasttime);
				params.put("PageIndex", "1");
			}
			if (keywords != null)
				params.put("Tags", keywords);
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("Get Msg2User Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("Msg2User Count", " " + list.size());

			} else {
				ret = null;
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetZuixinHuibo(
			Context context, Integer MinID, Integer friendgroupid,
			Integer PageIndex, Integer PageSize) {
		// Reads the NewCut node. MinID is always sent, so a null MinID throws inside the try and
		// returns null; friendgroupid 0 is left out.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "NewCut";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("Status", "1");
			if (friendgroupid != 0)
				params.put("FriendGroupID", friendgroupid.toString());
			params.put("Protected", "1");
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			params.put("MinID", MinID.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get NewCut Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("getNewCut Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> DelMsg2User(
			Context context, Integer Id) {
		// Deletes one Msg2User row by ID through a GET. The returned list is whatever the reply
		// carries under Msg2User, and null means "-1", an empty reply or an exception.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "Msg2User";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Delete");
			params.put("ID", Id.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get DelMsg2User Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("DelMsg2User Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetUserStatus(
			Context context, Integer userId, Integer myuserId) {
		// MyUserID is set from myuserId, but AddExtras overwrites it with the signed-in user's ID
		// whenever Util.getLoginUser returns one, so the argument takes effect only when nobody is
		// signed in. userId 0 is left out.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserStatus";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			if (userId != 0)
				params.put("UserID", userId.toString());
			params.put("MyUserID", myuserId.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.getString(params);
			SysUtil.Log("Get UserStatus Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("UserStatus Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetVUserFocus(
			Context context, Integer userId, Integer PageIndex, Integer PageSize) {
		// Status 1 focus rows for userId, one page at a time; userId and both paging values must
		// be non-null or the method returns null.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "VUserFocus";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("Status", "1");
			params.put("UserID", userId.toString());
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get VUserFocus Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("VUserFocus Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetVUserBaodao(
			Context context, Integer userId, Integer PageIndex, Integer PageSize) {
		// Reuses the UserCheckInExpo node without a command, which makes it a paged list query for
		// userId, while UserCheckInExpo above sends the same node with command Insert.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserCheckInExpo";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("Status", "1");
			params.put("UserID", userId.toString());
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get VUserFocus Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("VUserFocus Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}
	public static ArrayList<HashMap<String, Object>> DelVUserFocus(
			Context context, Integer Id, String FocusType) {
		// Deletes by ID through a GET and passes FocusType through exactly as given.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "VUserFocus";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Delete");
			params.put("ID", Id.toString());
			params.put("FocusType", FocusType);
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get DelVUserFocus Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("DelVUserFocus Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetUserFriend(
			Context context, Integer userId, Integer PageIndex, Integer PageSize) {
		// Status 1 friend rows for userId, paged; a null argument throws inside the try and gives
		// null.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserFriend";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("Status", "1");
			params.put("UserID", userId.toString());
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get UserFriend Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("UserFriend Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> AddUserFriend(
			Context context, Integer myUserId, Integer friendId,
			Integer FriendGroupID, String Alias) {
		// Posts a friend link from myUserId to friendId in the given group. CreateDate is read
		// from the device clock, formatted as in AddMsg2Expo, and Alias is sent as given.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserFriend";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Insert");
			params.put("Status", "1");
			params.put("UserID", myUserId.toString());
			params.put("FriendID", friendId.toString());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			params.put("CreateDate", sdf.format(new java.util.Date()));
			params.put("FriendGroupID", FriendGroupID.toString());
			params.put("Alias", Alias);
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("Add UserFriend Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("AddUserFriend Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> DelUserFriend(
			Context context, Integer Id) {
		// Deletes one UserFriend row by ID through a GET; the result follows the same null-or-list
		// rule as the other deletes.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserFriend";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Delete");
			params.put("ID", Id.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get DelUserFriend Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("DelUserFriend Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetUserFans(
			Context context, Integer userId, Integer PageIndex, Integer PageSize) {
		// userId is sent as FansID, not UserID. AddUserFans below stores the other user's ID in
		// FansID, so this lists the rows in which the given user appears in the FansID column.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserFans";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("Status", "1");
			params.put("FansID", userId.toString());
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get UserFans Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("UserFans Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetUsers(Context context,
			Integer userId) {
		// Looks up Users rows by UserID; null for "-1", an empty reply or an exception, otherwise
		// the parsed list.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "Users";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("UserID", userId.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get Users Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("Users Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static Boolean GetFriendGroup(Context context, Integer havecache) {
		// Unlike the other reference loaders there is no version check: only havecache 0 fetches.
		// Any other value reads "friendgrouplist", falling back to element 4 of "allloaddata". The
		// method returns true whenever no exception occurs, even when nothing was parsed and
		// Common.listFriendGroup kept its old value.
		Boolean ret = false;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			String NodeName = "FriendGroup";
			params.put("nodeName", NodeName);

			params = AddExtras(context, params);
			String str = "";
			boolean isallcache = false;
			if (havecache == 0) {
				str = HttpLink.get(context, params);
				SysUtil.Log("get", "get FriendGroup from web");
				if (!str.equals("-1") && !str.equals("")) {
					SharedPreferences.Editor editor = Util
							.getsPrefernces(context).edit();
					editor.putString("friendgrouplist", str);
					editor.putInt("friendgrouphavecache", 1);
					editor.commit();
				}
			} else {
				str = Util.getsPrefernces(context).getString("friendgrouplist",
						"");
				if (str.equals("")) {
					str = Util.getsPrefernces(context).getString("allloaddata",
							"");
					isallcache = true;
				}
				SysUtil.Log("get", "get FriendGroup from cache");
			}
			if (TempObject.checkHttpReturnResult == 2) {
				str = Util.getsPrefernces(context).getString("friendgrouplist",
						"");
				if (str.equals("")) {
					str = Util.getsPrefernces(context).getString("allloaddata",
							"");
					isallcache = true;
				}
			}
			SysUtil.Log("Get FriendGroup return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				if (isallcache)
					list = JsonToObjList("FriendGroup", str, 4);
				else
					list = JsonToObjList("FriendGroup", str);
				Common.listFriendGroup = list;
				SysUtil.Log("FriendGroup count", " " + list.size());
			}
			// Reached after both the fetch and the parse steps, so true here reports only that no
			// exception was thrown.
			ret = true;
		} catch (Exception ex) {
		}
		return ret;
	}

	// 修改用户信息
	public static ArrayList<HashMap<String, Object>> UpdateUserInfo(
			Context context, HashMap<String, Object> userinfo) {
		// Copies every userinfo entry as text, then sets UserID from the signed-in user, so a
		// UserID in userinfo is replaced whenever a user is signed in. A null key or value throws
		// NullPointerException before anything is sent, and null is returned.
		ArrayList<HashMap<String, Object>> ret = null;
		try {
			String NodeName = "Users";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Update");
			for (Iterator<Map.Entry<String, Object>> iter = userinfo.entrySet()
					.iterator(); iter.hasNext();) {
				Map.Entry<String, Object> entry = iter.next();
				params.put(entry.getKey().toString(), entry.getValue()
						.toString());
			}
			if (Util.getLoginUser(context) != null)
				params.put("UserID", SysUtil.ObjToStr(Util.getLoginUser(context)
						.get("UserID")));
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.postString(wsUrl, params, new FormFile[0]);
			SysUtil.Log("Get Users Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("Users Count", " " + list.size());
			}
			return ret;
		} catch (Exception ex) {
			return ret;
		}
	}

	public static ArrayList<HashMap<String, Object>> changePwd(Context context,
			HashMap<String, Object> userinfo) {
		// Same copy-all-entries pattern as UpdateUserInfo, but without the UserID override. Beyond
		// what userinfo carries, the only user identity sent is the MyUserID that AddExtras adds
		// while someone is signed in.
		ArrayList<HashMap<String, Object>> ret = null;
		try {
			String NodeName = "Users";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "ChangePwd");
			for (Iterator<Map.Entry<String, Object>> iter = userinfo.entrySet()
					.iterator(); iter.hasNext();) {
				Map.Entry<String, Object> entry = iter.next();
				params.put(entry.getKey().toString(), entry.getValue()
						.toString());
			}
			params = AddExtras(context, params);
			// Logs a fixed label rather than params, so the values copied from userinfo stay out
			// of the log; the reply is still logged in full.
			SysUtil.Log(NodeName, "ChangePwd");
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get Users Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("Users Count", " " + list.size());
			}
			return ret;
		} catch (Exception ex) {
			return ret;
		}
	}

	public static ArrayList<HashMap<String, Object>> GetVRatingMsg(
			Context context, Integer userId, Integer PageIndex, Integer PageSize) {
		// UserID is added only for a positive userId, so null or 0 asks for ratings without a user
		// filter. null is accepted here, unlike most ID arguments in this class.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "VRatingMsg";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("Status", "1");
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			if (userId != null && userId > 0) {
				params.put("UserID", userId.toString());
			}
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get VRatingMsg Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("VRatingMsg Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	// ===微博===
	public static ArrayList<HashMap<String, Object>> GetMsg2UserAboutMe(
			Context context, Integer userId, Integer Protected,
			Integer PageIndex, Integer PageSize, String mylasttime) {
		// Protected selects the command: 1 sends AboutMe, 0 sends Lasted and any other value sends
		// no command. Protected is also sent as its own field. A null Protected throws during the
		// unboxed comparison, and the method returns null.
		ArrayList<HashMap<String, Object>> ret = null;
		try {
			String NodeName = "Msg2User";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			if (Protected == 1) {
				params.put("command", "AboutMe");
			} else if (Protected == 0) {
				params.put("command", "Lasted");
			}
			if (mylasttime != null)
				params.put("MyLastTime", mylasttime);
			params.put("ToUserID", userId.toString());
			params.put("Status", "1");
			params.put("Protected", Protected.toString());
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			params = AddExtras(context, params);
			SysUtil.Log("Msg2UserAboutMe", params.toString());
			String str = HttpLink.getString(params);
			SysUtil.Log("Get Msg2UserAboutMe Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("Msg2UserAboutMe Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetMsg2UserChat(
			Context context, Integer userId, Integer toUserId,
			Integer PageIndex, Integer PageSize, String myLastTime) {
		// Fetches the conversation between userId and toUserId. When PageSize is 0 or less, both
		// paging fields are left out, so the request carries no paging at all; a null PageSize
		// throws inside the try and returns null.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "Msg2User";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Chat");
			params.put("UserID", userId.toString());
			params.put("ToUserID", toUserId.toString());
			params.put("Status", "1");
			if (PageSize > 0) {
				params.put("PageSize", PageSize.toString());
				params.put("PageIndex", PageIndex.toString());
			}
			if (myLastTime != null)
				params.put("MyLastTime", myLastTime);
			params = AddExtras(context, params);
			SysUtil.Log("GetMsg2UserChat", params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get GetMsg2UserChat Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("GetMsg2UserChat Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> AddUserCompany(
			Context context, Integer userId, Integer objId) {
		// Links a user to a company with Status 1 through a GET; the result is the parsed
		// UserCompany rows or null.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserCompany";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Insert");
			params.put("UserID", userId.toString());
			params.put("CompanyID", objId.toString());
			params.put("Status", "1");
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get AddUserCompany Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("AddUserCompany Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> DelUserCompany(
			Context context, Integer Id) {
		// Removes a UserCompany link by ID, so the caller needs the ID of the link row rather than
		// the user and company IDs used to create it.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserCompany";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Delete");
			params.put("ID", Id.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get DelUserCompany Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("DelUserCompany Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> AddUserExpo(
			Context context, Integer userId, Integer objId) {
		// Links a user to an expo, sending objId as ExpoID. DelUserExpo below takes a single ID
		// instead, so callers need the ID of the created row to undo this.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserExpo";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Insert");
			params.put("UserID", userId.toString());
			params.put("ExpoID", objId.toString());
			params.put("Status", "1");
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get AddUserExpo Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("AddUserExpo Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> DelUserExpo(
			Context context, Integer Id) {
		// Removes a UserExpo row by ID through a GET.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserExpo";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Delete");
			params.put("ID", Id.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get DelUserExpo Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("DelUserExpo Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> AddUserFans(
			Context context, Integer userId, Integer objId) {
		// userId goes in UserID and objId in FansID; GetUserFans queries by FansID.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserFans";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Insert");
			params.put("UserID", userId.toString());
			params.put("FansID", objId.toString());
			params.put("Status", "1");
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get AddUserFans Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("AddUserFans Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> DelUserFans(
			Context context, Integer Id) {
		// Removes a UserFans row by ID through a GET.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserFans";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Delete");
			params.put("ID", Id.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get DelUserFans Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("DelUserFans Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetVUserFav(
			Context context, Integer userId, Integer PageIndex,
			Integer PageSize, String keys) {
		// Posts a paged favourites query for userId; Keys is sent only when keys is non-null, even
		// if blank.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "VUserFav";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("UserID", userId.toString());
			params.put("Status", "1");
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			if (keys != null)
				params.put("Keys", keys);
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("Get VUserFav Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("VUserFav Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> DelVUserFav(
			Context context, Integer Id, String FocusType) {
		// Deletes a VUserFav row by ID and passes FocusType through unchanged.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "VUserFav";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Delete");
			params.put("ID", Id.toString());
			params.put("FocusType", FocusType);
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get DelVUserFav Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("DelVUserFav Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	/**
	 * 添加用户收藏展会
	 */
	public static ArrayList<HashMap<String, Object>> AddUserFavExpo(
			Context context, Integer userId, Integer objId) {
		// Stores an expo favourite with Status 1; objId is sent as ExpoID.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserFavExpo";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Insert");
			params.put("UserID", userId.toString());
			params.put("ExpoID", objId.toString());
			params.put("Status", "1");
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get AddUserFavExpo Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("AddUserFavExpo Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	/**
	 * 删除用户收藏展会
	 */
	public static ArrayList<HashMap<String, Object>> DelUserFavExpo(
			Context context, Integer Id) {
		// Removes a UserFavExpo row by ID.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserFavExpo";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Delete");
			params.put("ID", Id.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get DelUserFavExpo Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("DelUserFavExpo Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> AddUserFavCompany(
			Context context, Integer userId, Integer objId) {
		// Stores a company favourite with Status 1; objId is sent as CompanyID.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserFavCompany";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Insert");
			params.put("UserID", userId.toString());
			params.put("CompanyID", objId.toString());
			params.put("Status", "1");
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get AddUserFavCompany Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("AddUserFavCompany Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> DelUserFavCompany(
			Context context, Integer Id) {
		// Removes a UserFavCompany row by ID.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserFavCompany";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Delete");
			params.put("ID", Id.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get DelUserFavCompany Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("DelUserFavCompany Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	/**
	 * 添加收藏微博
	 */
	public static ArrayList<HashMap<String, Object>> AddUserFavMsg(
			Context context, Integer userId, Integer objId, String msgType) {
		// Stores a message favourite; msgType is passed through unchanged next to MsgID.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserFavMsg";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Insert");
			params.put("UserID", userId.toString());
			params.put("MsgID", objId.toString());
			params.put("MsgType", msgType);
			params.put("Status", "1");
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get AddUserFavMsg Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("AddUserFavMsg Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	/**
	 * 删除收藏微博
	 */
	public static ArrayList<HashMap<String, Object>> DelUserFavMsg(
			Context context, Integer Id) {
		// Removes a UserFavMsg row by ID.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserFavMsg";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Delete");
			params.put("ID", Id.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get DelUserFavMsg Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("DelUserFavMsg Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetUserAlert(
			Context context, Integer UserId, Integer PageIndex, Integer PageSize) {
		// Paged Status 1 alert rows for UserId; a null in any Integer argument throws inside the
		// try and returns null.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserAlert";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("UserID", UserId.toString());
			params.put("Status", "1");
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());

			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get VRatingMsg Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("VRatingMsg Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetVExpoActivity(
			Context context, Integer ExpoId, Integer PageIndex, Integer PageSize) {
		// Paged Status 1 activity rows for one expo.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "VExpoActivity";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("Status", "1");
			params.put("ExpoID", ExpoId.toString());

			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get VExpoActivity Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("VExpoActivity Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> AddFeedBack(
			Context context, Integer userId, Integer modId, String content) {
		// ClientType and ScreenSize are set here as separate fields with the same values that
		// AddExtras later sends as MyClientType and MyScreenSize, so the request carries both
		// pairs.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "FeedBack";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Insert");
			params.put("UserID", userId.toString());
			params.put("ModuleID", modId.toString());
			params.put("Content", content);
			params.put("ClientType", "Android");
			params.put("ScreenSize", "480*800");
			params.put("Status", "1");
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("Get AddFeedBack Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("AddFeedBack Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> AddUserAlert(
			Context context, HashMap<String, Object> value) {
		// AlertType and Status are put before the caller's entries, so value can override them; a
		// value entry named nodeName or command would replace those as well. A null key or value
		// throws, and the method returns null without sending.
		ArrayList<HashMap<String, Object>> ret = null;
		try {
			String NodeName = "UserAlert";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Insert");
			params.put("AlertType", "1");
			params.put("Status", "1");
			for (Iterator<Map.Entry<String, Object>> iter = value.entrySet()
					.iterator(); iter.hasNext();) {
				Map.Entry<String, Object> entry = iter.next();
				params.put(entry.getKey().toString(), entry.getValue()
						.toString());
			}
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("Get AddUserAlert Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("AddUserAlert Count", " " + list.size());
			}
			return ret;
		} catch (Exception ex) {
			return ret;
		}
	}

	public static ArrayList<HashMap<String, Object>> UpdateUserAlert(
			Context context, HashMap<String, Object> value) {
		// Same shape as AddUserAlert with command Update; the row to change has to be identified
		// by entries in value, since nothing here adds an ID.
		ArrayList<HashMap<String, Object>> ret = null;
		try {
			String NodeName = "UserAlert";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Update");
			params.put("AlertType", "1");
			params.put("Status", "1");
			for (Iterator<Map.Entry<String, Object>> iter = value.entrySet()
					.iterator(); iter.hasNext();) {
				Map.Entry<String, Object> entry = iter.next();
				params.put(entry.getKey().toString(), entry.getValue()
						.toString());
			}
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("Get UpdateUserAlert Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("UpdateUserAlert Count", " " + list.size());
			}
			return ret;
		} catch (Exception ex) {
			return ret;
		}
	}

	public static ArrayList<HashMap<String, Object>> DelUserAlert(
			Context context, Integer Id) {
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserAlert";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Delete");
			params.put("ID", Id.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get DelUserAlert Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("DelUserAlert Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> SearchNearUser(
			Context context, Boolean isNear, String searchKey,
			Integer PageIndex, Integer PageSize) {
		// isNear true adds command Near and false sends no command; a null isNear throws when
		// unboxed and gives null. A blank searchKey is left out instead of being sent as UserName.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "Users";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			if (isNear)
				params.put("command", "Near");
			if (!searchKey.trim().equals(""))
				params.put("UserName", searchKey);
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("Get SearchNearUser Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("SearchNearUser Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetExpoFriends(
			Context context, Integer isMineFocus, Integer isMineFans,
			Integer isMineFriend, Integer isMineIndustry, Integer isMineOrders,
			Integer PageIndex, Integer PageSize) {
		// All five flags are always sent as text, so each must be non-null; a null throws inside
		// the try, and the method returns null.
		String NodeName = "Users";
		ArrayList<HashMap<String, Object>> ret = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("isMineFocus", isMineFocus.toString());
			params.put("isMineFans", isMineFans.toString());
			params.put("isMineFriend", isMineFriend.toString());
			params.put("isMineIndustry", isMineIndustry.toString());
			params.put("isMineOrders", isMineOrders.toString());
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("GetExpoFriends Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("GetExpoFriends Count", " " + list.size());
			} else {
				ret = null;
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetSearchExpoFriends(
			Context context, String Keywords, Integer CityID,
			Integer IndustryID, Integer PageIndex, Integer PageSize) {
		// Keys and IndustryID are always sent and only CityID 0 is left out, matching
		// GetSearchExhibitorList but on the Users node.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "Users";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("Keys", Keywords);
			if (CityID != 0)
				params.put("CityID", CityID.toString());
			params.put("IndustryID", IndustryID.toString());
			params.put("PageSize", PageSize.toString());
			params.put("PageIndex", PageIndex.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("GetSearchExpoFriends Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("GetSearchExpoFriends Count", " " + list.size());
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static String UploadFile(Context context, FormFile afile) {
		String NodeName = "File";
		// Sends one file. The result is "UPLOAD_FILE_FAILED" for "-1", an empty reply or an
		// exception, including one thrown by GetReturnFileUrl. Otherwise it is the URL from
		// GetReturnFileUrl, which is "" when the reply has no readable Url. Callers therefore have
		// to treat both values as failure.
		String ret = "UPLOAD_FILE_FAILED";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Upload");
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			FormFile[] files = { afile };
			String str = HttpLink.post(context, wsUrl, params, files);
			SysUtil.Log("Get UploadFile Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ret = GetReturnFileUrl(str);
			} else {
				ret = "UPLOAD_FILE_FAILED";
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetUserPrivilege(
			Context context, Integer userId) {
		// On success the raw reply is stored under "userPrivilege" before parsing. On "-1" or an
		// empty reply, the cached copy is parsed only when TempObject.checkHttpReturnResult equals
		// 2, and otherwise the result is null. Unlike the list loaders, a successful fetch is
		// never replaced by the cache.
		ArrayList<HashMap<String, Object>> ret = null;
		try {
			String NodeName = "UserPrivilege";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("UserID", userId.toString());
			params = AddExtras(context, params);
			SysUtil.Log("UserPrivilege", params.toString());
			String str = HttpLink.getString(params);
			SysUtil.Log("Get UserPrivilege Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				SysUtil.writePreferences(context, "userPrivilege", str);
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("UserPrivilege Count", " " + list.size());
			} else if (TempObject.checkHttpReturnResult == 2) {
				ret = JsonToObjList(NodeName,
						SysUtil.readPreferences(context, "userPrivilege"));
			}
			return ret;
		} catch (Exception ex) {
			return ret;
		}
	}

	public static ArrayList<HashMap<String, Object>> AddUserPrivilege(
			Context context, HashMap<String, Object> data) {
		// Inserts privilege rows through a GET. Entries in data are copied after command, so a
		// data key named command or nodeName would replace those values.
		ArrayList<HashMap<String, Object>> ret = null;
		try {
			String NodeName = "UserPrivilege";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Insert");

			for (Iterator<Map.Entry<String, Object>> iter = data.entrySet()
					.iterator(); iter.hasNext();) {
				Map.Entry<String, Object> entry = iter.next();
				params.put(entry.getKey().toString(), entry.getValue()
						.toString());
			}

			params = AddExtras(context, params);
			SysUtil.Log("Add UserPrivilege", params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Add UserPrivilege Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("Add UserPrivilege Count", " " + list.size());
			}
			return ret;
		} catch (Exception ex) {
			return ret;
		}
	}

	public static ArrayList<HashMap<String, Object>> UpdateUserPrivilege(
			Context context, HashMap<String, Object> data) {
		// UserID is put before data is copied, so a UserID in data replaces the signed-in user's
		// ID; UpdateUserInfo applies the two in the opposite order.
		ArrayList<HashMap<String, Object>> ret = null;
		try {
			String NodeName = "UserPrivilege";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Update");
			if (Util.getLoginUser(context) != null)
				params.put("UserID", SysUtil.ObjToStr(Util.getLoginUser(context)
						.get("UserID")));
			for (Iterator<Map.Entry<String, Object>> iter = data.entrySet()
					.iterator(); iter.hasNext();) {
				Map.Entry<String, Object> entry = iter.next();
				params.put(entry.getKey().toString(), entry.getValue()
						.toString());
			}

			params = AddExtras(context, params);
			SysUtil.Log("UPdate UserPrivilege", params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("UPdate UserPrivilege Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("UPdate UserPrivilege Count", " " + list.size());
			}
			return ret;

		} catch (Exception ex) {
			return ret;
		}
	}

	// 一次拉取数据版本、城市、行业、兴趣、好友分组并写入缓存
	public static void GetAllLoadData(Context context) {
		// Fetches DataUpdate, City, Industry, Interest and FriendGroup in one request. It then
		// replaces curBaseDataVersion and the Common lists, and stores the whole reply as
		// "allloaddata". It writes the per-list version stamps and have-cache flags but not the
		// per-list strings, so later loader calls that find their versions current read their list
		// from "allloaddata" by index. The order of NodeNames must stay in step with the indexes 1
		// to 4 used by those loaders.
		HashMap<String, ArrayList<HashMap<String, Object>>> ret = new HashMap<String, ArrayList<HashMap<String, Object>>>();
		String[] NodeNames = { "DataUpdate", "City", "Industry", "Interest",
				"FriendGroup" };
		String con = ",";
		StringBuilder NodeName = new StringBuilder();
		int i = 0;
		// Joins the names with commas and no trailing comma, giving
		// "DataUpdate,City,Industry,Interest,FriendGroup".
		for (i = 0; i < NodeNames.length; i++) {
			if (i != NodeNames.length - 1)
				NodeName.append(NodeNames[i] + con);
			else
				NodeName.append(NodeNames[i]);
		}
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName.toString());
			params = AddExtras(context, params);
			SysUtil.Log("DataUpdate", params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("DataUpdate", str);
			if (!str.equals("-1") && !str.equals("")) {
				// A name missing from ret yields null. A missing DataUpdate throws at list.size()
				// before anything changes. A missing City or Industry assigns Common.listAllCitys
				// (possibly null) and then throws in the loop below, before commit. Missing
				// Interest or FriendGroup lists are assigned as null, and the commit still
				// happens.
				ret = JsonToObjMap(NodeNames, str);
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = ret.get(NodeNames[0]);
				if (list.size() > 0) {
					// The version map is replaced before the stamps below are written, so each
					// stamp records the version that arrived with this same reply.
					curBaseDataVersion = list.get(0);
				}
				SharedPreferences.Editor editor = Util
						.getsPrefernces(context).edit();
				editor.putString("allloaddata", str);
				// 城市
				editor.putInt("cityhavacache", 1);
				editor.putInt("dataver_AllCity", SysUtil
						.ObjToInt(curBaseDataVersion.get("City")));
				Common.listAllCitys = ret.get(NodeNames[1]);
				// 行业
				editor.putInt("industryhavacache", 1);
				editor.putInt("dataver_Industry", SysUtil
						.ObjToInt(curBaseDataVersion.get("Industry")));
				Common.listIndustry = ret.get(NodeNames[2]);
				// Rows whose IndParentID is 10 or 20 get three spaces prepended to IndName,
				// changing the shared rows in place. The rows come from a fresh parse on every
				// call, so repeated calls do not stack spaces. A matching row without IndName
				// makes toString throw, which stops the update before commit.
				for (i = 0; i < Common.listIndustry.size(); i++) {
					if (SysUtil.ObjToInt(
							Common.listIndustry.get(i).get("IndParentID"))
							.intValue() == 10) {
						Common.listIndustry.get(i).put(
								"IndName",
								"   "
										+ Common.listIndustry.get(i)
												.get("IndName").toString());
					} else if (SysUtil.ObjToInt(
							Common.listIndustry.get(i).get("IndParentID"))
							.intValue() == 20) {
						Common.listIndustry.get(i).put(
								"IndName",
								"   "
										+ Common.listIndustry.get(i)
												.get("IndName").toString());
					}
				}

				// 兴趣
				editor.putInt("interesthavacache", 1);
				editor.putInt("dataver_Interest", SysUtil
						.ObjToInt(curBaseDataVersion.get("Interest")));
				Common.listInterest = ret.get(NodeNames[3]);
				// 好友分组
				editor.putInt("friendgrouphavecache", 1);
				// FriendGroup gets a have-cache flag but no version stamp, consistent with
				// GetFriendGroup, which checks no version.
				Common.listFriendGroup = ret.get(NodeNames[4]);
				editor.commit();
			} else {
				Log.e("Error", "str.equals(-1) ||str.equals()");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 拉取数据版本号
	public static ArrayList<HashMap<String, Object>> GetDataUpdate(
			Context context) {
		// Refreshes curBaseDataVersion when at least one row comes back and returns the rows; it
		// writes no preferences. The loaders' version checks compare against whatever this method
		// or GetAllLoadData last stored, so it has to run before them for a newer server version
		// to trigger a fetch.
		String NodeName = "DataUpdate";
		ArrayList<HashMap<String, Object>> ret = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params = AddExtras(context, params);
			SysUtil.Log("DataUpdate", params.toString());
			String str = HttpLink.getString(params);
			SysUtil.Log("Get DataUpdate Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				if (list.size() > 0) {
					curBaseDataVersion = list.get(0);
				}
				SysUtil.Log("DataUpdate Count", " " + list.size());
			} else {
				ret = null;
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	// 检测客户端更新
	public static HashMap<String, Object> GetClientUpdate(Context context,
			String curVersion) {
		// A null or blank curVersion returns null before any request is built. Otherwise the first
		// ClientUpdate row is returned, or null when the reply is "-1", empty, has no rows or an
		// exception occurs. SoftWareName is a fixed name string.
		HashMap<String, Object> ret = null;
		if (curVersion == null || curVersion.trim().equals("")) {
			return null;
		}
		String NodeName = "ClientUpdate";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("SoftWareName", "pointatexpo");
			params.put("VersionNo", curVersion);
			params.put("ClientType", "Android");
			params.put("Status", "1");
			params.put("command", "CheckUpdate");
			params = AddExtras(context, params);
			SysUtil.Log("ClientUpdate", params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get ClientUpdate Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				if (list.size() > 0) {
					ret = list.get(0);
				}
				SysUtil.Log("ClientUpdate Count", " " + list.size());
			}
		} catch (Exception ex) {
			return null;
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetUserCity(
			Context context, Integer userId) {
		// Reads the user's UserCity rows; the ID value of these rows is what DelUserCity expects.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserCity";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("UserID", userId.toString());
			params = AddExtras(context, params);
			SysUtil.Log("UserCity", params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get UserCity Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("UserCity Count", " " + list.size());
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	public static void AddUserCity(Context context, Integer userId,
			ArrayList<HashMap<String, Object>> data) {
		// Sends one Insert request per element, using each element's xID as CityID. The inner try
		// lets a failing element be skipped while the rest are still sent. Replies are not
		// inspected, so the caller gets no indication of which inserts took effect. A null data
		// list throws at size() and is absorbed by the outer try.
		String NodeName = "UserCity";
		try {
			for (int i = 0; i < data.size(); i++) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("nodeName", NodeName);
					params.put("command", "Insert");
					params.put("UserID", userId.toString());
					params.put("CityID",
							SysUtil.ObjToStr(data.get(i).get("xID")));
					params.put("Status", "1");
					params = AddExtras(context, params);
					SysUtil.Log(NodeName, params.toString());
					String str = HttpLink.get(context, params);
				} catch (Exception ex) {

				}
			}
		} catch (Exception ex) {

		}
	}

	public static void DelUserCity(Context context,
			ArrayList<HashMap<String, Object>> data) {
		// Deletes by each element's ID, not xID, so this takes rows shaped like those GetUserCity
		// returns, while AddUserCity reads xID. Each element is its own request, and one failure
		// does not stop the rest.
		String NodeName = "UserCity";
		try {
			for (int i = 0; i < data.size(); i++) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("nodeName", NodeName);
					params.put("command", "Delete");
					params.put("ID", SysUtil.ObjToStr(data.get(i).get("ID")));
					params = AddExtras(context, params);
					SysUtil.Log(NodeName, params.toString());
					String str = HttpLink.get(context, params);
				} catch (Exception ex) {

				}
			}
		} catch (Exception ex) {

		}
	}

	public static ArrayList<HashMap<String, Object>> GetUserIndustry(
			Context context, Integer userId) {
		// Reads the user's UserIndustry rows, built the same way as GetUserCity.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserIndustry";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("UserID", userId.toString());
			params = AddExtras(context, params);
			SysUtil.Log("UserIndustry", params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get UserIndustry Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("UserIndustry Count", " " + list.size());
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	public static void AddUserIndustry(Context context, Integer userId,
			ArrayList<HashMap<String, Object>> data) {
		// Per-element Insert requests like AddUserCity, sending xID as IndustryID and ignoring the
		// replies.
		String NodeName = "UserIndustry";
		try {
			for (int i = 0; i < data.size(); i++) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("nodeName", NodeName);
					params.put("command", "Insert");
					params.put("UserID", userId.toString());
					params.put("IndustryID",
							SysUtil.ObjToStr(data.get(i).get("xID")));
					params.put("Status", "1");
					params = AddExtras(context, params);
					SysUtil.Log(NodeName, params.toString());
					String str = HttpLink.get(context, params);
				} catch (Exception ex) {

				}
			}
		} catch (Exception ex) {

		}
	}

	public static void DelUserIndustry(Context context,
			ArrayList<HashMap<String, Object>> data) {
		// Per-element Delete requests keyed by each row's ID, like DelUserCity.
		String NodeName = "UserIndustry";
		try {
			for (int i = 0; i < data.size(); i++) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("nodeName", NodeName);
					params.put("command", "Delete");
					params.put("ID", SysUtil.ObjToStr(data.get(i).get("ID")));
					params = AddExtras(context, params);
					SysUtil.Log(NodeName, params.toString());
					String str = HttpLink.get(context, params);
				} catch (Exception ex) {

				}
			}
		} catch (Exception ex) {

		}
	}

	public static ArrayList<HashMap<String, Object>> GetUserInterest(
			Context context, Integer userId) {
		// Reads the user's UserInterest rows, built the same way as GetUserCity.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserInterest";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("UserID", userId.toString());
			params = AddExtras(context, params);
			SysUtil.Log("UserInterest", params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get UserInterest Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("UserInterest Count", " " + list.size());
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	public static void AddUserInterest(Context context, Integer userId,
			ArrayList<HashMap<String, Object>> data) {
		// Per-element Insert requests like AddUserCity, sending xID as InterestID and ignoring the
		// replies.
		String NodeName = "UserInterest";
		try {
			for (int i = 0; i < data.size(); i++) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("nodeName", NodeName);
					params.put("command", "Insert");
					params.put("UserID", userId.toString());
					params.put("InterestID",
							SysUtil.ObjToStr(data.get(i).get("xID")));
					params.put("Status", "1");
					params = AddExtras(context, params);
					SysUtil.Log(NodeName, params.toString());
					String str = HttpLink.get(context, params);
				} catch (Exception ex) {

				}
			}
		} catch (Exception ex) {

		}
	}

	public static void DelUserInterest(Context context,
			ArrayList<HashMap<String, Object>> data) {
		// Per-element Delete requests keyed by each row's ID, like DelUserCity.
		String NodeName = "UserInterest";
		try {
			for (int i = 0; i < data.size(); i++) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("nodeName", NodeName);
					params.put("command", "Delete");
					params.put("ID", SysUtil.ObjToStr(data.get(i).get("ID")));
					params = AddExtras(context, params);
					SysUtil.Log(NodeName, params.toString());
					String str = HttpLink.get(context, params);
				} catch (Exception ex) {

				}
			}
		} catch (Exception ex) {

		}
	}

	public static ArrayList<HashMap<String, Object>> GetExpoAbout(
			Context context, Integer zhanhui_id, Integer abouttype_id) {
		// Status 1 ExpoAbout rows for one expo and about-type; both IDs are required, and
		// exceptions are printed before null is returned.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "ExpoAbout";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("Status", "1");
			params.put("ExpoID", zhanhui_id.toString());
			params.put("AboutTypeID", abouttype_id.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get ExpoAbout Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("ExpoAbout Count", " " + list.size());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetCompanyAbout(
			Context context, Integer company_id, Integer abouttype_id) {
		// CompanyAbout counterpart of GetExpoAbout, with company_id sent as CompanyID; exceptions
		// are caught without logging.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "CompanyAbout";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("Status", "1");
			params.put("CompanyID", company_id.toString());
			params.put("AboutTypeID", abouttype_id.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get CompanyAbout Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("CompanyAbout Count", " " + list.size());
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetCompanyContacts(
			Context context, Integer company_id, String keys, Integer pageIndex) {
		// PageSize comes from Common.PageSize rather than an argument, so every page of contacts
		// uses the shared size. Keys is put even when blank, as given.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "CompanyContacts";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("Status", "1");
			params.put("CompanyID", company_id.toString());
			params.put("Keys", keys);
			params.put("PageSize", Common.PageSize.toString());
			params.put("PageIndex", pageIndex.toString());
			params = AddExtras(context, params);
			SysUtil.Log(NodeName, params.toString());
			String str = HttpLink.post(context, wsUrl, params, new FormFile[0]);
			SysUtil.Log("Get CompanyContacts Return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("CompanyContacts Count", " " + list.size());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetCompany(Context context,
			String zhanshangId) {
		// CompanyID is taken as a String and passed through unchanged, unlike the Integer IDs
		// elsewhere.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "Company";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("CompanyID", zhanshangId);
			params = AddExtras(context, params);
			SysUtil.Log("param", params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get GetCompany return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("a GetCompany count", " " + list.size());
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetQRCode(Context context,
			String myLastTime, Integer PageIndex, Integer PageSize) {
		// Posts a paged UserSnap query through postString; MyLastTime is added only when
		// myLastTime is non-null.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserSnap";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("PageIndex", PageIndex.toString());
			params.put("PageSize", PageSize.toString());
			if (myLastTime != null)
				params.put("MyLastTime", myLastTime);
			params = AddExtras(context, params);
			SysUtil.Log("param", params.toString());
			String str = HttpLink.postString(wsUrl, params, new FormFile[0]);
			SysUtil.Log("Get GetQRCode return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("a GetQRCode count", " " + list.size());
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetMyCard(Context context,
			String Type) {
		// Reads QRCode rows of the given Type with Status 1; UserID is added from the signed-in
		// user, so with nobody signed in no UserID is sent.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "QRCode";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("Status", "1");
			params.put("Type", Type);
			if (Util.getLoginUser(context) != null)
				params.put("UserID", SysUtil.ObjToStr(Util.getLoginUser(context)
						.get("UserID")));
			params = AddExtras(context, params);
			SysUtil.Log("param", params.toString());
			String str = HttpLink.get(context, params);
			SysUtil.Log("Get GetMyCard return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("a GetMyCard count", " " + list.size());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			SysUtil.Log("GetMyCard", "" + ex);
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetMyDemandCount(
			int MyUserID, String myLastTime) {
		// Takes no Context and skips AddExtras. Only nodeName, command, MyUserID and the optional
		// MyLastTime are sent, so none of the position, phone or client fields go with this
		// request; GetMyDemands and DeleteDemand are built the same way.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserOrders";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "GetCountToMe");
			params.put("MyUserID", MyUserID + "");
			if (myLastTime != null)
				params.put("MyLastTime", myLastTime);
			SysUtil.Log("param", params.toString());
			String str = HttpLink.postString(wsUrl, params, new FormFile[0]);
			SysUtil.Log("Get GetMyDemandCount return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("a GetMyDemandCount count", " " + list.size());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	public static ArrayList<HashMap<String, Object>> GetMyDemands(int Type,
			int MyUserID, String myLastTime, int PageIndex, int PageSize) {
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserOrders";
		// Type 0 selects Mine and every other value ToMe; for example Type 2 sends ToMe.
		String command = "";
		if (Type == 0)
			command = "Mine";
		else
			command = "ToMe";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", command);
			params.put("MyUserID", MyUserID + "");
			params.put("PageIndex", PageIndex + "");
			params.put("PageSize", PageSize + "");
			if (myLastTime != null)
				params.put("MyLastTime", myLastTime);
			SysUtil.Log("param", params.toString());
			String str = HttpLink.postString(wsUrl, params, new FormFile[0]);
			SysUtil.Log("Get GetMyDemands return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("a GetMyDemands count", " " + list.size());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	public static String UploadQRCode(Context context, String QRIDs) {
		String NodeName = "UserSnap";
		// Sends the QRIDs text as QRIDList in one BatIns request and returns the raw reply,
		// unparsed, or null for "-1", an empty reply or an exception.
		String ret = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "BatIns");
			params.put("QRIDList", QRIDs);
			params = AddExtras(context, params);
			SysUtil.Log("param", params.toString());
			String str = HttpLink.getString(params);
			SysUtil.Log("Get UploadQRCode return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ret = str;
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	public static String UploadBarCode(Context context, String BarCode,
			String Remark, String ExpoID, String CompanyID, String ContactID,
			String Count) {
		// Builds a UserOrders Insert from the scan and its details, with DataType fixed at "4". It
		// returns the raw reply, or null for "-1", an empty reply or an exception, whose message
		// is logged.
		String NodeName = "UserOrders";
		String ret = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Insert");
			params.put("QRCode", BarCode);
			params.put("Appendix", Remark);
			params.put("ExpoID", ExpoID);
			params.put("CompanyID", CompanyID);
			params.put("ContactID", ContactID);
			params.put("PdtQuanlity", Count);
			params.put("DataType", "4");
			params = AddExtras(context, params);
			SysUtil.Log("param", params.toString());
			String str = HttpLink.postString(wsUrl, params, new FormFile[0]);
			SysUtil.Log("Get UploadBarCode return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ret = str;
			}
		} catch (Exception ex) {
			Log.e("Error", ex.getMessage() + "");
		}
		return ret;
	}

	public static String DeleteQRCode(Context context, String QRID) {
		String NodeName = "UserSnap";
		// Deletes one UserSnap entry by QRID and returns the raw reply or null, like UploadQRCode.
		String ret = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Delete");
			params.put("QRID", QRID);
			params = AddExtras(context, params);
			SysUtil.Log("param", params.toString());
			String str = HttpLink.getString(params);
			SysUtil.Log("Get DeleteQRCode return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ret = str;
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	public static String DeleteDemand(Context context, String ExpoID,
			String CompanyID) {
		// MyUserID comes from the signed-in user. When nobody is signed in, getLoginUser yields
		// null and get throws before any request is sent, so null is returned.
		String NodeName = "UserOrders";
		String ret = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Delete");
			params.put("ExpoID", ExpoID);
			params.put("CompanyID", CompanyID);
			params.put("MyUserID",
					SysUtil.ObjToStr(Util.getLoginUser(context).get("UserID")));
			SysUtil.Log("param", params.toString());
			String str = HttpLink.getString(params);
			SysUtil.Log("Get DeleteDemand return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ret = str;
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	/**
	 * 近期参展
	 */
	public static ArrayList<HashMap<String, Object>> GetNearExpos(
			Context context) {
		// MyAddr is put here under the same condition that AddExtras applies again afterwards, so
		// the value sent is the same either way.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserOrders";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "ExpoNear");
			if (!"".equals(Common.curAddress))
				params.put("MyAddr", Common.curAddress);
			params = AddExtras(context, params);
			SysUtil.Log("param", params.toString());
			String str = HttpLink.postString(wsUrl, params, new FormFile[0]);
			SysUtil.Log("Get NearExpos return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("getNearExpos count", " " + list.size());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			SysUtil.Log("NearExpos", "" + ex);
		}
		return ret;
	}

	/**
	 * 提交展会和展商
	 */
	public static ArrayList<HashMap<String, Object>> CommitExpoCompany(
			Context context, String ExpoName, String CompanyName) {
		// Posts the expo and company names with command Register on UserOrders; MyAddr follows the
		// same condition as in GetNearExpos, and the parsed rows or null are returned.
		ArrayList<HashMap<String, Object>> ret = null;
		String NodeName = "UserOrders";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nodeName", NodeName);
			params.put("command", "Register");
			params.put("ExpoName", ExpoName);
			params.put("CompanyName", CompanyName);
			if (!"".equals(Common.curAddress))
				params.put("MyAddr", Common.curAddress);
			params = AddExtras(context, params);
			SysUtil.Log("param", params.toString());
			String str = HttpLink.postString(wsUrl, params, new FormFile[0]);
			SysUtil.Log("Get CommitExpoCompany return", str);
			if (!str.equals("-1") && !str.equals("")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list = JsonToObjList(NodeName, str);
				ret = list;
				SysUtil.Log("CommitExpoCompany count", " " + list.size());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			SysUtil.Log("CommitExpoCompany", "" + ex);
		}
		return ret;
	}

}
