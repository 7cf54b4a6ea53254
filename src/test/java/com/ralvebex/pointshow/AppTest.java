/*
 * Base for the app's Robolectric tests. Before each test it starts a local HTTP server and points
 * WebService's two static URLs at it. After each test it stops the server and clears the app's
 * static state: Common, both database managers, the cached base data versions and the HTTP result
 * flag, so that nothing from one test carries into the next. Helpers wait on the main looper while
 * worker threads run, open screens through their whole lifecycle, build context-menu items, search
 * the server's stored rows and sign in a fresh user.
 */
package com.ralvebex.pointshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.ralvebex.pointshow.http.CacheDBManager;
import com.ralvebex.pointshow.http.DBManager;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.TempObject;
import com.ralvebex.pointshow.util.Util;

import fairhost.FairServer;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;

/** Each test gets a fresh server stand-in, with the app pointed at it, and the app's static state reset. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NoSandbox.class)
public abstract class AppTest {
	protected FairServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = FairServer.start(0);
		// Both URLs are set before any WebService call; wsUrl is the data endpoint, which tests
		// may point elsewhere to make requests fail.
		WebService.DomainUrl = server.url();
		WebService.wsUrl = server.url() + "/Service/GetData.ashx";
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
		// The static caches and open database handles are released here so that the next test
		// rebuilds them against its own server.
		Common.release();
		DBManager.closeDB();
		CacheDBManager.closeDB();
		WebService.curBaseDataVersion.clear();
		TempObject.checkHttpReturnResult = 0;
	}

	/** Runs the main looper until the condition holds (30 s at least, for slow machines), while the app's worker threads go on. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 1200 rounds with a 25 ms sleep each add up to 30 s of sleeping alone, plus the time
		// spent idling and checking, so the limit is at least 30 s.
		for (int i = 0; i < 1200; i++) {
			// Idling runs main-thread work posted meanwhile, such as list updates from worker
			// threads, before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/** Opens a screen as the system starts it: created, started, resumed and shown. */
	protected static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** A context-menu item as a long press on row position of a list hands it on. */
	protected static MenuItem menu(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// Only the position is filled in; the target view is null and the id is 0.
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
	}

	/** The next screen that the app started. */
	protected Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Whether the server stored a row of table with these field and value pairs. */
	protected boolean stored(String table, Object... fv) {
		// A labelled loop: a mismatch in any pair moves on to the next row, and a row counts only
		// when all pairs match. Both sides are compared as strings, so 5 and "5" are equal and a
		// missing field reads as "null".
		next: for (Map<String, Object> r : server.rows(table)) {
			for (int n = 0; n < fv.length; n += 2)
				if (!String.valueOf(fv[n + 1]).equals(String.valueOf(r.get(fv[n]))))
					continue next;
			return true;
		}
		return false;
	}

	/** Registers a new user on the server and logs in with base data cached, as a first launch does. */
	protected int signIn() {
		// The login below reads its username and password from preferences, so it relies on this
		// registration having saved them.
		WebService.Register(app, "", "", "", "13800000000", "imei");
		WebService.Login(app, SysUtil.readPreferences(app, "username"), SysUtil.readPreferences(app, "password"));
		WebService.GetAllLoadData(app);
		WebService.GetExpoCitys(app, 0);
		// The user id comes from the login user map and is converted to an int.
		return SysUtil.ObjToInt(Util.getLoginUser(app).get("UserID"));
	}

	/**
	 * Robolectric's SDK 35 checks each activity that LocalActivityManager starts (the tabs of an
	 * ActivityGroup) against an SDK sandbox it cannot answer for; these activities are none.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
			// Answering false for every intent lets the tab activities start.
			return false;
		}
	}

	/**
	 * Robolectric's getParent() answers only the shadow's parent: the tabs get the first activity
	 * created (the group) as their parent before they are created, as the platform gives them.
	 */
	protected void hostTabs() {
		// A one-element array, so the lambda can set the group it captures.
		final Activity[] group = new Activity[1];
		app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(AppTest.class.getClassLoader(),
				new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (proxy, m, args) -> {
					// The first activity to reach pre-create becomes the group; every later one
					// gets it as its parent before its onCreate runs.
					if (m.getName().equals("onActivityPreCreated") && group[0] == null)
						group[0] = (Activity) args[0];
					else if (m.getName().equals("onActivityPreCreated"))
						shadowOf((Activity) args[0]).setParent(group[0]);
					// Every callback returns void, so null is a valid answer for each.
					return null;
				}));
	}
}
