/*
 * Robolectric tests of startup through LoadActivity, the launcher screen. They cover the first
 * splash page, and a first launch that registers a user, stores city data and opens
 * MainViewActivity after four taps. They also cover a later launch that logs in without the
 * splash, a refused login that stays on the loading screen, and HttpLink answering "-1" once the
 * server is gone. The app, server, signIn and waitFor members come from AppTest, and the tests
 * also read preferences, the server's rows and TempObject.
 */
package com.ralvebex.pointshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.ralvebex.pointshow.activity.LoadActivity;
import com.ralvebex.pointshow.activity.MainViewActivity;
import com.ralvebex.pointshow.http.HttpLink;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.TempObject;
import com.ralvebex.pointshow.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class StartupTest extends AppTest {

	/**
	 * Asserts that the launcher intent resolves first to LoadActivity, so each test starts the
	 * screen a device would start, then creates, starts and resumes it with that intent.
	 */
	private ActivityController<LoadActivity> launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		assertEquals(LoadActivity.class.getName(), found.get(0).activityInfo.name);
		return Robolectric.buildActivity(LoadActivity.class, main).setup();
	}

	/**
	 * Pops the next intent the activity started, so each call sees only starts made since the
	 * previous call, and null means none.
	 */
	private static Intent started(LoadActivity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launcherShowsFirstSplashPage() throws Exception {
		LoadActivity activity = launch().get();
		View splash = activity.findViewById(R.id.imageSwitcher);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertEquals(R.drawable.splash1, shadowOf(splash.getBackground()).getCreatedFromResId());
	}

	@Test
	public void firstLaunchRegistersLogsInAndOpensHome() throws Exception {
		final LoadActivity activity = launch().get();
		// Startup counts as finished once the first-load flag is cleared and both the city list
		// and the splash flag are stored, so the taps come after it.
		waitFor(() -> !Util.getsPrefernces(activity).getBoolean("isFirstLoad", true)
				&& !Util.getsPrefernces(activity).getString("expocitylist", "").isEmpty()
				&& !Util.getsPrefernces(activity).getString("showsplashFlag", "").isEmpty());
		Thread.sleep(300);
		// No screen may open before any of the four taps; the activity must finish and open the
		// home screen only after the fourth.
		for (int i = 0; i < 4; i++) {
			assertNull(started(activity));
			activity.findViewById(R.id.imageSwitcher).performClick();
		}
		waitFor(() -> activity.isFinishing());
		Intent home = started(activity);
		assertEquals(MainViewActivity.class.getName(), home.getComponent().getClassName());

		String user = SysUtil.readPreferences(activity, "username");
		// The user counts as registered when some Users row on the server has the name the app
		// saved.
		boolean registered = false;
		for (Map<String, Object> row : server.rows("Users"))
			registered |= user.equals(row.get("UserName"));
		assertTrue(registered);
		assertFalse(Util.getAllCitys(activity).isEmpty());
		assertNotNull(Util.getLoginUserPrivilege(activity));
	}

	@Test
	public void laterLaunchLogsInSilently() throws Exception {
		signIn();
		String user = SysUtil.readPreferences(app, "username");
		// With isFirstLoad false the launch is a later one, which must hide the splash (GONE) and
		// go straight home as the same user.
		Util.getsPrefernces(app).edit().putBoolean("isFirstLoad", false).commit();
		com.ralvebex.pointshow.util.Common.release();

		final LoadActivity activity = launch().get();
		assertEquals(View.GONE, activity.findViewById(R.id.imageSwitcher).getVisibility());
		waitFor(() -> activity.isFinishing());
		assertEquals(MainViewActivity.class.getName(), started(activity).getComponent().getClassName());
		assertEquals(user, Util.getLoginUser(activity).get("UserName"));
	}

	@Test
	public void refusedLoginStaysOnLoadingScreen() throws Exception {
		signIn();
		// A stored wrong password makes the silent login fail, so the app must show its refusal
		// toast, set checkHttpReturnResult to 1, stay open and start nothing.
		Util.getsPrefernces(app).edit().putBoolean("isFirstLoad", false).putString("password", "wrong").commit();
		com.ralvebex.pointshow.util.Common.release();

		final LoadActivity activity = launch().get();
		waitFor(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, TempObject.checkHttpReturnResult);
		assertFalse(activity.isFinishing());
		assertNull(started(activity));
	}

	@Test
	public void unreachableServerGivesMinusOneAndNetworkCode() throws Exception {
		// With the server stopped, both get and post answer "-1" and set checkHttpReturnResult to
		// 2, unlike the 1 of a refused login.
		server.stop();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("nodeName", "City");
		assertEquals("-1", HttpLink.get(app, params));
		assertEquals(2, TempObject.checkHttpReturnResult);
		assertEquals("-1", HttpLink.post(app, WebService.wsUrl, params, new com.ralvebex.pointshow.http.FormFile[0]));
		assertEquals(2, TempObject.checkHttpReturnResult);
	}
}
