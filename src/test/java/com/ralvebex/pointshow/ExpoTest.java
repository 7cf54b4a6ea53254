/*
 * Drives the expo screens end to end under Robolectric against the AppTest server: the paged
 * lists, search and city choice, the four-tab detail, row and detail actions, schedule reminders,
 * comments and the venue map. Each test signs in, opens a screen with an intent, then polls with
 * waitFor until the background load has filled the list, because rows arrive off the test thread.
 * The helpers texts and more read and tap rows through the list adapter rather than through the
 * laid-out children, so rows off screen count too. Common.PageSize and Common.WebAccessTimeSpan
 * are static and shared, so tests that lower them rely on pageSize putting them back afterwards.
 */
package com.ralvebex.pointshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.ralvebex.pointshow.activity.ChangeCityActivity;
import com.ralvebex.pointshow.activity.ExpoListActivity;
import com.ralvebex.pointshow.activity.MapViewActivity;
import com.ralvebex.pointshow.activity.MyExpoActivity;
import com.ralvebex.pointshow.activity.PingJiaActivity;
import com.ralvebex.pointshow.activity.SendMessageActivity;
import com.ralvebex.pointshow.activity.ZhanHuiJianJieActivity;
import com.ralvebex.pointshow.activity.ZhanHuiRiChengActivity;
import com.ralvebex.pointshow.activity.ZhanHuiShowActivity;
import com.ralvebex.pointshow.activity.inviteFriends;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.view.AlphabetListView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ExpoTest extends AppTest {
	/**
	 * The four expo names in the order the hot list pages them; the expected lists below are built
	 * from them.
	 */
	static final String E1 = "北京国际消费电子博览会", E2 = "北京国际工程机械展览会", E3 = "上海国际家电博览会", E4 = "上海国际包装机械展";

	/**
	 * Runs after every test because several tests lower these static values, and they would
	 * otherwise carry into the next test in the same process.
	 */
	@After
	public void pageSize() {
		Common.PageSize = 10;
		Common.WebAccessTimeSpan = 50;
	}

	// ---- helpers shared with ExhibitorTest

	/** The text of view id in each data row of a list, as its adapter draws them. */
	static List<String> texts(ListView lv, int id) {
		List<String> l = new ArrayList<String>();
		// Only data rows are counted: while the footer with the more button is attached it is the
		// last adapter position, so subtracting getFooterViewsCount drops it, and once it is
		// removed every position is a data row. Each row is drawn fresh with a null convertView,
		// so the text comes from the adapter's data and not from a recycled view.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++)
			l.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
		return l;
	}

	/** Taps the "more" button of the list's footer. */
	static void more(ListView lv) {
		// Needs the footer to still be attached, because it takes the last adapter position as the
		// footer row.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.btnFootMore).performClick();
	}

	/** A tab of a detail screen; Robolectric's getParent() answers only what it was told. */
	static Activity tab(ActivityGroup group, String id) {
		// Tabs are looked up by the id the group registered them under, such as PingJiaActivity.
		Activity a = group.getLocalActivityManager().getActivity(id);
		shadowOf(a).setParent(group);
		return a;
	}

	static Intent expoList(int type) {
		// ExpoList_ShowType chooses what the list loads and its title; judging by the titles
		// asserted below, 0 is search, 2 hot, 4 recommended, 5 mine, 7 visited, 8 followed and 10
		// nearby.
		return new Intent().putExtra("ExpoList_ShowType", type);
	}

	static boolean toast(String text) {
		// Only the latest toast is compared, so an earlier toast with the same text that was later
		// replaced does not count.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** The detail intent that tapping the first row of a recommended-expo list starts. */
	Intent expoDetail() throws Exception {
		// Type 4 shows two expos, E1 and E3, for the signed-in user, so tapping position 0 opens
		// E1.
		ExpoListActivity list = open(ExpoListActivity.class, expoList(4));
		final ListView lv = (ListView) list.findViewById(R.id.listZhanHui);
		waitFor(() -> texts(lv, R.id.tvName).size() == 2);
		lv.performItemClick(null, 0, 0);
		final Intent[] i = new Intent[1];
		// The intent may not be there at once, so started() is polled; the one-element array
		// carries it out of the lambda, which can only capture effectively final locals.
		waitFor(() -> (i[0] = started()) != null);
		return i[0];
	}

	// ---- J1 lists

	@Test
	public void moreButtonLoadsTheNextPageUntilNoneIsLeft() throws Exception {
		signIn();
		// With a page size of 2 the four hot expos fill exactly two pages, so the first more tap
		// loads E3 and E4 and the second finds nothing left.
		Common.PageSize = 2;
		ExpoListActivity a = open(ExpoListActivity.class, expoList(2).putExtra("IsSelectFriend", 1)); // as a picker
		assertEquals("热门展会", ((TextView) a.findViewById(R.id.tvTitle)).getText());
		final ListView lv = (ListView) a.findViewById(R.id.listZhanHui);
		waitFor(() -> texts(lv, R.id.tvName).size() == 2);
		lv.performItemClick(null, 2, 0); // the footer row picks nothing
		more(lv);
		waitFor(() -> texts(lv, R.id.tvName).size() == 4);
		assertEquals(Arrays.asList(E1, E2, E3, E4), texts(lv, R.id.tvName));
		more(lv);
		// The empty third page raises this toast and removes the footer, which is why texts counts
		// every row afterwards.
		waitFor(() -> toast("已经没有展会了..."));
		assertEquals(0, lv.getFooterViewsCount());
	}

	@Test
	public void eachShowTypeListsItsOwnExpos() throws Exception {
		int me = signIn();
		// Following expo 3 and checking in to expo 1 makes the followed list E3, the visited list
		// E1 and the mine list both.
		WebService.AddUserExpo(app, me, 3);
		WebService.UserCheckInExpo(app, me, 1, "");
		// Each case is an intent, the expected title and the expected names joined by commas; the
		// visited title keeps its trailing space exactly as the screen shows it.
		Object[][] cases = { { expoList(4), "推荐展会", E1 + "," + E3 }, { expoList(8), "我关注的展会", E3 }, { expoList(7), "我参观的展会 ", E1 },
				{ expoList(5), "我的展会", E1 + "," + E3 }, { expoList(10).putExtra("CityID", 1), "周边展会", E1 + "," + E2 },
				{ expoList(0).putExtra("CityID", 2).putExtra("IndustryID", 20).putExtra("Keyword", "机械"), "搜索展会", E4 } };
		for (Object[] c : cases) {
			ExpoListActivity a = open(ExpoListActivity.class, (Intent) c[0]);
			final ListView lv = (ListView) a.findViewById(R.id.listZhanHui);
			// The footer is removed once a short last page arrives, and the default page size of
			// 10 covers every case, so no footer means the list is complete.
			waitFor(() -> lv.getFooterViewsCount() == 0);
			assertEquals(c[1], ((TextView) a.findViewById(R.id.tvTitle)).getText());
			assertEquals(c[2], String.join(",", texts(lv, R.id.tvName)));
		}
		ExpoListActivity a = open(ExpoListActivity.class, expoList(8));
		final ListView lv = (ListView) a.findViewById(R.id.listZhanHui);
		waitFor(() -> lv.getFooterViewsCount() == 0);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("1", ((TextView) row.findViewById(R.id.tvGuanzhu)).getText());
		assertEquals("举办中", ((TextView) row.findViewById(R.id.tv_expo_state)).getText());
		Common.loginUserPrivilege = new HashMap<String, Object>();
		Common.loginUserPrivilege.put("DistRange", 1); // check-in within 500 m, from Beijing
		// curLatLon is latitude and longitude joined by a bar, the same form the location test
		// checks.
		Common.curLatLon = "39.9|116.4";
		row = lv.getAdapter().getView(0, null, lv);
		// The row is drawn again after the privilege and position changed, so the adapter reads
		// them at draw time; with range 1 and a Beijing position, E3's row hides its check-in
		// button.
		assertEquals(View.GONE, row.findViewById(R.id.btnCheck).getVisibility());
		a.expolist.get(0).put("Position", ""); // no place: shown, as on a new row
		// The old row is passed back as convertView to check that a recycled row turns the button
		// visible again rather than keeping GONE from its last use.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, row, lv).findViewById(R.id.btnCheck).getVisibility());
	}

	/** Taps "more" twice at once: the next two pages each come once, in either order. */
	static void moreTwice(final ListView lv, final int id, String... next) throws Exception {
		// n is the count after both pages arrive, each page holding one row at page size 1.
		final int n = texts(lv, id).size() + 2;
		more(lv);
		more(lv);
		Thread.sleep(500); // both loads are back before the rows of either are shown
		waitFor(() -> texts(lv, id).size() == n);
		// Sets compare the two new rows without their order, since either load may finish first;
		// the exact count check above catches a page that was added twice.
		assertEquals(new TreeSet<String>(Arrays.asList(next)), new TreeSet<String>(texts(lv, id).subList(n - 2, n)));
	}

	@Test
	public void twoQuickMoreTapsLoadTheNextTwoPagesOnceEach() throws Exception {
		signIn();
		// A second schedule activity for expo 1, so its schedule also has two more pages to load
		// at page size 1.
		HashMap<String, Object> closing = new HashMap<String, Object>();
		closing.put("ExpoID", 1);
		closing.put("ActiveName", "闭幕式");
		server.insert("ExpoActivity", closing);
		Common.PageSize = 1;
		Common.WebAccessTimeSpan = 0; // the first load outlasts the wait of the second
		final ListView lv = (ListView) open(ExpoListActivity.class, expoList(2)).findViewById(R.id.listZhanHui);
		waitFor(() -> texts(lv, R.id.tvName).size() == 1);
		// At page size 1 the hot list's first page is E1, so the two taps must bring E2 and E3.
		moreTwice(lv, R.id.tvName, E2, E3);
		// The same race on the schedule screen, whose second and third items are the seeded launch
		// event and the closing one added above.
		moreTwice(schedule(), R.id.tvSubject, "蓝牙耳机新品发布会", "闭幕式");
	}

	// ---- J2, J3 my expos, search dialog, city choice

	@Test
	public void myExposPicksCityIndustryAndKeywordThenTheDialogSearchesAgain() throws Exception {
		signIn();
		MyExpoActivity my = open(MyExpoActivity.class, new Intent());
		ListView rows = (ListView) my.findViewById(R.id.list_myexpo);
		// Position 3 of the my-expo list starts an expo list of type 6; that list is not opened
		// here.
		rows.performItemClick(null, 3, 3);
		assertEquals(6, started().getIntExtra("ExpoList_ShowType", -1));

		my.findViewById(R.id.layout_changeCity).performClick();
		// The picker is started for a result, so this same intent is later passed to receiveResult
		// to deliver the chosen city back.
		Intent pick = started();
		ChangeCityActivity city = open(ChangeCityActivity.class, pick);
		AlphabetListView alv = (AlphabetListView) city.findViewById(R.id.lll_v);
		((EditText) city.findViewById(R.id.edTopSearch)).setText("sh");
		// The filter applies as the text changes, without a search tap, and sh leaves the single
		// city 上海.
		assertEquals(Arrays.asList("上海"), texts(alv.getListView(), R.id.tvCity));
		alv.getListView().performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
		// Robolectric does not route the picker's result to the caller by itself, so it is handed
		// over with the picker's own result code and data.
		shadowOf(my).receiveResult(pick, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		assertEquals("上海", ((TextView) my.findViewById(R.id.tv_changeCity)).getText());

		((Spinner) my.findViewById(R.id.spinner1)).setSelection(4);
		((EditText) my.findViewById(R.id.edTopSearch)).setText("机械");
		// Spinner selection callbacks are posted to the main looper, so idling it lets the
		// industry choice take effect before search is tapped.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		my.findViewById(R.id.layout_search).performClick();
		Intent search = started();
		// City 2 is the one just picked and industry 20 comes from spinner entry 4; together with
		// the keyword they narrow the result to E4.
		assertEquals(2, search.getIntExtra("CityID", 0));
		assertEquals(20, search.getIntExtra("IndustryID", 0));
		ExpoListActivity list = open(ExpoListActivity.class, search);
		final ListView lv = (ListView) list.findViewById(R.id.listZhanHui);
		waitFor(() -> texts(lv, R.id.tvName).equals(Arrays.asList(E4)));

		// The right title button opens a keyword dialog whose OK searches again in the same list
		// view, so the same lv is polled for the new rows.
		list.findViewById(R.id.btnRight).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edKeyword)).setText("家电");
		d.findViewById(R.id.dialogBtnOk).performClick();
		waitFor(() -> texts(lv, R.id.tvName).equals(Arrays.asList(E3)));
	}

	// ---- J4 detail

	@Test
	public void rowAndHomeCardOpenTheDetailWithItsFourTabs() throws Exception {
		signIn();
		Intent detail = expoDetail();
		assertEquals(ZhanHuiShowActivity.class.getName(), detail.getComponent().getClassName());
		// The organiser's name keeps its leading space, and the detail tab shows it unchanged.
		assertEquals(" 北京电子商会", detail.getStringExtra("ZhaoZhanDanWei"));
		assertEquals("国家会议中心", detail.getStringExtra("PlaceName"));

		ZhanHuiShowActivity show = open(ZhanHuiShowActivity.class, detail);
		Activity jj = tab(show, "ZhanHuiJianJieActivity");
		assertEquals(" 北京电子商会", ((TextView) jj.findViewById(R.id.tvZhuBanDanWei)).getText().toString());
		assertEquals("010-65001234", ((TextView) jj.findViewById(R.id.tvDianHua1)).getText().toString());
		// The two ZhanShangActivity tabs use the same layout and list id and are told apart only
		// by the tab id.
		final ListView ex = (ListView) tab(show, "ZhanShangActivity_1").findViewById(R.id.listCanZhanShang);
		final ListView vi = (ListView) tab(show, "ZhanShangActivity").findViewById(R.id.listCanZhanShang);
		final ListView pj = (ListView) tab(show, "PingJiaActivity").findViewById(R.id.listPingJia);
		// All three tabs load in the background, so one wait covers them together.
		waitFor(() -> texts(ex, R.id.tvName).equals(Arrays.asList("华光电子有限公司", "恒力机械制造厂"))
				&& texts(vi, R.id.tvName).equals(Arrays.asList("星辰贸易公司")) && texts(pj, R.id.tvContent).equals(Arrays.asList("展品丰富，值得一看。")));
		show.findViewById(R.id.btnTab3).performClick();
		// btnTab3 shows flipper child 2, because the buttons count from 1 and the flipper from 0.
		assertEquals(2, ((android.widget.ViewFlipper) show.findViewById(R.id.layoutBody)).getDisplayedChild());

		// Opening expo 3 by id alone, as a home card does, must start the detail with the same
		// kind of extras a list row passes.
		Common.ShowExpoInfo(show, 3);
		final Intent[] card = new Intent[1];
		waitFor(() -> (card[0] = started()) != null);
		assertEquals(E3, card[0].getStringExtra("ExpoName"));
		assertEquals(" 上海家电行业协会", card[0].getStringExtra("ZhaoZhanDanWei"));
	}

	// ---- J5 check in, follow, favourite, invite, remind, share

	@Test
	public void longPressAndRowButtonFollowFavouriteInviteCommentCheckInAndRemindTheDayBeforeAtTen() throws Exception {
		int me = signIn();
		ExpoListActivity a = open(ExpoListActivity.class, expoList(4));
		final ListView lv = (ListView) a.findViewById(R.id.listZhanHui);
		waitFor(() -> texts(lv, R.id.tvName).size() == 2);
		// Context items 0 to 4 on row 0, which is E1, are tried in turn: follow, favourite,
		// invite, comment and remind, as the following toasts and intents show.
		a.onContextItemSelected(menu(0, 0));
		waitFor(() -> toast("关注成功"));
		a.onContextItemSelected(menu(1, 0));
		waitFor(() -> toast("收藏成功"));
		assertTrue(stored("UserExpo", "UserID", me, "ExpoID", 1) && stored("UserFavExpo", "UserID", me, "ExpoID", 1));
		a.onContextItemSelected(menu(2, 0));
		Intent invite = started();
		assertEquals(inviteFriends.class.getName(), invite.getComponent().getClassName());
		assertEquals("咱们一起去看" + E1 + "--会展通", invite.getStringExtra("sendContent"));
		a.onContextItemSelected(menu(3, 0));
		assertEquals(1, started().getIntExtra("objType", 0));
		// The second row is E3, so its check-in button stores expo 3.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.btnCheck).performClick();
		waitFor(() -> toast("报到成功"));
		assertTrue(stored("UserCheckInExpo", "UserID", me, "ExpoID", 3));

		a.onContextItemSelected(menu(4, 0));
		Dialog d = ShadowDialog.getLatestDialog();
		LocalDate day = LocalDate.now().minusDays(3);
		// The date button shows the date without zero padding and the time shows an unpadded
		// minute, while the stored AlertDate is padded: month 3, day 5 shows as -3-5 but is stored
		// as -03-05 with 10:00:00.
		assertEquals(day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth(), ((TextView) d.findViewById(R.id.btnDate)).getText());
		assertEquals("10:0", ((TextView) d.findViewById(R.id.btnTime)).getText());
		d.findViewById(R.id.dialogBtnOk).performClick();
		waitFor(() -> toast("提醒设置成功"));
		assertTrue(stored("UserAlert", "UserID", me, "FocusType", 1, "FocusID", 1, "AlertDate", day + " 10:00:00"));
	}

	@Test
	public void detailButtonsCheckInFollowShareAndOpenTheSchedule() throws Exception {
		int me = signIn();
		ZhanHuiJianJieActivity jj = open(ZhanHuiJianJieActivity.class, expoDetail());
		// The button label carries the check-in count, which is 0 before this test checks in.
		assertEquals("报到(0)", ((TextView) jj.findViewById(R.id.btnBaoDao)).getText());
		jj.findViewById(R.id.btnBaoDao).performClick();
		waitFor(() -> toast("报到成功"));
		jj.findViewById(R.id.btnXiaoXi).performClick();
		waitFor(() -> toast("关注成功"));
		assertTrue(stored("UserCheckInExpo", "UserID", me, "ExpoID", 1) && stored("UserExpo", "UserID", me, "ExpoID", 1));
		jj.findViewById(R.id.btnFenXiang).performClick();
		// Only the number of share choices is checked, not what each one does.
		assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
		jj.findViewById(R.id.btnRiCheng).performClick();
		Intent rc = started();
		assertEquals(ZhanHuiRiChengActivity.class.getName(), rc.getComponent().getClassName());
		assertEquals(1, rc.getIntExtra("ExpoID", 0));
		jj.findViewById(R.id.btnBaidumap).performClick();
		// The map button passes on the venue name, which MapViewActivity looks up in the map test
		// below.
		assertEquals("国家会议中心", started().getStringExtra("PlaceName"));
	}

	// ---- J6 schedule

	ListView schedule() throws Exception {
		// Opens expo 1's schedule and waits until at least one row has loaded, so callers can tap
		// a row or more straight away.
		Intent i = new Intent().putExtra("ExpoID", 1).putExtra("ExpoName", E1).putExtra("ShareContent", "s");
		final ListView lv = (ListView) open(ZhanHuiRiChengActivity.class, i).findViewById(R.id.listRiCheng);
		waitFor(() -> texts(lv, R.id.tvSubject).size() > 0);
		return lv;
	}

	void tapSetup(ListView lv, int pos) {
		// The row's setup button either opens a reminder dialog or cancels the reminder already
		// set for that row, depending on its current label.
		lv.getAdapter().getView(pos, null, lv).findViewById(R.id.btnSetup).performClick();
	}

	@Test
	public void scheduleSetsAReminderPerActivityAndCancelsThatSameOne() throws Exception {
		int me = signIn();
		// At page size 1 the second activity arrives only after a tap on more, so reminders are
		// also tried on a row that paging added.
		Common.PageSize = 1;
		final ListView lv = schedule();
		more(lv);
		waitFor(() -> texts(lv, R.id.tvSubject).equals(Arrays.asList("开幕式", "蓝牙耳机新品发布会")));
		for (int pos = 0; pos < 2; pos++) {
			tapSetup(lv, pos);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialogBtnOk).performClick();
			final int p = pos;
			// Each row's label switches to the cancel text only once its alert is saved, so
			// waiting on it per row keeps the two saves in order.
			waitFor(() -> texts(lv, R.id.btnSetup).get(p).equals(" 取  消 "));
		}
		assertEquals(2, server.rows("UserAlert").size());
		// The second schedule activity's alert is stored with FocusType 5 and its own id 2 as
		// FocusID, not with the expo's id.
		assertTrue(stored("UserAlert", "UserID", me, "FocusType", 5, "FocusID", 2));
		tapSetup(lv, 1);
		waitFor(() -> toast("已取消提醒"));
		assertEquals(" 设  置 ", texts(lv, R.id.btnSetup).get(1));
		assertEquals(1, server.rows("UserAlert").size());
		// Cancelling row 1 removed only its own alert; the first row's alert, FocusID 1, is still
		// there.
		assertTrue(stored("UserAlert", "FocusID", 1));
	}

	@Test
	public void cancellingAReminderTheServerNoLongerHasFails() throws Exception {
		signIn();
		ListView lv = schedule();
		tapSetup(lv, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogBtnOk).performClick();
		waitFor(() -> toast("提醒设置成功"));
		// The alert is deleted on the server directly, so the row still shows its cancel label and
		// believes it holds one.
		WebService.DelUserAlert(app, (Integer) server.rows("UserAlert").get(0).get("ID"));
		tapSetup(lv, 0);
		waitFor(() -> toast("取消失败"));
		// After the failed cancel the row keeps its cancel label instead of resetting to the setup
		// label.
		assertEquals(" 取  消 ", texts(lv, R.id.btnSetup).get(0));
	}

	// ---- J7 comments

	@Test
	public void commentsPageSearchFavouriteForwardAndShare() throws Exception {
		int me = signIn();
		// A second comment on expo 1, so at page size 1 the comment tab has two pages, with the
		// new comment listed first.
		WebService.AddMsg2Expo(app, me, 1, "开幕式很精彩", 1, "", 4);
		Common.PageSize = 1;
		ZhanHuiShowActivity show = open(ZhanHuiShowActivity.class, new Intent().putExtra("ExpoID", 1).putExtra("ExpoName", E1));
		final PingJiaActivity pj = (PingJiaActivity) tab(show, "PingJiaActivity");
		final ListView lv = (ListView) pj.findViewById(R.id.listPingJia);
		waitFor(() -> texts(lv, R.id.tvContent).size() == 1);
		more(lv);
		waitFor(() -> texts(lv, R.id.tvContent).equals(Arrays.asList("开幕式很精彩", "展品丰富，值得一看。")));
		assertEquals("来自Android", texts(lv, R.id.tvClient).get(1));

		((EditText) pj.findViewById(R.id.edTopSearch)).setText("值得");
		// Searching for 值得 leaves only the seeded comment, which the context items below then act
		// on as row 0.
		pj.findViewById(R.id.btnTopSearch).performClick();
		waitFor(() -> texts(lv, R.id.tvContent).equals(Arrays.asList("展品丰富，值得一看。")));
		pj.onContextItemSelected(menu(0, 0));
		waitFor(() -> toast("收藏成功"));
		// Favouriting a comment stores its id together with the message type Msg2Expo.
		assertTrue(stored("UserFavMsg", "UserID", me, "MsgID", 1, "MsgType", "Msg2Expo"));
		pj.onContextItemSelected(menu(1, 0));
		Intent fw = started();
		assertEquals(SendMessageActivity.class.getName(), fw.getComponent().getClassName());
		assertEquals("展品丰富，值得一看。", fw.getStringExtra("content"));
		pj.onContextItemSelected(menu(4, 0));
		// The comment's share item opens the same three-choice dialog as the detail screen.
		assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());

	}

	// ---- J8 venue map

	/** Places that the platform geocoder finds by name (Robolectric's own shadow answers only the listener form). */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Static and shared between tests, so each test sets it before opening the map.
		 */
		static List<Address> found = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			return found;
		}
	}

	/**
	 * Only the name and coordinates are set, which are the fields the map test reads back.
	 */
	static Address place(String name, double lat, double lon) {
		Address a = new Address(Locale.CHINA);
		a.setFeatureName(name);
		a.setLatitude(lat);
		a.setLongitude(lon);
		return a;
	}

	@Test
	@Config(shadows = Places.class)
	public void mapCentresOnTheVenueOrSaysNothingWasFound() throws Exception {
		// The second result matches the venue name exactly and the first does not, so a centre at
		// 39.5 shows the exact match was chosen over the first result.
		Places.found = Arrays.asList(place("国家会议中心北门", 40.0, 116.0), place("国家会议中心", 39.5, 116.25));
		Intent i = new Intent().putExtra("CityName", "北京").putExtra("PlaceName", "国家会议中心");
		final MapView map = (MapView) open(MapViewActivity.class, i).findViewById(R.id.bmapView);
		waitFor(() -> map.getMapCenter() != null);
		// getLatitudeE6 is degrees times a million, so 39.5 gives 39500000.
		assertEquals(39500000, map.getMapCenter().getLatitudeE6());
		assertEquals(17, map.getZoomLevel());
		assertEquals(1, map.getOverlays().size());

		// With an empty result list the screen shows the not-found toast instead of moving the
		// map.
		Places.found = new ArrayList<Address>();
		open(MapViewActivity.class, i);
		waitFor(() -> toast("抱歉，未找到结果"));
	}
}
