/*
 * Robolectric tests of the exhibitor screens against AppTest's server: the exhibitors and visitors
 * of an expo, the lists of followed, reviewed, searched and nearby exhibitors, an exhibitor's
 * tabbed detail, and copying company contacts into the phone book. The tests reuse ExpoTest's
 * helpers for paging, tabs, row texts and toasts, and AppTest's helpers for opening activities and
 * checking server rows. Phonebook stands in for the contacts provider and records the display
 * names that are inserted. Common.PageSize is static and shared between tests, so it is reset
 * after each one, and the paging tests drive the list's scroll listener by hand to check that
 * quick scroll stops and searches do not load a page twice.
 */
package com.ralvebex.pointshow;

import static com.ralvebex.pointshow.ExpoTest.more;
import static com.ralvebex.pointshow.ExpoTest.tab;
import static com.ralvebex.pointshow.ExpoTest.texts;
import static com.ralvebex.pointshow.ExpoTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvebex.pointshow.activity.CompanyContactsActivity;
import com.ralvebex.pointshow.activity.ExhibitorActivity;
import com.ralvebex.pointshow.activity.ExhibitorListActivity;
import com.ralvebex.pointshow.activity.MyZoneActivity;
import com.ralvebex.pointshow.activity.SendMessageActivity;
import com.ralvebex.pointshow.activity.ZhanShangActivity;
import com.ralvebex.pointshow.activity.ZhanShangShowActivity;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ExhibitorTest extends AppTest {
	static final String HG = "华光电子有限公司", HL = "恒力机械制造厂", XY = "新源包装设备公司";

	@After
	public void pageSize() {
		// Tests set PageSize to 1 to force paging; putting the shared static back to 10 keeps
		// later tests unaffected.
		Common.PageSize = 10;
	}

	Intent startedLater() throws Exception {
		// The one-element array lets the lambda keep the intent it found, since a lambda cannot
		// assign a local variable.
		final Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = started()) != null);
		return i[0];
	}

	ListView expoPartners(int showType) throws Exception {
		// Opens the partners of expo 1; ShowType 1 lists exhibitors and 2 lists visitors, and the
		// first page loads in the background.
		ZhanShangActivity zs = open(ZhanShangActivity.class, new Intent().putExtra("ShowType", showType).putExtra("ExpoID", 1));
		final ListView lv = (ListView) zs.findViewById(R.id.listCanZhanShang);
		waitFor(() -> texts(lv, R.id.tvName).size() > 0);
		return lv;
	}

	/** The phone's contacts provider, keeping the names that are added. */
	public static class Phonebook extends ContentProvider {
		/**
		 * Names in the order they were inserted, duplicates included, so the tests can check both
		 * which contacts were added and how often.
		 */
		List<String> names = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues v) {
			// Only structured-name rows carry the display name; rows of other MIME types are
			// ignored.
			if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(v.getAsString(ContactsContract.Data.MIMETYPE)))
				names.add(v.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
			// Returns a row URI with id 1 so the caller gets a result back; the id itself is never
			// read.
			return ContentUris.withAppendedId(uri, 1);
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	// ---- J1 the exhibitors and visitors of one expo

	@Test
	public void expoExhibitorsPageSearchFollowFavouriteCommentAndOpen() throws Exception {
		int me = signIn();
		// One row per page, so the second exhibitor arrives only after more() loads page 2.
		Common.PageSize = 1;
		final ListView lv = expoPartners(1);
		more(lv);
		waitFor(() -> texts(lv, R.id.tvName).equals(Arrays.asList(HG, HL)));
		assertEquals(Arrays.asList("A101", "B205"), texts(lv, R.id.tvZhanWeiHao));
		// Position 2 is the footer row that follows the two loaded rows.
		lv.performItemClick(null, 2, 2); // the footer row opens nothing

		ZhanShangActivity zs = (ZhanShangActivity) lv.getContext();
		((EditText) zs.findViewById(R.id.edTopSearch)).setText("恒力");
		zs.findViewById(R.id.btnTopSearch).performClick();
		waitFor(() -> texts(lv, R.id.tvName).equals(Arrays.asList(HL)));
		// Context items 0, 1 and 3 follow, favourite and message the company in the row; the first
		// two are checked on the server.
		zs.onContextItemSelected(menu(0, 0));
		waitFor(() -> toast("关注成功"));
		zs.onContextItemSelected(menu(1, 0));
		waitFor(() -> toast("收藏成功"));
		assertTrue(stored("UserCompany", "UserID", me, "CompanyID", 3) && stored("UserFavCompany", "UserID", me, "CompanyID", 3));
		zs.onContextItemSelected(menu(3, 0));
		Intent msg = started();
		assertEquals(SendMessageActivity.class.getName(), msg.getComponent().getClassName());
		// objType 2 addresses a company, here company 3.
		assertEquals(2, msg.getIntExtra("objType", 0));
		assertEquals(3, msg.getIntExtra("objId", 0));

		lv.performItemClick(null, 0, 0);
		Intent show = startedLater();
		assertEquals(ZhanShangShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(3, show.getIntExtra("ZhanShangID", 0));
		assertEquals("挖掘机 装载机", show.getStringExtra("SaleWords"));
		// The detail screen gets the company id, its sale words and role 1 from the row.
		assertEquals(1, show.getIntExtra("PartnerRoleID", 0));
	}

	@Test
	public void aVisitorOfAnExpoOpensWithoutProductsTab() throws Exception {
		signIn();
		ListView lv = expoPartners(2);
		assertEquals(Arrays.asList("星辰贸易公司"), texts(lv, R.id.tvName));
		// A visitor row hides the part of the row that exhibitor rows show.
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.linearLayout4).getVisibility());
		lv.performItemClick(null, 0, 0);
		ZhanShangShowActivity show = open(ZhanShangShowActivity.class, startedLater());
		assertEquals(View.GONE, show.findViewById(R.id.btnTab2).getVisibility());
	}

	// ---- J2 my, reviewed, followed, ordered-from and nearby exhibitors

	@Test
	public void exhibitorListsShowEachKindAndPageWithMore() throws Exception {
		int me = signIn();
		ExhibitorActivity hub = open(ExhibitorActivity.class, new Intent().putExtra("PartnerRoleID", 1));
		((ListView) hub.findViewById(R.id.list_myexpo)).performItemClick(null, 2, 2);
		Intent followed = started();
		assertEquals(2, followed.getIntExtra("ShowType", -1));
		((EditText) hub.findViewById(R.id.edTopSearch)).setText("包装");
		hub.findViewById(R.id.layout_search).performClick();
		Intent search = started();
		assertEquals(5, search.getIntExtra("ShowType", -1));

		// Follows company 3 and adds a review, so the followed and reviewed lists have rows.
		WebService.AddUserCompany(app, me, 3);
		WebService.AddMsg2Company(app, me, 2, "服务好", 1, "", 5);
		Common.curLatLon = "39.99|116.39";
		// Each case gives an intent, the expected title and the expected names; a company appears
		// once per expo it joins, so a name can repeat.
		Object[][] cases = { { followed, "关注的参展商", HL + "," + HL }, { search, "查找参展商", XY + "," + XY },
				{ new Intent().putExtra("PartnerRoleID", 1).putExtra("ShowType", 1), "点评的参展商", "远航家电股份公司" },
				{ new Intent().putExtra("PartnerRoleID", 1).putExtra("ShowType", 4), "附近的参展商", HG + "," + HL + "," + HL + ",远航家电股份公司," + XY + "," + XY } };
		for (Object[] c : cases) {
			ExhibitorListActivity a = open(ExhibitorListActivity.class, (Intent) c[0]);
			final ListView lv = (ListView) a.findViewById(R.id.listCanZhanShang);
			// No footer means the last page has loaded.
			waitFor(() -> lv.getFooterViewsCount() == 0);
			assertEquals(c[1], ((TextView) a.findViewById(R.id.tvTitle)).getText());
			assertEquals(c[2], String.join(",", texts(lv, R.id.tvName)));
		}

		Common.PageSize = 1;
		ExhibitorListActivity a = open(ExhibitorListActivity.class, followed);
		final ListView lv = (ListView) a.findViewById(R.id.listCanZhanShang);
		waitFor(() -> texts(lv, R.id.tvName).size() == 1);
		more(lv);
		// With one row per page, the two rows of the same followed company show two different
		// expos.
		waitFor(() -> texts(lv, R.id.tvExpo).equals(Arrays.asList("北京国际消费电子博览会", "北京国际工程机械展览会")));
		lv.performItemClick(null, 2, 2); // the footer row opens nothing
		a.findViewById(R.id.btnRight).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edKeyword)).setText("华光");
		d.findViewById(R.id.dialogBtnOk).performClick();
		waitFor(() -> texts(lv, R.id.tvName).equals(Arrays.asList(HG)));
		lv.performItemClick(null, 0, 0);
		Intent show = startedLater();
		assertEquals(1, show.getIntExtra("PartnerRoleID", 0));
		assertEquals("芯片 显示屏", show.getStringExtra("BuyWords"));
	}

	// ---- J3 an exhibitor's detail

	@Test
	public void exhibitorDetailShowsItsTabsAndItsButtonsAct() throws Exception {
		int me = signIn();
		WebService.AddMsg2Company(app, me, 1, "样品不错", 1, "", 4);
		ListView lv = expoPartners(1);
		lv.performItemClick(null, 0, 0);
		ZhanShangShowActivity show = open(ZhanShangShowActivity.class, startedLater());
		// tab() returns the activity embedded under a tab; the intro tab's views live in its
		// window.
		View jj = tab(show, "ZhanShangJianJieActivity").getWindow().getDecorView();
		assertEquals("5000", ((TextView) jj.findViewById(R.id.tvZhuCeZiJin)).getText().toString());
		assertEquals("新品耳机展期九折", ((TextView) jj.findViewById(R.id.tvPromotion)).getText().toString());
		assertEquals("芯片 显示屏", ((TextView) tab(show, "ZhanShangChanPinActivity").findViewById(R.id.tvProduct1)).getText().toString());
		final ListView pj = (ListView) tab(show, "PingJiaActivity").findViewById(R.id.listPingJia);
		final ListView cc = (ListView) tab(show, "CompanyContactsActivity").findViewById(R.id.listContacts);
		// The review and contacts tabs load in the background, so both are waited for together.
		waitFor(() -> texts(pj, R.id.tvContent).equals(Arrays.asList("样品不错")) && texts(cc, R.id.tvContactsName).equals(Arrays.asList("王明", "刘洋")));

		// The intro tab's buttons start a phone call, store a favourite, forward a text that
		// begins with the company name in brackets, and open a three-item share dialog.
		jj.findViewById(R.id.btnDianHua1).performClick();
		assertEquals("tel:010-61234567", started().getDataString());
		jj.findViewById(R.id.btnShouCang).performClick();
		waitFor(() -> toast("收藏成功"));
		assertTrue(stored("UserFavCompany", "UserID", me, "CompanyID", 1));
		jj.findViewById(R.id.btnZhuanBo).performClick();
		assertTrue(started().getStringExtra("content").startsWith("【" + HG + "】"));
		jj.findViewById(R.id.btnFenXiang).performClick();
		assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
		// The title bar's right button messages company 1.
		show.findViewById(R.id.btnRight).performClick();
		Intent msg = started();
		assertEquals(2, msg.getIntExtra("objType", 0));
		assertEquals(1, msg.getIntExtra("objId", 0));
	}

	// ---- J4 contacts into the phone book

	ListView contacts() throws Exception {
		// Opens the contacts of company 1 and waits until both of its contacts are listed.
		CompanyContactsActivity a = open(CompanyContactsActivity.class, new Intent().putExtra("ZhanShangID", 1));
		final ListView lv = (ListView) a.findViewById(R.id.listContacts);
		waitFor(() -> texts(lv, R.id.tvContactsName).equals(Arrays.asList("王明", "刘洋")));
		return lv;
	}

	void addToPhone(ListView lv, String result) throws Exception {
		// The add button sits outside the list, so it is found from the root view.
		lv.getRootView().findViewById(R.id.btnAddToContacts).performClick();
		waitFor(() -> toast(result));
	}

	@Test
	public void tickedOrAllContactsGoIntoThePhoneBookAndACardActs() throws Exception {
		signIn();
		// Registers Phonebook under the contacts authority, so inserts made through the resolver
		// reach it.
		Phonebook book = Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
		ListView lv = contacts();
		// Only the first contact shows the tvHuiyou marker.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvHuiyou).getVisibility());
		assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.tvHuiyou).getVisibility());
		// Ticking only row 1 adds just that contact.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.checkbox).performClick();
		addToPhone(lv, "已添加到通讯录");
		assertEquals(Arrays.asList("刘洋"), book.names);
		TextView all = (TextView) lv.getRootView().findViewById(R.id.btnChooseAll);
		// Select-all ticks every row and changes the button's label; adding then appends both
		// names.
		all.performClick();
		assertEquals("全不选", all.getText());
		addToPhone(lv, "已添加到通讯录");
		assertEquals(Arrays.asList("刘洋", "王明", "刘洋"), book.names);
		// A second click clears every tick, so adding only prompts for a choice and inserts
		// nothing.
		all.performClick();
		addToPhone(lv, "请选择要添加的联系人");

		// Clicking a row opens a card dialog whose entries start call, SMS and email intents for
		// that contact, and whose name opens the contact's zone.
		lv.performItemClick(null, 0, 0);
		Dialog card = ShadowDialog.getLatestDialog();
		assertEquals("王明", ((TextView) card.findViewById(R.id.tvName)).getText().toString());
		card.findViewById(R.id.layout_callmobile).performClick();
		assertEquals("tel:13800000001", started().getDataString());
		card.findViewById(R.id.layout_sendsms).performClick();
		assertEquals("smsto:13800000001", started().getDataString());
		card.findViewById(R.id.layout_sendemail).performClick();
		assertEquals("mailto:wangming@huaguang.example", started().getDataString());
		card.findViewById(R.id.tvName).performClick();
		assertEquals(MyZoneActivity.class.getName(), startedLater().getComponent().getClassName());
	}

	/** Stops scrolling twice at the footer without waiting for the first load: the texts of the second and third rows, in either order. */
	Set<String> twoQuickScrollStops(final ListView lv, final int id) throws Exception {
		waitFor(() -> texts(lv, id).size() == 1);
		// Calls the list's scroll listener directly instead of scrolling.
		AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		// First visible 0, two visible, two total: the last item, the footer, is in view.
		scroll.onScroll(lv, 0, 2, 2); // the row and the footer in view
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second idle stop arrives before the first page has come back.
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Thread.sleep(1000); // both pages come back before the first is handled
		waitFor(() -> texts(lv, id).size() == 3);
		// Rows 2 and 3 go into a sorted set, so their order does not matter; a page loaded twice
		// would give equal texts and a set of one.
		return new TreeSet<String>(texts(lv, id).subList(1, 3));
	}

	@Test
	public void twoQuickScrollStopsLoadTheNextTwoPagesOnceEach() throws Exception {
		signIn();
		// Adds a third exhibitor to expo 1 and a third contact to company 1, so each list has
		// three one-row pages.
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("ExpoID", 1);
		row.put("CompanyID", 4);
		row.put("PartnerRoleID", 1);
		row.put("Status", 1);
		server.insert("ExpoPartners", row);
		row = new HashMap<String, Object>();
		row.put("CompanyID", 1);
		row.put("ContactName", "张伟");
		server.insert("CompanyContacts", row);
		Common.curLatLon = "39.99|116.39";
		Common.PageSize = 1;
		Common.WebAccessTimeSpan = 0; // the first load outlasts the wait of the second
		try {
			ZhanShangActivity zs = open(ZhanShangActivity.class, new Intent().putExtra("ShowType", 1).putExtra("ExpoID", 1));
			assertEquals("[" + HL + ", " + XY + "]", twoQuickScrollStops((ListView) zs.findViewById(R.id.listCanZhanShang), R.id.tvName).toString());
			ExhibitorListActivity el = open(ExhibitorListActivity.class, new Intent().putExtra("PartnerRoleID", 1).putExtra("ShowType", 4));
			// A nearby exhibitor with no booth shows the placeholder text in the booth column.
			assertEquals("[B205, 不详]", twoQuickScrollStops((ListView) el.findViewById(R.id.listCanZhanShang), R.id.tvZhanWeiHao).toString());
			ListView cc = (ListView) open(CompanyContactsActivity.class, new Intent().putExtra("ZhanShangID", 1)).findViewById(R.id.listContacts);
			assertEquals("[刘洋, 张伟]", twoQuickScrollStops(cc, R.id.tvContactsName).toString());
			// Position 3 is the footer after the three rows.
			cc.performItemClick(null, 3, 3); // the footer row opens nothing

			Common.WebAccessTimeSpan = 50;
			CompanyContactsActivity search = open(CompanyContactsActivity.class, new Intent().putExtra("ZhanShangID", 1));
			final ListView found = (ListView) search.findViewById(R.id.listContacts);
			waitFor(() -> texts(found, R.id.tvContactsName).size() == 1);
			AbsListView.OnScrollListener scroll = shadowOf(found).getOnScrollListener();
			scroll.onScroll(found, 0, 2, 2);
			scroll.onScrollStateChanged(found, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			((EditText) search.findViewById(R.id.edTopSearch)).setText("张伟"); // searched while page 2 loads
			search.findViewById(R.id.btnTopSearch).performClick();
			waitFor(() -> texts(found, R.id.tvContactsName).contains("张伟"));
			// The exact check shows that only the search result remains.
			assertEquals(Arrays.asList("张伟"), texts(found, R.id.tvContactsName));
		} finally {
			// Restores the shared delay even when an assertion fails.
			Common.WebAccessTimeSpan = 50;
		}
	}

	@Test
	public void aTickStaysWithItsContactWhenTheRowIsRecycled() throws Exception {
		signIn();
		Phonebook book = Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
		ListView lv = contacts();
		View row = lv.getAdapter().getView(0, null, lv);
		// Ticks row 0 and then reuses its view for row 1, as the list does when a row scrolls
		// away.
		row.findViewById(R.id.checkbox).performClick();
		lv.getAdapter().getView(1, row, lv);
		addToPhone(lv, "已添加到通讯录");
		// Only the first contact is added, so the tick is tied to the contact and not to the
		// reused view.
		assertEquals(Arrays.asList("王明"), book.names);
	}
}
