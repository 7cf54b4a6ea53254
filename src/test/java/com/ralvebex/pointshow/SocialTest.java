/*
 * Robolectric tests cover the people screens: searching for users, friend and fan lists, follows,
 * favourites and inviting phone contacts. Each test signs in, adds relations through WebService,
 * opens a screen and waits for its list to fill. It then clicks rows, row buttons, context items
 * or the confirm button of the latest dialog. The static helpers read rows through the adapter and
 * take the intents a screen starts, and results are checked both on screen and in the server's
 * tables. The paging test lowers the shared static Common.PageSize and Common.WebAccessTimeSpan
 * and restores them in finally. The invite test serves contacts from the Contacts provider below.
 */
package com.ralvebex.pointshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvebex.pointshow.activity.ExpoFriendsActivity;
import com.ralvebex.pointshow.activity.ExpoFriendsListActivity;
import com.ralvebex.pointshow.activity.FavoriteActivity;
import com.ralvebex.pointshow.activity.FriendFansActivity;
import com.ralvebex.pointshow.activity.LiaotianActivity;
import com.ralvebex.pointshow.activity.MyZoneActivity;
import com.ralvebex.pointshow.activity.UserFocusActivity;
import com.ralvebex.pointshow.activity.WodeBaodao;
import com.ralvebex.pointshow.activity.ZhanHuiShowActivity;
import com.ralvebex.pointshow.activity.ZhanShangShowActivity;
import com.ralvebex.pointshow.activity.inviteFriends;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding people, friends and fans, follows, favourites and inviting contacts. */
public class SocialTest extends AppTest {

	/** A screen opened on a user's own page, as MyZone opens it. */
	<T extends Activity> T mine(Class<T> c, String key, int value) {
		// The signed-in user goes in as UserInfo, and key carries the screen's mode. Tests pass a
		// dummy x where no mode is needed.
		return open(c, new Intent().putExtra("UserInfo", Util.getLoginUser(app)).putExtra(key, value));
	}

