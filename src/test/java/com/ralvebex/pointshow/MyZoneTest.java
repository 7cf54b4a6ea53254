/*
 * Tests MyZoneActivity as the signed-in user's own page and as another user's page, and the
 * profile editor it opens, under Robolectric against the test server. Helpers build the zone
 * intent with UserInfo and IsSubPage, read a row through its adapter, type into fields, and open
 * the editor with its intent passed through a Parcel. Tests chain screens by reading the intent
 * one screen starts, opening it as the next screen, and feeding results back with receiveResult.
 * They then check the server tables, the preferences and what the zone shows afterwards.
 */
package com.ralvebex.pointshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvebex.pointshow.activity.EditPersonInfoActivity;
import com.ralvebex.pointshow.activity.FavoriteActivity;
import com.ralvebex.pointshow.activity.FriendFansActivity;
import com.ralvebex.pointshow.activity.LiaotianActivity;
import com.ralvebex.pointshow.activity.MultiCitysSelectActivity;
import com.ralvebex.pointshow.activity.MultiSelectActivity;
import com.ralvebex.pointshow.activity.MyZoneActivity;
import com.ralvebex.pointshow.activity.PingLunXiaoXiActivity;
import com.ralvebex.pointshow.activity.TiXingActivity;
import com.ralvebex.pointshow.activity.UserFocusActivity;
import com.ralvebex.pointshow.activity.UserHuiBoActivity;
import com.ralvebex.pointshow.activity.WoDeXiaoXiActivity;
import com.ralvebex.pointshow.activity.WodeBaodao;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;
import com.ralvebex.pointshow.view.AlphabetListView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile pages (MyZoneActivity), mine and another user's, and editing my profile. */
public class MyZoneTest extends AppTest {

	/**
	 * IsSubPage 0 marks the own page; another user's page comes with 1, as the intent from
	 * Common.ShowUserInfo shows.
	 */
	static Intent zone(HashMap<String, Object> user, int sub) {
		Bundle b = new Bundle();
		b.putSerializable("UserInfo", user);
		b.putInt("IsSubPage", sub);
		return new Intent().putExtras(b);
	}

	/** The text a grid or list row shows in the view with this id. */
	static String cell(AdapterView<?> list, int pos, int id) {
		// Unlike row in MyCardReminderTest, this adds no header offset, so pos is a raw adapter
		// position.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void ownPageShowsNineCountsAndGridOpensEachList() throws Exception {
		int me = signIn();
		WebService.AddUserFans(app, me, 1);
		WebService.UserCheckInExpo(app, me, 1, "0.0|0.0");
		final MyZoneActivity a = open(MyZoneActivity.class, zone(Util.getLoginUser(app), 0));
		final GridView grid = (GridView) a.findViewById(R.id.gridMenu);
		// The check-in count text changes only once the page has loaded its counts, so the test
		// waits on it.
		waitFor(() -> text(a, R.id.myzone_baodao_tv).equals("我的报到：1"));
		// Nine cells on the own page, while another user's page has six.
		assertEquals(9, grid.getCount());
		assertEquals("1", cell(grid, 0, R.id.tvNumber)); // 关注
		assertEquals("1", cell(grid, 8, R.id.tvNumber)); // 积分
		assertEquals("@我", cell(grid, 5, R.id.tvTitle));
		assertEquals("编辑", ((TextView) a.findViewById(R.id.btnRight)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.layoutOtherButtons).getVisibility());

		// Cell i opens lists[i]; cell 8, the points count, is not clicked.
		Class<?>[] lists = { UserFocusActivity.class, FriendFansActivity.class, FriendFansActivity.class, PingLunXiaoXiActivity.class,
				UserHuiBoActivity.class, WoDeXiaoXiActivity.class, TiXingActivity.class, FavoriteActivity.class };
		for (int i = 0; i < lists.length; i++) {
			grid.performItemClick(null, i, i);
			Intent in = shadowOf(a).getNextStartedActivity();
			assertEquals(lists[i].getName(), in.getComponent().getClassName());
			Bundle b = in.getExtras();
			// Cells 0 to 2, 4 and 7 pass the whole user map as UserInfo. The others pass an int
			// id: cell 6 under UserID and cells 3 and 5 under UserId.
			if (i <= 2 || i == 4 || i == 7)
				assertEquals(me, ((Map<?, ?>) b.getSerializable("UserInfo")).get("UserID"));
			else
				assertEquals(me, b.getInt(i == 6 ? "UserID" : "UserId"));
			// The two cells that open FriendFansActivity differ only in FriendFans: 0 for cell 1
			// and 1 for cell 2.
			if (i == 1 || i == 2)
				assertEquals(i - 1, b.getInt("FriendFans"));
			if (i == 5)
				assertEquals(1, b.getInt("contentType"));
		}
		// The check-in row and the edit button start for result, unlike the grid cells.
		a.findViewById(R.id.linearLayout7).performClick();
		assertEquals(WodeBaodao.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		a.findViewById(R.id.btnRight).performClick();
		assertEquals(EditPersonInfoActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void otherUsersPageFollowsAddsFriendAndMessages() throws Exception {
		final int me = signIn();
		final Activity host = Robolectric.setupActivity(Activity.class);
		// ShowUserInfo starts the zone for user 1 from the host activity, but not at once, so the
		// test waits for the intent.
		Common.ShowUserInfo(host, 1);
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent in = shadowOf(host).getNextStartedActivity();
		assertEquals(1, in.getIntExtra("IsSubPage", 0));
		final MyZoneActivity a = open(MyZoneActivity.class, in);
		final GridView grid = (GridView) a.findViewById(R.id.gridMenu);
		waitFor(() -> text(a, R.id.myzone_baodao_tv).startsWith("我的报到："));
		assertEquals(6, grid.getCount());
		assertEquals("华光王明", text(a, R.id.tvTitle));
		// Another user's account name is shown masked.
		assertEquals("账    号：******", text(a, R.id.tvName));
		assertTrue(text(a, R.id.tvIndustry).endsWith("消费电子")); // his industry, not mine (I have none)
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutOtherButtons).getVisibility());

		a.findViewById(R.id.btnAddUserFocus).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// Following adds exactly one UserFans row, and its UserID is the signed-in user.
		assertEquals(1, server.rows("UserFans").size());
		assertEquals(me, server.rows("UserFans").get(0).get("UserID"));

		a.findViewById(R.id.btnAddUserFriend).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialogBtnOk).performClick();
		waitFor(() -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()));
		// Confirming the friend dialog adds user 1 as the friend.
		assertEquals(1, server.rows("UserFriend").get(0).get("FriendID"));

