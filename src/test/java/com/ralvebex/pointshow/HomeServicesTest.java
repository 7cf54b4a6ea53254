/*
 * Exercises the account-wide parts of the app under Robolectric against the AppTest server:
 * privacy settings and feedback, the location service keeping Common.curLatLon current, the
 * background message poll, and reminder alarms. Static state in Common, such as the privilege map,
 * curLatLon, isOn and isNotificationGo, is set directly to put the app in the state a login or a
 * foreground screen would leave. The services are built and destroyed through controllers so that
 * each lifecycle step happens where the test puts it. Outcomes are read from server rows, shadow
 * notification and broadcast lists, toasts and preferences.
 */
package com.ralvebex.pointshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvebex.pointshow.activity.JianYiFanKuiActivity;
import com.ralvebex.pointshow.activity.LoadActivity;
import com.ralvebex.pointshow.activity.MessageActivity;
import com.ralvebex.pointshow.activity.NewSetupActivity;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.GetWebInformationService;
import com.ralvebex.pointshow.util.LocationService;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Privacy settings, feedback, location, the background poll and reminder alarms. */
public class HomeServicesTest extends AppTest {

	/** Fetches or creates the user's privileges as a login does. */
	private int signInWithPrivileges() {
		// Stores a full privilege row, reads it back from the server and parses it, so Common
		// holds exactly what the server saved.
		int uid = signIn();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("UserID", uid);
		data.put("ShowImg", 1);
		data.put("DistRange", 2);
		data.put("ShowFocus", "1111");
		data.put("OpenFriend", "111");
		data.put("OpenPosition", "11111");
		WebService.AddUserPrivilege(app, data);
		Common.loginUserPrivilege = WebService.GetUserPrivilege(app, uid).get(0);
		Common.AnalyticUserPrivilege();
		return uid;
	}

	/**
	 * Compares through ObjToInt because a stored UserID need not be an Integer; returns the first
	 * matching row, or null when the user has none.
	 */
	private Map<String, Object> stored(String table, int uid) {
		for (Map<String, Object> row : server.rows(table))
			if (SysUtil.ObjToInt(row.get("UserID")) == uid)
				return row;
		return null;
	}

	@Test
	public void privacySettingsAndFeedbackAreStoredOnTheServer() throws Exception {
		final int uid = signInWithPrivileges();
		NewSetupActivity setup = Robolectric.buildActivity(NewSetupActivity.class).setup().get();
		// An always-true wait just gives pending work one pass, so the loaded settings are bound
		// before the rows are read.
		waitFor(() -> true);
		ListView list = (ListView) setup.findViewById(R.id.newsetuplistview);
		// Judging by the result, row 1 drives the first flag of ShowFocus: unchecking it turns
		// 1111 into 0111 and leaves OpenPosition unchanged.
		CheckBox focusExhibitors = (CheckBox) list.getChildAt(1).findViewById(R.id.setup_item_chk);
		assertTrue(focusExhibitors.isChecked());
		focusExhibitors.performClick();
		waitFor(() -> "设置更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0111", stored("UserPrivilege", uid).get("ShowFocus"));
		assertEquals("1111", stored("UserPrivilege", uid).get("OpenPosition"));
		// The range radios sit on the last row, which may not be laid out, so that row is drawn
		// through the adapter; fanweiradio4 stores DistRange 0.
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.fanweiradio4).performClick();
		waitFor(() -> SysUtil.ObjToInt(stored("UserPrivilege", uid).get("DistRange")) == 0);
		waitFor(() -> ShadowToast.shownToastCount() == 3); // the start's map key toast, then one 设置更新成功 per save
		// The local privilege map is updated as well as the server row.
		assertEquals(0, SysUtil.ObjToInt(Common.loginUserPrivilege.get("DistRange")).intValue());