	/**
	 * Counts data rows only, subtracting footer views such as 更多 from the adapter count.
	 */
	static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	/**
	 * Builds a fresh view for pos from the adapter rather than using a laid-out child, so any row
	 * can be read.
	 */
	static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	/**
	 * Reads one TextView from every data row, in list order.
	 */
	static List<String> texts(ListView lv, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < rows(lv); i++)
			l.add(((TextView) row(lv, i).findViewById(id)).getText().toString());
		return l;
	}

	/**
	 * Polls until the activity starts something and returns that intent. The intent is consumed,
	 * so a second start needs a second call.
	 */
	static Intent started(final Activity a) throws Exception {
		final Intent[] i = new Intent[1];
		// The one-element array lets the lambda keep the intent it found, since a lambda cannot
		// assign to a local variable.
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	static String screen(Intent i) {
		return i.getComponent().getClassName();
	}

	/**
	 * Clicks OK on the newest dialog, so it must come after the action that opened that dialog.
	 */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogBtnOk).performClick();
	}

	/**
	 * Returns the user ID inside the UserInfo map that a profile screen is opened with.
	 */
	static Object user(Intent i) {
		return ((Map<?, ?>) i.getSerializableExtra("UserInfo")).get("UserID");
	}

	@Test
	public void findPeopleByNameThenChatSeeProfileAndAddFriend() throws Exception {
		int me = signIn();
		ExpoFriendsActivity nav = open(ExpoFriendsActivity.class, new Intent());
		((EditText) nav.findViewById(R.id.edTopSearch)).setText("王明");
		// The search row starts the results list with the typed name.
		nav.findViewById(R.id.layout_search).performClick();
		ExpoFriendsListActivity list = open(ExpoFriendsListActivity.class, started(nav));
		final ListView lv = (ListView) list.findViewById(R.id.listFriends);
		waitFor(() -> rows(lv) == 1);
		assertEquals(Arrays.asList("华光王明"), texts(lv, R.id.tvName));
		assertEquals("华光电子销售经理", ((TextView) row(lv, 0).findViewById(R.id.tvAbout)).getText().toString());

		// A plain tap on a result opens chat with that user, ID 1.
		lv.performItemClick(row(lv, 0), 0, 0);
		Intent chat = started(list);
		assertEquals(LiaotianActivity.class.getName(), screen(chat));
		assertEquals(1, chat.getIntExtra("objId", 0));

		list.onContextItemSelected(menu(0, 0)); // 查看资料
		Intent zone = started(list);
		assertEquals(MyZoneActivity.class.getName(), screen(zone));
		assertEquals(1, zone.getIntExtra("IsSubPage", 0));

		list.onContextItemSelected(menu(2, 0)); // 加为好友, in the group 客户
		((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.sprGroup)).setSelection(1);
		confirm();
		waitFor(() -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()));
		// Group index 1 is stored as FriendGroupID 2. With no alias typed, the user's shown name
		// becomes the alias.
		Map<String, Object> friend = server.rows("UserFriend").get(0);
		assertEquals(Arrays.asList(me, 1, 2, "华光王明"),
				Arrays.asList(friend.get("UserID"), friend.get("FriendID"), friend.get("FriendGroupID"), friend.get("Alias")));
	}

	@Test
	public void peopleListsShowFriendsFollowsSameIndustryNearbyAndDialogSearch() throws Exception {
		int me = signIn();
		// One friend, one followed user and industry 21 give the first three lists one row each.
		WebService.AddUserFriend(app, me, 1, 1, "");
		WebService.AddUserFans(app, me, 2);
		HashMap<String, Object> industry = new HashMap<String, Object>();
		industry.put("IndustryID", 21);
		WebService.UpdateUserInfo(app, industry);
		// A fixed location in latitude|longitude form, used by the nearby list and its distance
		// text.
		Common.curLatLon = "39.9800|116.3100";
		ExpoFriendsActivity nav = open(ExpoFriendsActivity.class, new Intent());
		ListView menu = (ListView) nav.findViewById(R.id.list_myexpo);
		List<List<String>> want = Arrays.asList(Arrays.asList("华光王明"), Arrays.asList("远航李娜"), Arrays.asList("恒力赵强"),
				Arrays.asList("华光王明", "远航李娜"));
		ExpoFriendsListActivity list = null;
		// Menu rows 1 to 4 open friends, follows, same industry and nearby, and each result is
		// matched against want in that order.
		for (int type = 1; type <= 4; type++) {
			menu.performItemClick(null, type, 0);
			list = open(ExpoFriendsListActivity.class, started(nav));
			final ListView lv = (ListView) list.findViewById(R.id.listFriends);
			waitFor(() -> rows(lv) > 0);
			assertEquals(want.get(type - 1), texts(lv, R.id.tvName));
		}
		// The last list opened is the nearby one, whose first row shows its distance from
		// curLatLon.
		assertEquals("约610米", ((TextView) row((ListView) list.findViewById(R.id.listFriends), 0).findViewById(R.id.tvDistance)).getText().toString());

		list.findViewById(R.id.btnRight).performClick(); // 高级搜索
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edKeyword)).setText("赵强");
		confirm();
		final ListView lv = (ListView) list.findViewById(R.id.listFriends);
		waitFor(() -> texts(lv, R.id.tvName).equals(Arrays.asList("恒力赵强")));
		// Searching through the dialog also retitles the list.
		assertEquals("查找会友", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void friendsTalkSearchByShownNameAndDelete() throws Exception {
		int me = signIn();
		// An alias given when adding a friend is shown instead of the user's name. The second
		// friend has no alias.
		WebService.AddUserFriend(app, me, 1, 1, "老王");
		WebService.AddUserFriend(app, me, 2, 1, "");
		FriendFansActivity ff = mine(FriendFansActivity.class, "FriendFans", 0);
		final ListView lv = (ListView) ff.findViewById(R.id.listFriendFans);
		waitFor(() -> rows(lv) == 2);
		assertEquals(Arrays.asList("老王", "远航李娜"), texts(lv, R.id.tvName));

		row(lv, 0).findViewById(R.id.btnTalk).performClick();
		Intent chat = started(ff);
		// Chat is opened with the shown name, which is the alias.
		assertEquals(Arrays.asList(1, "老王"), Arrays.asList(chat.getIntExtra("objId", 0), chat.getStringExtra("objName")));

		((EditText) ff.findViewById(R.id.edTopSearch)).setText("李娜");
		ff.findViewById(R.id.btnTopSearch).performClick();
		// Search here only selects the matching row, index 1, and does not filter the list.
		assertEquals(1, lv.getSelectedItemPosition());

		// Deleting asks for confirmation and removes the row both on screen and on the server.
		row(lv, 1).findViewById(R.id.btnDecFriend).performClick();
		confirm();
		waitFor(() -> rows(lv) == 1);
		assertEquals(1, server.rows("UserFriend").size());
		assertEquals(1, server.rows("UserFriend").get(0).get("FriendID"));
	}

	@Test
	public void fanBecomesFriendAndIsPickedForAnAt() throws Exception {
		int me = signIn();
		// User 2 follows the signed-in user, making them a fan.
		WebService.AddUserFans(app, 2, me);
		FriendFansActivity fans = mine(FriendFansActivity.class, "FriendFans", 1);
		final ListView lv = (ListView) fans.findViewById(R.id.listFriendFans);
		waitFor(() -> rows(lv) == 1);
		assertEquals("我的拥趸", ((TextView) fans.findViewById(R.id.tvTitle)).getText().toString());
		View fan = row(lv, 0);
		assertEquals("远航李娜", ((TextView) fan.findViewById(R.id.tvName)).getText().toString());
		// A fan who is not a friend shows no remove button.
		assertEquals(View.GONE, fan.findViewById(R.id.btnDecFriend).getVisibility());
		fan.findViewById(R.id.btnAddFriend).performClick();
		confirm();
		waitFor(() -> server.rows("UserFriend").size() == 1);

		// IsSelectFriend 1 turns the friend list into a picker: row buttons are hidden and a tap
		// returns the choice.
		FriendFansActivity pick = open(FriendFansActivity.class, new Intent().putExtra("UserInfo", Util.getLoginUser(app))
				.putExtra("FriendFans", 0).putExtra("IsSelectFriend", 1));
		final ListView friends = (ListView) pick.findViewById(R.id.listFriendFans);
		waitFor(() -> rows(friends) == 1);
		assertEquals(View.GONE, row(friends, 0).findViewById(R.id.layoutButtons).getVisibility());
		friends.performItemClick(row(friends, 0), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		Intent picked = shadowOf(pick).getResultIntent();
		// The result carries FriendID 2 and a name string that differs from the name shown in the
		// row.
		assertEquals(Arrays.asList(2, "lina"), Arrays.asList(picked.getIntExtra("FriendID", 0), picked.getStringExtra("FriendName")));
	}

	@Test
	public void followsOpenTheirPagesAndCanBeUnfollowed() throws Exception {
		int me = signIn();
		// One followed expo and one followed user give the two rows, with the expo first.
		WebService.AddUserExpo(app, me, 1);
		WebService.AddUserFans(app, me, 1);
		UserFocusActivity uf = mine(UserFocusActivity.class, "x", 0);
		final ListView lv = (ListView) uf.findViewById(R.id.listFocus);
		waitFor(() -> rows(lv) == 2);
		assertEquals(Arrays.asList("北京国际消费电子博览会", "华光王明"), texts(lv, R.id.tvTitle));

		lv.performItemClick(row(lv, 0), 0, 0);
		Intent expo = started(uf);
		assertEquals(ZhanHuiShowActivity.class.getName(), screen(expo));
		assertEquals(1, expo.getIntExtra("ExpoID", 0));
		lv.performItemClick(row(lv, 1), 1, 0);
		// A followed user opens their page, with UserInfo holding user 1.
		assertEquals(1, user(started(uf)));

		// The row button and context item 2 both unfollow after confirmation, first the user and
		// then the expo.
		row(lv, 1).findViewById(R.id.btnDelFocus).performClick();
		confirm();
		waitFor(() -> rows(lv) == 1);
		assertTrue(server.rows("UserFans").isEmpty());
		uf.onContextItemSelected(menu(2, 0)); // 取消关注
		confirm();
		waitFor(() -> rows(lv) == 0);
		assertTrue(server.rows("UserExpo").isEmpty());
	}

	@Test
	public void favouritesSearchOpenAndDelete() throws Exception {
		int me = signIn();
		WebService.AddUserFavExpo(app, me, 1);
		WebService.AddUserFavCompany(app, me, 1);
		WebService.AddUserFavMsg(app, me, 1, "Msg2User");
		FavoriteActivity fav = mine(FavoriteActivity.class, "x", 0);
		final ListView lv = (ListView) fav.findViewById(R.id.listFav);
		waitFor(() -> rows(lv) == 3);
		assertEquals(0, lv.getFooterViewsCount()); // a short page has no "更多"
		assertEquals(Arrays.asList("北京国际消费电子博览会", "华光电子有限公司", "欢迎光临华光电子A101展位！"), texts(lv, R.id.tvName));

		lv.performItemClick(row(lv, 1), 1, 0);
		Intent company = started(fav);
		assertEquals(ZhanShangShowActivity.class.getName(), screen(company));
		assertEquals(1, company.getIntExtra("ZhanShangID", 0));
		lv.performItemClick(row(lv, 2), 2, 0);
		assertEquals(1, user(started(fav))); // the author of the message

		// Deleting the company favourite removes it from the server as well.
		row(lv, 1).findViewById(R.id.btnDelFav).performClick();
		confirm();
		waitFor(() -> rows(lv) == 2);
		assertTrue(server.rows("UserFavCompany").isEmpty());

		((EditText) fav.findViewById(R.id.edTopSearch)).setText("博览会");
		// Search filters the favourites down to the expo alone.
		fav.findViewById(R.id.btnTopSearch).performClick();
		waitFor(() -> rows(lv) == 1);
		lv.performItemClick(row(lv, 0), 0, 0);
		assertEquals(ZhanHuiShowActivity.class.getName(), screen(started(fav)));
	}

	/** The footer row opens nothing; 更多 and a stop at the footer right after it bring pages 2 and 3 once each. */
	private void more(Activity a, int list, int text) throws Exception {
		final ListView lv = (ListView) a.findViewById(list);
		waitFor(() -> rows(lv) == 1);
		// Position 1 is the footer, built through the adapter to reach its 更多 button.
		View foot = lv.getAdapter().getView(1, null, lv);
		lv.performItemClick(foot, 1, 0);
		// The 更多 tap and the idle stop right after it both ask for a page before either load
		// returns.
		foot.findViewById(R.id.btnFootMore).performClick();
		AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		scroll.onScroll(lv, 0, 2, 2); // the row and the footer in view
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Thread.sleep(1000); // both loads come back before their handlers run
		waitFor(() -> rows(lv) == 3);
		// Distinct texts prove that neither page was added twice.
		assertEquals(3, new HashSet<String>(texts(lv, text)).size());
	}

	@Test
	public void moreButtonLoadsTheNextPage() throws Exception {
		int me = signIn();
		// Three of each relation, so pages 2 and 3 exist at one row per page.
		for (int id = 1; id <= 3; id++) {
			WebService.AddUserFriend(app, me, id, 1, "");
			WebService.AddUserFans(app, me, id);
			WebService.AddUserFavExpo(app, me, id);
			WebService.UserCheckInExpo(app, me, id, "");
		}
		Common.PageSize = 1;
		Common.WebAccessTimeSpan = 0; // the first load outlasts the wait of the second
		try {
			more(mine(FriendFansActivity.class, "FriendFans", 0), R.id.listFriendFans, R.id.tvName);
			UserFocusActivity uf = mine(UserFocusActivity.class, "x", 0);
			more(uf, R.id.listFocus, R.id.tvTitle);
			assertFalse(uf.onContextItemSelected(menu(2, 3))); // a long press on the footer row
			more(mine(FavoriteActivity.class, "x", 0), R.id.listFav, R.id.tvName);
			more(open(ExpoFriendsListActivity.class, new Intent().putExtra("ShowType", 0)), R.id.listFriends, R.id.tvName);
			more(mine(WodeBaodao.class, "x", 0), R.id.listFocus, R.id.tvTitle);
		} finally {
			Common.PageSize = 10;
			Common.WebAccessTimeSpan = 50;
		}
	}

	/** The phone's contacts. */
	public static class Contacts extends ContentProvider {
		/**
		 * Ignores the selection and order and always returns the same three rows. Values are
		 * placed by position, so the projection must ask for the name first and the number second;
		 * any projection without exactly two columns makes addRow throw.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "张三", "13900000001" });
			c.addRow(new Object[] { "李四", "13900000002" });
			c.addRow(new Object[] { "王五", "13900000003" });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Only query is used; the other methods return null or 0.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void invitationGoesToTheTickedContactsAfterASearch() throws Exception {
		// Registers Contacts under the contacts authority, so the invite screen reads these three
		// rows.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		inviteFriends invite = open(inviteFriends.class, new Intent());
		ListView lv = (ListView) invite.findViewById(R.id.listFriendsContact);
		assertEquals(Arrays.asList("13900000001", "13900000002", "13900000003"), texts(lv, R.id.tvPhone));
		row(lv, 0).findViewById(R.id.chk_invite).performClick(); // 张三

		((EditText) invite.findViewById(R.id.edTopSearch)).setText("李四");
		invite.findViewById(R.id.btnTopSearch).performClick();
		// Search moves the match to the top and keeps the other contacts in their order.
		assertEquals(Arrays.asList("李四", "张三", "王五"), texts(lv, R.id.tvName));
		// The tick follows the contact, now at row 1, rather than staying at its old row position.
		assertTrue(((CheckBox) row(lv, 1).findViewById(R.id.chk_invite)).isChecked());

		invite.findViewById(R.id.btnRight).performClick(); // 发送
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Only the ticked number is addressed, followed by a comma.
		assertEquals("smsto:13900000001,", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("我刚安装了指点会展通"));
	}
}