		a.findViewById(R.id.btnMsg2User).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(LiaotianActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen opens with user 1's id and display name.
		assertEquals(1, chat.getIntExtra("objId", 0));
		assertEquals("华光王明", chat.getStringExtra("objName"));
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Opens the editor with a copy of the extras, as a device hands them over. */
	static EditPersonInfoActivity openEditor(Intent in) throws Exception {
		Parcel p = Parcel.obtain();
		// The data position must be reset to 0 after writing, or createFromParcel would start
		// reading at the end of the parcel.
		in.writeToParcel(p, 0);
		p.setDataPosition(0);
		EditPersonInfoActivity e = open(EditPersonInfoActivity.class, Intent.CREATOR.createFromParcel(p));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the user's cities, industries and interests
		return e;
	}

	@Test
	public void editProfileSavesFieldsPasswordCityAndPicksAndMyZoneShowsThem() throws Exception {
		final int me = signIn();
		MyZoneActivity zone = open(MyZoneActivity.class, zone(Util.getLoginUser(app), 0));
		zone.findViewById(R.id.btnRight).performClick();
		Intent edit = shadowOf(zone).getNextStartedActivityForResult().intent;
		final EditPersonInfoActivity e = openEditor(edit);
		type(e, R.id.ed_name, "张三");
		type(e, R.id.newpwd, "654321");
		e.findViewById(R.id.btnCity).performClick();
		((AlphabetListView) ShadowDialog.getLatestDialog().findViewById(R.id.lll_v2)).getListView().performItemClick(null, 1, 1);
		assertEquals("上海", text(e, R.id.btnCity));

		e.findViewById(R.id.btnViewIndustry).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(e).getNextStartedActivityForResult();
		// Industry picking uses request code 22; Robolectric does not pass results between
		// activities, so the test feeds RESULT_OK back itself.
		assertEquals(22, pick.requestCode);
		MultiSelectActivity m = open(MultiSelectActivity.class, pick.intent);
		ListView items = (ListView) m.findViewById(R.id.listItems);
		assertEquals(6, items.getCount());
		type(m, R.id.edTopSearch, "bj"); // a city's appendix must not match an industry
		assertEquals(0, items.getCount());
		type(m, R.id.edTopSearch, "");
		// Row 3 of the six industries is picked; saving stores it as IndustryID 20.
		items.performItemClick(null, 3, 3);
		m.findViewById(R.id.btnLeft).performClick();
		assertTrue(m.isFinishing());
		shadowOf(e).receiveResult(pick.intent, Activity.RESULT_OK, null);
		assertEquals("机械设备", text(e, R.id.edIndustry));

		e.findViewById(R.id.btnViewCitys).performClick();
		pick = shadowOf(e).getNextStartedActivityForResult();
		MultiCitysSelectActivity c = open(MultiCitysSelectActivity.class, pick.intent);
		((AlphabetListView) c.findViewById(R.id.lll_v3)).getListView().performItemClick(null, 0, 0);
		c.findViewById(R.id.btnLeft).performClick();
		shadowOf(e).receiveResult(pick.intent, Activity.RESULT_OK, null);
		assertEquals("北京", text(e, R.id.edCitys));

		e.findViewById(R.id.btnOk).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(e.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		Map<String, Object> u = server.rows("Users").get(me - 1);
		assertEquals("张三", u.get("ContactName"));
		assertEquals(2, u.get("HoldCityID"));
		assertEquals("654321", u.get("UserPassword"));
		// This login had a remembered password, so the saved one changes too. The next test shows
		// that when none was kept, it stays empty.
		assertEquals("654321", SysUtil.readPreferences(app, "password"));
		assertEquals(20, server.rows("UserIndustry").get(0).get("IndustryID"));
		assertEquals(1, server.rows("UserCity").get(0).get("CityID"));

		// Handing RESULT_OK to the zone makes it show the saved name and city.
		shadowOf(zone).receiveResult(edit, Activity.RESULT_OK, null);
		assertEquals("姓    名：张三", text(zone, R.id.tv_name));
		assertEquals("城    市：上海", text(zone, R.id.tvUserType));
	}

	@Test
	public void savingKeepsAHomeCityAtTheTopOfTheList() throws Exception {
		// Logs in directly instead of through signIn, so no password is remembered.
		WebService.Login(app, "wangming", "123456"); // 北京, the first city
		WebService.GetAllLoadData(app);
		// The editor gets the zone intent directly, with no zone screen in between.
		EditPersonInfoActivity e = openEditor(zone(Util.getLoginUser(app), 0));
		assertEquals("北京", text(e, R.id.btnCity));
		type(e, R.id.edTags, "耳机");
		type(e, R.id.newpwd, "654321");
		e.findViewById(R.id.btnOk).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Saving without touching the city keeps HoldCityID 1.
		assertEquals(1, server.rows("Users").get(0).get("HoldCityID"));
		assertEquals("耳机", server.rows("Users").get(0).get("Tags"));
		assertEquals("654321", server.rows("Users").get(0).get("UserPassword"));
		assertEquals("", SysUtil.readPreferences(app, "password")); // none was kept, so none is now
	}

	@Test
	public void avatarFromCameraAndCropIsUploadedAndStored() throws Exception {
		final int me = signIn();
		MyZoneActivity zone = open(MyZoneActivity.class, zone(Util.getLoginUser(app), 0));
		zone.findViewById(R.id.btnRight).performClick();
		Intent edit = shadowOf(zone).getNextStartedActivityForResult().intent;
		final EditPersonInfoActivity e = openEditor(edit);
		e.findViewById(R.id.btnChangeImage).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialogBtnOk).performClick(); // nothing picked yet: the upload fails
		waitFor(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));
		// The failed upload leaves Logo empty on the server.
		assertEquals("", server.rows("Users").get(me - 1).get("Logo"));

		e.findViewById(R.id.btnChangeImage).performClick();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btnCamera).performClick();
		// The camera is started for result first; its result then starts the crop.
		ShadowActivity.IntentForResult cam = shadowOf(e).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		shadowOf(e).receiveResult(cam.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(e).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop result carries a 76x76 bitmap in "data", which the editor writes to
		// seluserlogo.jpg in the files dir.
		shadowOf(e).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(76, 76, Bitmap.Config.ARGB_8888)));
		assertTrue(new File(e.getFilesDir(), "seluserlogo.jpg").length() > 0);
		d.findViewById(R.id.dialogBtnOk).performClick();
		waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server stores the upload as /Upload/1.jpg.
		assertEquals("/Upload/1.jpg", server.rows("Users").get(me - 1).get("Logo"));
		e.findViewById(R.id.btnLeft).performClick();
		// btnLeft leaves with RESULT_OK after a successful upload, so the zone can reload.
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		shadowOf(zone).receiveResult(edit, Activity.RESULT_OK, null);
		final ImageView logo = (ImageView) zone.findViewById(R.id.imgLogo);
		// Once the zone reloads the stored picture, the logo is no longer the default person
		// drawable.
		waitFor(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.logo_default_person);
	}
}
