/*
 * Drives the home screen, login, the start-up update check, logout and exit, and the about and
 * terms pages under Robolectric against the test server, checking what each screen shows and which
 * activity, service, dialog or toast it produces. Small helpers build the home screen from
 * Common.getMainViewData, click rows of a menu list, find the latest showing MainDialog and read
 * started intents. Each test sets up state through signIn, server tables or preferences, drives a
 * view, then reads the next started activity, toast or stored row. getNextStartedActivity consumes
 * what it returns, so every click that starts something is followed by exactly one read, and
 * Common.release() is called between phases that need a fresh start.
 */
package com.ralvebex.pointshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvebex.pointshow.activity.*;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.GetWebInformationService;
import com.ralvebex.pointshow.util.LocationService;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;
import com.ralvebex.pointshow.view.MainCenterView;
import com.ralvebex.pointshow.view.MainDialog;
import com.ralvebex.pointshow.view.PopupMenuView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Home, its menus, login by hand, the update check, logout and exit, the about and terms pages. */
public class HomeTest extends AppTest {

	/**
	 * Builds the home screen with the extras from Common.getMainViewData and runs it through
	 * setup. It returns the controller rather than the activity so a test can later pause, stop
	 * and destroy it, as the exit check does.
	 */
	private ActivityController<MainViewActivity> home() throws Exception {
		Intent intent = new Intent(app, MainViewActivity.class).putExtras(Common.getMainViewData(app));
		ActivityController<MainViewActivity> c = Robolectric.buildActivity(MainViewActivity.class, intent).setup();
		// The condition holds at once, so this wait ends on its first check.
		waitFor(() -> true);
		return c;
	}

