package com.ralvebex.pointshow;

import static org.robolectric.Shadows.shadowOf;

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
}