		Intent intent = new Intent(app, JianYiFanKuiActivity.class).putExtra("ModelID", 5);
		JianYiFanKuiActivity feedback = Robolectric.buildActivity(JianYiFanKuiActivity.class, intent).setup().get();
		EditText content = (EditText) feedback.findViewById(R.id.edContent);
		// The box starts with a client-version prefix, which the typed text then replaces.
		assertEquals("Android客户端V1.0#", content.getText().toString());
		content.setText("希望增加展馆地图");
		feedback.findViewById(R.id.btnOk).performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> row = stored("FeedBack", uid);
		assertEquals("希望增加展馆地图", row.get("Content"));
		// The ModelID extra from the intent ends up in the stored row as ModuleID.
		assertEquals(5, SysUtil.ObjToInt(row.get("ModuleID")).intValue());
	}

	@Test
	public void settingsReadFromTheCacheAloneSendNoNullPositions() throws Exception {
		final int uid = signInWithPrivileges();
		Common.loginUserPrivilege = null; // as after the process was restarted on this screen
		NewSetupActivity setup = Robolectric.buildActivity(NewSetupActivity.class).setup().get();
		waitFor(() -> true);
		ListView list = (ListView) setup.findViewById(R.id.newsetuplistview);
		list.getChildAt(0).findViewById(R.id.setup_item_chk).performClick();
		waitFor(() -> "设置更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, SysUtil.ObjToInt(stored("UserPrivilege", uid).get("ShowImg")).intValue());
		// String.valueOf turns a missing value into the text null, so this checks that a save from
		// cached settings alone still sends every position flag.
		assertFalse(String.valueOf(stored("UserPrivilege", uid).get("OpenPosition")).contains("null"));
	}

	private static Location fix(double lat, double lon) {
		// The position is stamped with the current time, like a fresh reading.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void locationFollowsTheFixesFromStartToHome() throws Exception {
		signIn();
		// With first load marked done and location granted, the start screen can take the position
		// below and finish on its own.
		Util.getsPrefernces(app).edit().putBoolean("isFirstLoad", false).commit();
		Common.release();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		ActivityController<LoadActivity> load = Robolectric.buildActivity(LoadActivity.class).setup();
		shadowOf(lm).simulateLocation(fix(39.96, 116.44));
		waitFor(() -> "39.96|116.44".equals(Common.curLatLon));
		waitFor(() -> load.get().isFinishing());
		// Robolectric does not start services by itself, so the intent the start screen sent is
		// captured and used to create the service here.
		Intent start = shadowOf(load.get()).getNextStartedService();
		load.pause().stop().destroy();

		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, start).create();
		shadowOf(lm).simulateLocation(fix(31.2, 121.5));
		waitFor(() -> "31.2|121.5".equals(Common.curLatLon));
		shadowOf(lm).simulateLocation(fix(31.21, 121.51));
		waitFor(() -> "31.21|121.51".equals(Common.curLatLon));
		assertEquals("39.96|116.44", SysUtil.readPreferences(app, "position")); // the last known fix comes first
		// After destroy the service stops listening, so a later position leaves curLatLon at the
		// last one it saw.
		service.destroy();
		shadowOf(lm).simulateLocation(fix(22.5, 114.0));
		waitFor(() -> true);
		assertEquals("31.21|121.51", Common.curLatLon);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void pollTurnsANewMessageIntoANotificationOrTheBroadcastOfTheMessageScreens() throws Exception {
		int uid = signIn();
		Map<String, Object> msg = new HashMap<String, Object>();
		// An unread message from user 1 to the signed-in user; isOn is set so the poll runs.
		msg.put("UserID", 1);
		msg.put("ToUserID", uid);
		msg.put("Content", "明天展台见");
		msg.put("Protected", 0);
		msg.put("IsRead", 0);
		msg.put("CreateDate", "2030-01-01 09:00:00");
		server.insert("Msg2User", msg);
		Common.isOn = true;

		ServiceController<GetWebInformationService> poll = Robolectric.buildService(GetWebInformationService.class).create();
		// The poll works on its own thread, so the test waits for the notification and then
		// destroys the service so no further polls run.
		waitFor(() -> !notifications().isEmpty());
		poll.destroy();
		Notification n = notifications().get(0);
		assertEquals("您的好友：华光王明, 发来消息:明天展台见", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(MessageActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The poll keeps the user id in its own Service preferences file.
		assertEquals(uid, app.getSharedPreferences("Service", Context.MODE_PRIVATE).getInt("userid", 0));

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		Common.isNotificationGo = false; // a message screen is in front
		poll = Robolectric.buildService(GetWebInformationService.class).create();
		// In the foreground case the poll sends the message screens a broadcast with the private
		// message count instead of a notification.
		waitFor(() -> {
			for (Intent i : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) // a copy: the poll's thread adds to the list
				if ("com.ralvebex.pointshow.activity.zuixinxiaoxi".equals(i.getAction()))
					return i.getIntExtra("primsgcount", 0) == 1;
			return false;
		});
		poll.destroy();
		// Gives a late poll time to post before checking that no notification was raised while a
		// message screen was in front.
		Thread.sleep(300);
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void reminderAlarmBecomesANotificationThatOpensTheApp() throws Exception {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, 30);
		// Sets reminder 7 half an hour ahead; firing the next scheduled alarm at once stands in
		// for the wait.
		SysUtil.setAlarm(app, at, 7, "参观华光电子A101展位");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		waitFor(() -> !notifications().isEmpty());
		Notification n = notifications().get(0);
		assertEquals("参观华光电子A101展位", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the reminder notification opens LoadActivity, the start screen.
		assertEquals(LoadActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
