/*
 * Lazy getters for cached app data: each returns a value held in a static Common field and, when
 * that is absent, parses it from shared preferences and stores it back. The industry, interest,
 * friend-group and all-cities lists are parsed from the same "allloaddata" string, while
 * getListCitys parses "expocitylist" and puts an "all" entry first. An empty cached list counts as
 * absent, so it is parsed again on the next call. The login user and privilege getters return null
 * when nothing is stored.
 */
package com.ralvebex.pointshow.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvebex.pointshow.http.WebService;

import java.util.ArrayList;
import java.util.HashMap;

public class Util {

	public static SharedPreferences getsPrefernces(Context context) {
		SharedPreferences sPreferences = null;
		// Common.sPreferences wins when set; otherwise the "point_show_w" file is opened on each
		// call and not stored.
		if(Common.sPreferences!=null){
			sPreferences = Common.sPreferences;
		}else{
			sPreferences = context.getSharedPreferences(
					"point_show_w", Context.MODE_PRIVATE);
		}
		return sPreferences;
	}

	public static ArrayList<HashMap<String, Object>> getAllCitys(Context context) {
		ArrayList<HashMap<String, Object>> ret_ary;
		// The size check makes an empty cached list count as missing, so an empty parse result is
		// parsed again each call.
		if(Common.listAllCitys != null && Common.listAllCitys.size()>0){
			ret_ary = Common.listAllCitys;
		}else{
			SharedPreferences sPreferences = getsPrefernces(context);
			String cityStr = sPreferences.getString("allloaddata", "");
			// Same stored string as the industry, interest and friend-group lists, parsed under
			// the name "City".
			ret_ary = WebService.JsonToObjList("City", cityStr, 1);
			Common.listAllCitys = ret_ary;
		}
		return ret_ary;
	}
	public static ArrayList<HashMap<String, Object>> getListIndustry(Context context) {
		ArrayList<HashMap<String, Object>> ret_ary;
		if(Common.listIndustry != null && Common.listIndustry.size()>0){
			ret_ary = Common.listIndustry;
		}else{
			SharedPreferences sPreferences = getsPrefernces(context);
			String industryStr = sPreferences.getString("allloaddata", "");
			ret_ary = WebService.JsonToObjList("Industry", industryStr, 2);
			Common.listIndustry = ret_ary;
		}
		return ret_ary;
	}
	public static ArrayList<HashMap<String, Object>> getListInterest(
			Context context) {
		ArrayList<HashMap<String, Object>> ret_ary;
		if(Common.listInterest != null && Common.listInterest.size()>0){
			ret_ary = Common.listInterest;
		}else{
			SharedPreferences sPreferences = getsPrefernces(context);
			String interestStr = sPreferences.getString("allloaddata", "");
			ret_ary= WebService.JsonToObjList("Interest", interestStr,3);
			Common.listInterest = ret_ary;
		}
		return ret_ary;
	}
	public static ArrayList<HashMap<String, Object>> getListFriendGroup(
			Context context) {
		ArrayList<HashMap<String, Object>> ret_ary;
		if(Common.listFriendGroup != null && Common.listFriendGroup.size()>0){
			ret_ary = Common.listFriendGroup;
		}else{
			SharedPreferences sPreferences = getsPrefernces(context);
			String friendGroupStr = sPreferences.getString("allloaddata", "");
			ret_ary = WebService.JsonToObjList("FriendGroup", friendGroupStr,4);
			Common.listFriendGroup = ret_ary;
		}
		return ret_ary;
	}

	public static ArrayList<HashMap<String, Object>> getListCitys(
			Context context) {
		ArrayList<HashMap<String, Object>> ret_ary;
		if(Common.listCitys != null && Common.listCitys.size()>0){
			ret_ary = Common.listCitys;
		}else{
			SharedPreferences sPreferences = getsPrefernces(context);
			// Reads "expocitylist", not "allloaddata", so this list is kept apart from
			// Common.listAllCitys.
			String citysStr = sPreferences.getString("expocitylist", "");
			ret_ary = WebService.JsonToObjList("City", citysStr);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ID", 0);
			map.put("CityID", 0);
			map.put("CityName", "所有");
			map.put("Appendix", "sy");
			// Puts the "所有" entry, with ID and CityID 0, at index 0; since the result is then
			// cached it is added once per parse.
			ret_ary.add(0, map);
			Common.listCitys = ret_ary;
		}
		return ret_ary;
	}

	/**
	 * 获取登录用户
	 * @param context
	 * @return
	 */
	public static HashMap<String, Object> getLoginUser(Context context) {
		HashMap<String, Object> user = null;
		if (Common.loginUser != null) {
			user = Common.loginUser;
		} else {
			SharedPreferences sPreferences = getsPrefernces(context);
			String userStr = sPreferences.getString("loginUser_Cache", "");
			ArrayList<HashMap<String, Object>> userList = WebService
					.JsonToObjList("Users", userStr);
			// With no stored user the method returns null and leaves Common.loginUser null, so the
			// next call reads preferences again.
			if (userList.size() > 0) {
				user = userList.get(0);
				Common.loginUser = userList.get(0);
			}
		}
		return user;
	}
	
	/**
	 * 获取登录用户权限
	 * @param context
	 * @return
	 */
	public static HashMap<String, Object> getLoginUserPrivilege(Context context) {
		HashMap<String, Object> user = null;
		if (Common.loginUserPrivilege != null) {
			user = Common.loginUserPrivilege;
		} else {
			SharedPreferences sPreferences = getsPrefernces(context);
			String userStr = sPreferences
					.getString("userPrivilege", "");
			ArrayList<HashMap<String, Object>> userPrivilegeList = WebService.JsonToObjList("UserPrivilege",userStr);
			// Same rule as getLoginUser: no stored privilege gives null and no cache.
			if(userPrivilegeList.size() > 0){
				user = userPrivilegeList.get(0);
				Common.loginUserPrivilege = userPrivilegeList.get(0);
			}
		}
		return user;
	}
	/**
	 * 获取当前手机号码
	 * 
	 * @param context
	 *            ：上下文
	 * @return String :返回号码
	 * 
	 * */
	public static String getCurrentPhoneNumber(Context context) {
		String phoneNumber = "";
		// An empty number counts as not cached, so a stored empty value is read from preferences
		// on every call.
		if (!"".equals(Common.currentPhoneNumber)) {
			phoneNumber = Common.currentPhoneNumber;
		} else {
			SharedPreferences sPreferences = getsPrefernces(context);
			String str = sPreferences.getString("currentPhoneNumber", "");
			// A null read falls back to the empty string, so this method never returns null.
			if (str != null) {
				Common.currentPhoneNumber = str;
			} else {
				Common.currentPhoneNumber = "";
			}
			phoneNumber = Common.currentPhoneNumber;
		}
		return phoneNumber;
	}
	
	/**
	 * 获取当前位置地址信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getCurAddress(Context context) {
		String str = "";
		// An empty address counts as not cached; a null read leaves Common.curAddress as it was,
		// and that value is returned.
		if (!"".equals(Common.curAddress)) {
			str = Common.curAddress;
		} else {
			SharedPreferences sPreferences = getsPrefernces(context);
			str = sPreferences.getString("curAddress", "");
			if (str != null) {
				Common.curAddress = str;
			}
			str = Common.curAddress;
		}
		return str;
	}
	
}
