package com.ralvebex.pointshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ralvebex.pointshow.http.CacheDBManager;
import com.ralvebex.pointshow.http.DBManager;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.TempObject;
import com.ralvebex.pointshow.util.Util;

import fairhost.FairServer;

import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each test gets a fresh server stand-in, with the app pointed at it, and the app's static state reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected FairServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = FairServer.start(0);
		WebService.DomainUrl = server.url();
		WebService.wsUrl = server.url() + "/Service/GetData.ashx";
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
		Common.release();
		DBManager.closeDB();
		CacheDBManager.closeDB();
		WebService.curBaseDataVersion.clear();
		TempObject.checkHttpReturnResult = 0;
	}

	/** Runs the main looper until the condition holds, while the app's worker threads go on. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/** Registers a new user on the server and logs in with base data cached, as a first launch does. */
	protected int signIn() {
		WebService.Register(app, "", "", "", "13800000000", "imei");
		WebService.Login(app, SysUtil.readPreferences(app, "username"), SysUtil.readPreferences(app, "password"));
		WebService.GetAllLoadData(app);
		WebService.GetExpoCitys(app, 0);
		return SysUtil.ObjToInt(Util.getLoginUser(app).get("UserID"));
	}

	/**
	 * Lets an ActivityGroup (tab screen) start its tabs under Robolectric: LocalActivityManager starts
	 * them through ActivityThread, whose SDK-sandbox check (SDK 35) needs a system context the test
	 * host lacks, so it is off as on devices without that feature; and getParent() answers the
	 * shadow's parent, so the tabs get the first activity created (the group) as their parent.
	 */
	protected void hostTabs() {
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
				new com.android.sdksandbox.flags.FeatureFlagsImpl());
		flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
		final Activity[] group = new Activity[1];
		app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(AppTest.class.getClassLoader(),
				new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (proxy, m, args) -> {
					if (m.getName().equals("onActivityPreCreated") && group[0] == null)
						group[0] = (Activity) args[0];
					else if (m.getName().equals("onActivityPreCreated"))
						shadowOf((Activity) args[0]).setParent(group[0]);
					return null;
				}));
	}
}
