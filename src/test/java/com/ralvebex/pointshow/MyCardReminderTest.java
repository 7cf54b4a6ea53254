/*
 * Exercises the business-card screens, the reminder list and the check-in list under Robolectric
 * against the test server. Helpers read a row's text through the adapter with list headers
 * skipped, wait for a given toast, and fill the card editor's rows in order. Tests create data
 * either through the editor or directly with WebService calls, then check both the screen and the
 * server's tables. The paging test changes the static Common.PageSize and Common.WebAccessTimeSpan
 * and restores them in a finally block, so later tests see the usual values.
 */
package com.ralvebex.pointshow;

import static com.ralvebex.pointshow.MyZoneTest.open;
import static com.ralvebex.pointshow.MyZoneTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvebex.pointshow.activity.EditMyCardActivity;
import com.ralvebex.pointshow.activity.MyCardActivity;
import com.ralvebex.pointshow.activity.TiXingActivity;
import com.ralvebex.pointshow.activity.WodeBaodao;
import com.ralvebex.pointshow.activity.ZhanHuiShowActivity;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.Util;
import com.ralvebex.pointshow.view.EditListView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My business card, my reminders and my check-ins. */
public class MyCardReminderTest extends AppTest {

	/** The text of a data row (after any header) in the view with this id. */
	static String row(ListView list, int pos, int id) {
		// Adapter positions count header views, so the data position is shifted past them; with
		// one header, data row 0 is adapter position 1. The row view is built fresh from the
		// adapter, so it need not be on screen.
		pos += list.getHeaderViewsCount();
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	static void waitForToast(final String text) throws Exception {
		// Only the latest toast is compared, so a toast with the same text shown earlier would
		// satisfy the wait at once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void fillCard(EditMyCardActivity e, String... values) {
		EditListView rows = (EditListView) e.findViewById(R.id.editlist);
		// Value i goes to the etEdit field of the list's i-th child row. Fewer values leave the
		// later rows as they were.
		for (int i = 0; i < values.length; i++)
			((EditText) rows.getChildAt(i).findViewById(R.id.etEdit)).setText(values[i]);
	}

	@Test
	public void cardIsMadeInTheEditorAndShownFromItsQrPayloadWithThePicture() throws Exception {
		final int me = signIn();
		// With no card yet, MyCardActivity finishes with a toast and starts the editor, and that
		// started intent is opened as the editor.
		final MyCardActivity none = open(MyCardActivity.class, new Intent().putExtra("Title", "我的名片").putExtra("Type", "3"));
		waitFor(() -> none.isFinishing());
		assertEquals("没有您的名片信息,请手动生成", ShadowToast.getTextOfLatestToast());
		final EditMyCardActivity e = open(EditMyCardActivity.class, shadowOf(none).getNextStartedActivity());
		// The fifth value is the fax and the last two are the two addresses, matching the card
		// rows checked below.
		fillCard(e, "张三", "13900000000", "010-1111", "zs@yuanda.example", "010-2222", "远大公司", "北京路1号", "上海路2号");
		e.findViewById(R.id.btn_createcard).performClick();
		waitFor(() -> e.isFinishing());
		// Users rows sit at id minus one, so index me - 1 is this user's row.
		Map<String, Object> u = server.rows("Users").get(me - 1);
		assertEquals("010-2222", u.get("FaxNo"));
		// The two addresses are stored as one field joined with |.
		assertEquals("北京路1号|上海路2号", u.get("Address"));

		Intent again = shadowOf(e).getNextStartedActivity();
		assertEquals("3", again.getStringExtra("Type"));
		final MyCardActivity card = open(MyCardActivity.class, again);
		waitFor(() -> card.findViewById(R.id.layout_mycard).getVisibility() == View.VISIBLE);
		assertEquals("我的名片", text(card, R.id.tvTitle));
		ListView list = (ListView) card.findViewById(R.id.list1);
		// One header row plus eight card fields.
		assertEquals(1 + 8, list.getCount());
		assertEquals("姓名: 张三", row(list, 0, R.id.item_title));
		assertEquals("传真: 010-2222", row(list, 4, R.id.item_title));
		assertEquals("地址1: 北京路1号", row(list, 6, R.id.item_title));
		assertEquals("地址2: 上海路2号", row(list, 7, R.id.item_title));
		assertNotNull(((ImageView) card.findViewById(R.id.img_mycard)).getDrawable());
		// The QR payload stored on the server is JSON containing the contact name.
		assertTrue(server.rows("QRCode").get(0).get("QRCode").toString().contains("\"ContactName\":\"张三\""));

		// btnRight opens the editor again, passing the fax and the joined address as extras.
		card.findViewById(R.id.btnRight).performClick();
		Intent edit = shadowOf(card).getNextStartedActivity();
		assertEquals(EditMyCardActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("010-2222", edit.getStringExtra("Fax"));
		assertEquals("北京路1号|上海路2号", edit.getStringExtra("Addr"));
	}

	@Test
	public void cardEditorRefusesABadEmailAndAMissingName() throws Exception {
		final int me = signIn();
		EditMyCardActivity e = open(EditMyCardActivity.class, new Intent());
		// The name is present, so the refusal comes from the email "zs@" alone.
		fillCard(e, "张三", "13900000000", "", "zs@");
		e.findViewById(R.id.btn_createcard).performClick();
		assertEquals("请输入正确的EMAIL格式", ShadowToast.getTextOfLatestToast());
		// With the name empty and the email blank, the refusal comes from the name alone.
		fillCard(e, "", "13900000000", "", "");
		e.findViewById(R.id.btn_createcard).performClick();
		assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		// Neither refusal reached the server: ContactName is still empty.
		assertEquals("", server.rows("Users").get(me - 1).get("ContactName"));

		server.stop(); // the save gets no record back: the editor stays and says so
		// Only two values are given; the later rows keep the empty texts set above.
		fillCard(e, "张三", "13900000000");
		e.findViewById(R.id.btn_createcard).performClick();
		waitForToast("名片生成失败");
		assertFalse(e.isFinishing());
	}

	/**
	 * Adds one reminder for this user through WebService, opens TiXingActivity with ShowType 1,
	 * and waits until the loading footer is gone. The shown time drops the seconds of the stored
	 * AlertDate.
	 */
	private TiXingActivity reminders(int me) throws Exception {
		HashMap<String, Object> alert = new HashMap<String, Object>();
		alert.put("UserID", me);
		alert.put("FocusType", 5);
		alert.put("FocusID", 1);
		alert.put("Content", "开幕式");
		alert.put("AlertDate", "2030-05-01 09:00:00");
		WebService.AddUserAlert(app, alert);
		Bundle b = new Bundle();
		b.putInt("UserID", me);
		b.putInt("ShowType", 1);
		final TiXingActivity t = open(TiXingActivity.class, new Intent().putExtras(b));
		final ListView list = (ListView) t.findViewById(R.id.listXiaoXi);
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals("我的提醒", text(t, R.id.tvTitle));
		assertEquals("开幕式", row(list, 0, R.id.tvContent));
		assertEquals("2030-05-01 09:00", row(list, 0, R.id.tvAlertTime));
		return t;
	}

	@Test
	public void reminderIsChangedOnTheServerAndItsAlarmSet() throws Exception {
		TiXingActivity t = reminders(signIn());
		ListView list = (ListView) t.findViewById(R.id.listXiaoXi);
		// Clicking the row opens the edit dialog for that reminder.
		list.performItemClick(null, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edContent)).setText("开幕式，提前入场");
		d.findViewById(R.id.dialogBtnOk).performClick();
		waitForToast("提醒设置成功");
		assertEquals("开幕式，提前入场", server.rows("UserAlert").get(0).get("Content"));
		assertEquals("开幕式，提前入场", row(list, 0, R.id.tvContent));

		// The alarm must fire at the reminder's local time, built from a cleared Calendar so
		// seconds and milliseconds are zero.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.clear();
		at.set(2030, Calendar.MAY, 1, 9, 0);
		assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
		// The pending intent carries the alarm action, the server's reminder ID and the new
		// content.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("com.pointat.main.alarm", fired.getAction());
		assertEquals(server.rows("UserAlert").get(0).get("ID"), fired.getIntExtra("id", 0));
		assertEquals("开幕式，提前入场", fired.getStringExtra("content"));
	}

	@Test
	public void cancellingAReminderDeletesItOnTheServer() throws Exception {
		TiXingActivity t = reminders(signIn());
		String ws = WebService.wsUrl;
		WebService.wsUrl = server.url() + "/nowhere"; // the delete call comes back with nothing
		// The first cancel goes to the bad URL and fails. The same item is chosen again after the
		// URL is restored, and only that call deletes the reminder and empties the list.
		t.onContextItemSelected(menu(1, 0));
		waitForToast("取消失败");
		WebService.wsUrl = ws;
		t.onContextItemSelected(menu(1, 0));
		waitForToast("已取消提醒");
		assertTrue(server.rows("UserAlert").isEmpty());
		assertEquals(0, ((ListView) t.findViewById(R.id.listXiaoXi)).getCount());
	}

	@Test
	public void twoQuickMoreTapsInTheRemindersLoadTheNextTwoPagesOnceEach() throws Exception {
		int me = signIn();
		for (int i = 1; i <= 4; i++) {
			HashMap<String, Object> alert = new HashMap<String, Object>();
			alert.put("UserID", me);
			alert.put("FocusType", 5);
			alert.put("FocusID", i);
			alert.put("Content", "提醒" + i);
			alert.put("AlertDate", "2030-05-01 09:00:00");
			WebService.AddUserAlert(app, alert);
		}
		// With a page size of 1, each load brings one reminder, so two taps must bring reminders 2
		// and 3. The finally block restores 10 and 50.
		Common.PageSize = 1;
		Common.WebAccessTimeSpan = 0; // the first load outlasts the wait of the second
		try {
			Bundle b = new Bundle();
			b.putInt("UserID", me);
			b.putInt("ShowType", 1);
			final TiXingActivity t = open(TiXingActivity.class, new Intent().putExtras(b));
			final ListView list = (ListView) t.findViewById(R.id.listXiaoXi);
			// One data row besides the footer means the first page has loaded.
			waitFor(() -> list.getCount() - list.getFooterViewsCount() == 1);
			list.performItemClick(null, 1, 0); // the footer row opens nothing
			PostsMessagesTest.twoQuickMores(t, R.id.listXiaoXi);
			// The set lets the two pages arrive in either order, while two rows equal to {2, 3}
			// mean each page came exactly once.
			assertEquals("[提醒2, 提醒3]", new TreeSet<String>(Arrays.asList(row(list, 1, R.id.tvContent), row(list, 2, R.id.tvContent))).toString());
		} finally {
			Common.PageSize = 10;
			Common.WebAccessTimeSpan = 50;
		}
	}

	@Test
	public void checkInsAreListedSearchedAndOpenTheirExpo() throws Exception {
		int me = signIn();
		// Checks in to expos 1 and 3 with an empty location.
		WebService.UserCheckInExpo(app, me, 1, "");
		WebService.UserCheckInExpo(app, me, 3, "");
		Bundle b = new Bundle();
		b.putSerializable("UserInfo", Util.getLoginUser(app));
		final WodeBaodao w = open(WodeBaodao.class, new Intent().putExtras(b));
		final ListView list = (ListView) w.findViewById(R.id.listFocus);
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(2, list.getCount());
		assertEquals("北京国际消费电子博览会", row(list, 0, R.id.tvTitle));
		assertEquals("上海国际家电博览会", row(list, 1, R.id.tvTitle));

		((EditText) w.findViewById(R.id.edTopSearch)).setText("家电");
		w.findViewById(R.id.btnTopSearch).performClick();
		// The search selects the matching row instead of filtering, so the list still has two rows
		// and row 1 is selected.
		assertEquals(1, list.getSelectedItemPosition());

		// Clicking the second row opens its expo with ExpoID 3; the start is waited for because it
		// does not happen at once.
		list.performItemClick(null, 1, 1);
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		Intent expo = shadowOf(w).getNextStartedActivity();
		assertEquals(ZhanHuiShowActivity.class.getName(), expo.getComponent().getClassName());
		assertEquals(3, expo.getIntExtra("ExpoID", 0));
	}
}