	/**
	 * Consumes the activity's next started intent and returns its target class name. It throws
	 * NullPointerException if nothing was started, so callers use it only after a click that must
	 * start something.
	 */
	private static String opened(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Clicks a row of the list_menu list inside the given view, passing position as both position
	 * and id. The clicked view is passed as null.
	 */
	private static void menu(View menuView, int position) {
		ListView list = (ListView) menuView.findViewById(R.id.list_menu);
		list.performItemClick(null, position, position);
	}

	/** Waits for the app's dialog (not a progress one) and returns it. */
	private static MainDialog shownDialog() throws Exception {
		// Both conditions re-read the latest dialog on every check, so a dialog that replaces an
		// earlier one is picked up.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MainDialog && ShadowDialog.getLatestDialog().isShowing());
		return (MainDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(int id) throws Exception {
		// The id is looked up in the shown MainDialog rather than in an activity, so the button
		// must belong to that dialog.
		shownDialog().findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsCityExposAndRowsAndEachEntryOpensItsScreen() throws Exception {
		signIn();
		MainViewActivity home = home().get();
		// With no city chosen, the title shows the default all-cities text.
		assertEquals("所有", text(home, R.id.city_title));
		ViewPager pager = (ViewPager) home.findViewById(R.id.vPager);
		int expos = pager.getAdapter().getCount();
		assertTrue(expos > 0);
		// The count label wraps the pager's page count in parentheses; for example, 3 pages give
		// "(3)".
		assertEquals("(" + expos + ")", text(home, R.id.curexpo_cound));
		final PagerAdapter first = pager.getAdapter();
		((MainCenterView) home.findViewById(R.id.maincenterview)).updateData(null); // updated again: the same pages
		// The old adapter kept in first must be replaced by updateData, and the count check below
		// shows the new adapter has the same number of pages.
		waitFor(() -> pager.getAdapter() != first);
		assertEquals(expos, pager.getAdapter().getCount());
		ListView rows = (ListView) home.findViewById(R.id.list_center);
		// Six rows for a fresh user: row 0 carries a zero count and row 5 is the prompt to
		// complete the profile.
		assertEquals(6, rows.getCount());
		assertEquals("(0)", ((Map<?, ?>) rows.getItemAtPosition(0)).get("count"));
		assertEquals("完善个人资料可查看更多展会", ((Map<?, ?>) rows.getItemAtPosition(5)).get("item"));

		pager.getChildAt(0).performClick();
		// The expo screen is not started at once, so the test waits for it before reading the
		// intent with its positive ExpoID.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent expo = shadowOf(home).getNextStartedActivity();
		assertEquals(ZhanHuiShowActivity.class.getName(), expo.getComponent().getClassName());
		assertTrue(expo.getIntExtra("ExpoID", 0) > 0);
		// Row 0 opens the expo list with ExpoList_ShowType 6, while the my-expo popup below uses
		// 5.
		rows.performItemClick(null, 0, 0);
		assertEquals(6, shadowOf(home).getNextStartedActivity().getIntExtra("ExpoList_ShowType", 0));
		home.findViewById(R.id.btnRight).performClick();
		assertEquals(MyZoneActivity.class.getName(), opened(home));
		home.findViewById(R.id.bt1).performClick();
		assertEquals(MyExpoActivity.class.getName(), opened(home));
		home.findViewById(R.id.bt3).performClick();
		// bt3 opens the partner list with PartnerRoleID 2.
		assertEquals(2, shadowOf(home).getNextStartedActivity().getIntExtra("PartnerRoleID", 0));

		home.findViewById(R.id.btnLeft).performClick();
		View leftMenu = home.findViewById(R.id.leftmenu);
		assertEquals(View.VISIBLE, leftMenu.getVisibility());
		// Index i is the row position in the left menu. The null at 12 marks the update check,
		// which starts no activity and is tested in
		// menuUpdateOffersNothingForSameVersionAndChecksTheSignerOfANewerOne. Rows 17 (logout) and
		// 18 (exit) lie past the end of this array.
		Class<?>[] entries = { MyExpoActivity.class, ExhibitorActivity.class, ExhibitorActivity.class, SelectActivity.class,
				MyDemandActivity.class, MessageActivity.class, MyCardActivity.class, ExpoFriendsActivity.class, inviteFriends.class,
				MyZoneActivity.class, HuiBoActivity.class, NewSetupActivity.class, null, JianYiFanKuiActivity.class,
				FuWuTiaoKuanActivity.class, YinSiTiaoKuanActivity.class, AboutActivity.class };
		for (int i = 0; i < entries.length; i++)
			if (entries[i] != null) {
				menu(leftMenu, i);
				assertEquals(entries[i].getName(), opened(home));
			}

		home.findViewById(R.id.imgbtn_myexpo).performClick();
		// The popup is the application's latest PopupWindow, and its content view is a
		// PopupMenuView.
		PopupMenuView popup = (PopupMenuView) shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("我的展会", ((TextView) popup.findViewById(R.id.title)).getText());
		menu(popup, 0);
		assertEquals(5, shadowOf(home).getNextStartedActivity().getIntExtra("ExpoList_ShowType", 0));
		// Picking an entry also dismisses the popup.
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		home.findViewById(R.id.imgbtn_expohelper).performClick();
		menu(shadowOf(app).getLatestPopupWindow().getContentView(), 2);
		Intent card = shadowOf(home).getNextStartedActivity();
		assertEquals(MyCardActivity.class.getName(), card.getComponent().getClassName());
		// Type is a string extra "3", the same value MyCardReminderTest uses to open the card
		// view.
		assertEquals("3", card.getStringExtra("Type"));
	}

	/**
	 * Builds a LoginActivity whose intent carries FLAG_GRANT_READ_URI_PERMISSION, the flag the
	 * logout test expects on the intent back to login. With a null name the fields keep whatever
	 * the screen filled in by itself, which the remember-password checks read.
	 */
	private LoginActivity loginScreen(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)).setup().get();
		if (name != null) {
			((EditText) login.findViewById(R.id.edLoginUsername)).setText(name);
			((EditText) login.findViewById(R.id.edPassword)).setText(password);
		}
		return login;
	}

	/**
	 * A successful login finishes the screen, starts MainViewActivity and starts LocationService.
	 * Both intents are consumed here, so a caller cannot read them again.
	 */
	private void reachesHomeWithLocation(LoginActivity login) throws Exception {
		waitFor(() -> login.isFinishing());
		assertEquals(MainViewActivity.class.getName(), opened(login));
		assertEquals(LocationService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void registerByEmailThenLoginByHandRemembersAndUsesTheLoggedInUser() throws Exception {
		LoginActivity login = loginScreen("li@fair.example", "secret9");
		// btnReg registers with the typed email and password. The dialog that follows is closed
		// with its cancel button, and the flow still reaches home.
		login.findViewById(R.id.btnReg).performClick();
		click(R.id.dialogBtnCancel);
		reachesHomeWithLocation(login);
		// The new user's id comes from the stored login user and must match a Users row whose
		// UserName is the email. The |= scan stays true once any row matches.
		int registered = SysUtil.ObjToInt(Util.getLoginUser(app).get("UserID"));
		boolean stored = false;
		for (Map<String, Object> row : server.rows("Users"))
			stored |= row.get("UserID").equals(registered) && "li@fair.example".equals(row.get("UserName"));
		assertTrue(stored);
		assertEquals(registered, SysUtil.ObjToInt(Common.loginUserPrivilege.get("UserID")).intValue());

		// After Common is released, the next login screen has to fill its fields from what was
		// remembered at registration.
		Common.release();
		LoginActivity again = loginScreen(null, null);
		assertEquals("li@fair.example", ((EditText) again.findViewById(R.id.edLoginUsername)).getText().toString());
		assertEquals("secret9", ((EditText) again.findViewById(R.id.edPassword)).getText().toString());
		((EditText) again.findViewById(R.id.edLoginUsername)).setText("wangming");
		((EditText) again.findViewById(R.id.edPassword)).setText("123456");
		again.findViewById(R.id.btnLogin).performClick();
		reachesHomeWithLocation(again);
		// Logging in as wangming switches the privilege record to UserID 1.
		assertEquals(1, SysUtil.ObjToInt(Common.loginUserPrivilege.get("UserID")).intValue());
		assertEquals("wangming", SysUtil.readPreferences(app, "username"));

		// without remember-password the password is not kept, and the next start asks for it
		LoginActivity forget = loginScreen("wangming", "123456");
		((CheckBox) forget.findViewById(R.id.checkRemeberPassword)).setChecked(false);
		forget.findViewById(R.id.btnLogin).performClick();
		reachesHomeWithLocation(forget);
		// With remember-password unchecked, the stored password is empty, so LoadActivity finishes
		// at once and sends the user back to LoginActivity.
		assertEquals("", SysUtil.readPreferences(app, "password"));
		LoadActivity start = Robolectric.buildActivity(LoadActivity.class).setup().get();
		assertTrue(start.isFinishing());
		assertEquals(LoginActivity.class.getName(), opened(start));
	}

	@Test
	public void wrongPasswordStaysOnLoginScreen() throws Exception {
		LoginActivity login = loginScreen("wangming", "nope");
		login.findViewById(R.id.btnLogin).performClick();
		// A wrong password only raises the failure toast; the screen does not finish.
		waitFor(() -> "登陆失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		// the right password, but the privileges can't be read (a server error): the spinner closes
		server.insert("UserPrivilege", Map.of("UserID", 1, "ShowFocus", new Object() {
			@Override
			public String toString() {
				throw new IllegalStateException("server error");
			}
		}));
		((EditText) login.findViewById(R.id.edPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		// The latest dialog here is the progress spinner, which must close even when reading the
		// privileges throws.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
	}

	/**
	 * Adds a ClientUpdate row for version 1.1 whose Url names a file the server serves, and
	 * returns the file's bytes so the download can be compared. The bytes are plain text, so they
	 * carry no signature matching this app.
	 */
	private byte[] publishVersion11() {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("SoftWareName", "pointatexpo");
		row.put("ClientType", "Android");
		row.put("VersionNo", "1.1");
		row.put("Appendix", "修正若干问题");
		row.put("Url", "/Upload/pointshow-1.1.apk");
		server.insert("ClientUpdate", row);
		byte[] pkg = "not a package signed as this app".getBytes();
		server.putFile("/Upload/pointshow-1.1.apk", pkg);
		return pkg;
	}

	/**
	 * The download must be stored whole as UpPointAtClient.apk in the files dir. The offer check
	 * then accepts either no started activity or one that is not ACTION_VIEW, meaning no installer
	 * was opened.
	 */
	private void assertDownloadedNotOffered(Activity screen, byte[] pkg) throws Exception {
		waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(pkg, Files.readAllBytes(new File(app.getFilesDir(), "UpPointAtClient.apk").toPath()));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertTrue(next == null || !Intent.ACTION_VIEW.equals(next.getAction()));
	}

	@Test
	public void startOnWifiDownloadsNewerVersionButOffersNoPackageNotSignedAsThisApp() throws Exception {
		signIn();
		// Marks the first load as done and releases Common, so LoadActivity starts as a returning
		// user.
		Util.getsPrefernces(app).edit().putBoolean("isFirstLoad", false).commit();
		Common.release();
		byte[] pkg = publishVersion11();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		// A connected Wi-Fi network is the case this test's start-up update check runs under.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// The dialog message begins with the version 1.1 from the row just published.
		assertTrue(((TextView) shownDialog().findViewById(R.id.dialog_message)).getText().toString().startsWith("发现新版本：1.1"));
		click(R.id.dialogBtnOk);
		assertDownloadedNotOffered(load, pkg);
		// LoadActivity still finishes after the refused offer.
		waitFor(() -> load.isFinishing());

		// a package signed as this app goes to the installer; coming back without installing goes home
		Signature[] signer = { new Signature("0a0b0c") };
		// Gives the installed package a signer and registers archive info with the same signer for
		// the downloaded file's path. The file now counts as signed as this app, even though the
		// bytes on disk are unchanged.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signer;
		PackageInfo signed = new PackageInfo();
		signed.packageName = app.getPackageName();
		signed.signatures = signer;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(app.getFilesDir(), "UpPointAtClient.apk").getAbsolutePath(), signed);
		// Clears started intents so the reads below see only what the second LoadActivity starts.
		shadowOf(app).clearNextStartedActivities();
		LoadActivity again = Robolectric.buildActivity(LoadActivity.class).setup().get();
		click(R.id.dialogBtnOk);
		waitFor(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult installer = shadowOf(again).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, installer.intent.getAction());
		shadowOf(app).clearNextStartedActivities();
		// Returning RESULT_CANCELED from the installer makes LoadActivity finish and open home.
		shadowOf(again).receiveResult(installer.intent, Activity.RESULT_CANCELED, null);
		assertTrue(again.isFinishing());
		assertEquals(MainViewActivity.class.getName(), opened(again));
	}

	@Test
	public void menuUpdateOffersNothingForSameVersionAndChecksTheSignerOfANewerOne() throws Exception {
		signIn();
		MainViewActivity home = home().get();
		View leftMenu = home.findViewById(R.id.leftmenu);
		// Row 12 is the update check. With no version newer than 1.0 published, it shows the
		// no-update toast and downloads nothing.
		menu(leftMenu, 12);
		waitFor(() -> "未发现新版软件".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(app.getFilesDir(), "UpPointAtClient.apk").exists());

		byte[] pkg = publishVersion11();
		// The same row, now with 1.1 published, offers the update and downloads it, but the
		// unsigned file is not handed to an installer.
		menu(leftMenu, 12);
		click(R.id.dialogBtnOk);
		assertDownloadedNotOffered(home, pkg);
	}

	@Test
	public void logoutKeepsOrWipesLocalDataAndExitStopsLocation() throws Exception {
		signIn();
		String user = SysUtil.readPreferences(app, "username");
		// Runs logout twice, first keeping local data and then wiping it. Each pass builds a fresh
		// home screen, because logout finishes the last one.
		for (boolean wipe : new boolean[] { false, true }) {
			MainViewActivity home = home().get();
			// Row 17 is logout, and the check box in its dialog chooses whether local data is
			// wiped.
			menu(home.findViewById(R.id.leftmenu), 17);
			((CheckBox) shownDialog().findViewById(R.id.check)).setChecked(wipe);
			click(R.id.dialogBtnOk);
			Intent login = shadowOf(home).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			// The flags must equal exactly FLAG_GRANT_READ_URI_PERMISSION, the flag loginScreen
			// sets.
			assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, login.getFlags());
			assertEquals(GetWebInformationService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
			waitFor(() -> home.isFinishing());
			assertNull(Common.loginUser);
			// Wiping clears the saved username; keeping leaves the value read before the loop.
			assertEquals(wipe ? "" : user, SysUtil.readPreferences(app, "username"));
		}

		ActivityController<MainViewActivity> c = home();
		// Row 18 exits: the activity finishes at once, but LocationService is stopped and
		// Common.isOn cleared only once the controller has destroyed it.
		menu(c.get().findViewById(R.id.leftmenu), 18);
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertEquals(LocationService.class.getName(), shadowOf(c.get()).getNextStoppedService().getComponent().getClassName());
		assertFalse(Common.isOn);
	}

	@Test
	public void aboutShowsVersionAndAddressAndTermsPagesLoadTheirAssets() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The version label reads 1.0, the same version the update tests treat as current.
		assertEquals("版本：1.0", text(about, R.id.tvSoftVersion));
		assertEquals(server.url(), text(about, R.id.tvUrl));
		Object[][] pages = { { FuWuTiaoKuanActivity.class, "fuwutiaokuan.html", "服务条款" },
				{ YinSiTiaoKuanActivity.class, "yinsitiaokuan.html", "隐私条款" } };
		for (Object[] page : pages) {
			Activity a = Robolectric.buildActivity(((Class<?>) page[0]).asSubclass(Activity.class)).setup().get();
			assertEquals(page[2], text(a, R.id.tvTitle));
			// Each terms page loads its HTML from assets by file URL, and the asset itself must
			// contain the page title.
			assertEquals("file:///android_asset/" + page[1], shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
			assertTrue(new String(app.getAssets().open((String) page[1]).readAllBytes(), "UTF-8").contains((String) page[2]));
		}
	}
}
