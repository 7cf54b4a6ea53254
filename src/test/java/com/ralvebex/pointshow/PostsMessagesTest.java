/*
 * Robolectric tests drive the posting and messaging screens end to end against the test server.
 * Each test signs in, adds rows through WebService calls, opens a screen, waits for its list to
 * fill and then works its views, context menus and dialogs. The static helpers at the top read
 * rows, footers and started intents. Results are checked both on screen and in the server's tables
 * through last and server.rows. Two tests lower Common.PageSize and Common.WebAccessTimeSpan,
 * which are static and shared by every screen, so they set them back to 10 and 50 in a finally
 * block.
 */
package com.ralvebex.pointshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralvebex.pointshow.activity.HuiBoActivity;
import com.ralvebex.pointshow.activity.HuiBoShowActivity;
import com.ralvebex.pointshow.activity.MessageActivity;
import com.ralvebex.pointshow.activity.PingLunXiaoXiActivity;
import com.ralvebex.pointshow.activity.SendMessageActivity;
import com.ralvebex.pointshow.activity.UserHuiBoActivity;
import com.ralvebex.pointshow.activity.WoDeXiaoXiActivity;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PostsMessagesTest extends AppTest {

	/**
	 * Counts data rows only. The adapter's count includes footer views such as the 更多 row, so they
	 * are subtracted: with one data row and the footer shown, getCount is 2 and this returns 1.
	 */
	private static int rows(Activity a, int list) {
		ListView l = (ListView) a.findViewById(list);
		return l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	/**
	 * Builds a fresh view for the row through the adapter, with no recycled view, and reads one
	 * TextView inside it. This sees the adapter's data even for rows the list has not laid out.
	 */
	private static String text(Activity a, int list, int row, int id) {
		ListView l = (ListView) a.findViewById(list);
		return ((TextView) l.getAdapter().getView(row, null, l).findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next intent the activity started and fails unless it targets the expected class.
	 * Each call consumes one intent, so two starts need two calls in the same order.
	 */
	private static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Polls until the latest toast has exactly this text. An earlier toast with the same text and
	 * nothing after it would pass at once, so callers check a message right after the action that
	 * shows it.
	 */
	private static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The first page, then two quick 更多 taps without idling: pages 2 and 3 each come once. */
	static void twoQuickMores(final Activity a, final int list) throws Exception {
		// Needs PageSize 1, so exactly one row shows before 更多 is tapped.
		waitFor(() -> rows(a, list) == 1);
		// The second tap comes before the first load returns, so the screen must neither request
		// the same page twice nor drop the second request.
		a.findViewById(R.id.btnFootMore).performClick();
		a.findViewById(R.id.btnFootMore).performClick();
		Thread.sleep(1000); // both loads come back before the main thread runs
		// Three rows means two more pages arrived. A page added twice could still give three rows
		// if another were lost, which is why the contents are checked next.
		waitFor(() -> rows(a, list) == 3);
		// A TreeSet drops duplicate texts, so a size of 3 proves that no page was appended twice.
		assertEquals(3, new TreeSet<String>(Arrays.asList(text(a, list, 0, R.id.tvContent), text(a, list, 1, R.id.tvContent),
				text(a, list, 2, R.id.tvContent))).size());
	}

	/**
	 * Adds a message from uid through the same WebService call the app uses, so it lands in the
	 * server's Msg2User table.
	 */
	private void post(int uid, String text) {
		WebService.AddMsg2User(app, uid, 0, text, 1, "");
	}

	/**
	 * Returns the newest row of a server table, taken as the last one in the list. It throws if
	 * the table is empty.
	 */
	private Map<String, Object> last(String table) {
		List<Map<String, Object>> l = server.rows(table);
		return l.get(l.size() - 1);
	}

	/**
	 * Builds an intent for screen c from alternating key and value arguments. Integer values go in
	 * with putInt so that getIntExtra reads them, and any other value must be Serializable. An odd
	 * number of arguments throws on the missing value.
	 */
	private Intent screen(Class<?> c, Object... extras) {
		Bundle b = new Bundle();
		for (int n = 0; n < extras.length; n += 2)
			if (extras[n + 1] instanceof Integer)
				b.putInt((String) extras[n], (Integer) extras[n + 1]);
			else
				b.putSerializable((String) extras[n], (java.io.Serializable) extras[n + 1]);
		return new Intent(app, c).putExtras(b);
	}

	/**
	 * The feed holds the user's own posts and those of friends added with AddUserFriend. With
	 * eleven posts, the first page shows the ten newest, and the friend's older post only comes on
	 * page 2.
	 */
	@Test
	public void feedShowsGroupPostsWithMoreAndPullsNewerAtTop() throws Exception {
		int me = signIn();
		WebService.AddUserFriend(app, me, 3, 1, "");
		post(3, "同事的会博");
		for (int i = 1; i <= 10; i++)
			post(me, "我的会博" + i);
		final HuiBoActivity feed = open(HuiBoActivity.class, null);
		waitFor(() -> rows(feed, R.id.listHuiBo) == 10);
		assertEquals("我的会博10", text(feed, R.id.listHuiBo, 0, R.id.tvContent));
		ListView list = (ListView) feed.findViewById(R.id.listHuiBo);
		// Position 10 is the footer, one past the ten data rows.
		list.performItemClick(feed.findViewById(R.id.btnFootMore), 10, 0); // the footer row opens nothing

		// stopping at the top with nothing newer leaves the page, so 更多 brings page 2
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// Reports rows 0 to 2 of 10 as visible, which is the top of the list, the place where a
		// stop checks for newer posts.
		scroll.onScroll(list, 0, 3, 10);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		feed.findViewById(R.id.btnFootMore).performClick();
		// Page 2 holds only the friend's post, making 11 rows in all.
		waitFor(() -> rows(feed, R.id.listHuiBo) == 11);
		assertEquals("同事的会博", text(feed, R.id.listHuiBo, 10, R.id.tvContent));
		// A short page removes the footer, showing there is nothing more to load.
		assertEquals(0, ((ListView) feed.findViewById(R.id.listHuiBo)).getFooterViewsCount());

		// Lets more than a second pass before posting again, so the new post is later than
		// everything already listed.
		Thread.sleep(1100);
		post(me, "刚刚发的");
		// Stopping at the top again now finds one newer post and puts it above the 11 rows.
		scroll.onScroll(list, 0, 3, 11);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		toast("新增了1条会博！");
		assertEquals("刚刚发的", text(feed, R.id.listHuiBo, 0, R.id.tvContent));
		// None of the loads during the scrolls reported a failure.
		assertFalse(ShadowToast.showedToast("数据加载失败"));
	}

	/**
	 * Runs twoQuickMores over four list screens. Each is given four rows, so pages 2 and 3 exist
	 * and page 4 stays behind the footer.
	 */
	@Test
	public void twoQuickMoreTapsInTheFeedLoadTheNextTwoPagesOnceEach() throws Exception {
		int me = signIn();
		for (int i = 1; i <= 4; i++)
			post(me, "会博" + i);
		// Single-row pages make each 更多 tap load exactly one row.
		Common.PageSize = 1;
		Common.WebAccessTimeSpan = 0; // the first load outlasts the wait of the second
		try {
			twoQuickMores(open(HuiBoActivity.class, null), R.id.listHuiBo);
			// The same check on the user's own post list, opened with the signed-in user as
			// UserInfo.
			twoQuickMores(open(UserHuiBoActivity.class, screen(UserHuiBoActivity.class, "UserInfo", Util.getLoginUser(app))), R.id.listHuiBo);
			for (int i = 1; i <= 4; i++)
				WebService.AddMsg2Expo(app, me, 1, "点评" + i, 1, "", 3);
			twoQuickMores(open(PingLunXiaoXiActivity.class, screen(PingLunXiaoXiActivity.class, "ShowType", 1, "UserId", me, "UserAlias", "")), R.id.listXiaoXi);
			for (int i = 1; i <= 4; i++)
				WebService.AddMsg2User(app, 2, me, "@你" + i, 1, "");
			WoDeXiaoXiActivity atMe = open(WoDeXiaoXiActivity.class, screen(WoDeXiaoXiActivity.class, "contentType", 1, "UserId", me, "ShowType", 1, "UserAlias", ""));
			twoQuickMores(atMe, R.id.listXiaoXi);
			((ListView) atMe.findViewById(R.id.listXiaoXi)).performItemClick(null, 3, 0); // the footer row opens nothing
		} finally {
			// Runs even when an assertion fails, because both values are static and would change
			// every later test.
			Common.PageSize = 10;
			Common.WebAccessTimeSpan = 50;
		}
	}

	/**
	 * Goes through each context-menu entry on one feed post in turn. menu takes an item id and a
	 * row position, and the result is passed straight to onContextItemSelected.
	 */
	@Test
	public void feedMenuFavouritesForwardsCopiesAddsFriendAndChats() throws Exception {
		int me = signIn();
		WebService.AddUserFriend(app, me, 3, 1, "");
		// The bold tags show that copy uses the plain text, while the stored forward keeps the
		// markup.
		post(3, "<b>新品</b>发布");
		final HuiBoActivity feed = open(HuiBoActivity.class, null);
		waitFor(() -> rows(feed, R.id.listHuiBo) == 1);
		// The friend's post is the newest Msg2User row, so its ID is what favouriting must store.
		Object postId = last("Msg2User").get("ID");

		feed.onContextItemSelected(menu(0, 0));
		toast("收藏成功");
		assertEquals(postId, last("UserFavMsg").get("MsgID"));

		feed.onContextItemSelected(menu(2, 0));
		// Copy puts the text on the clipboard without its HTML tags.
		assertEquals("新品发布", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

		// Add friend opens a dialog for the alias, and the typed alias ends up in the UserFriend
		// row.
		feed.onContextItemSelected(menu(3, 0));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edAlias)).setText("老赵");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogBtnOk).performClick();
		toast("添加好友成功");
		assertEquals("老赵", last("UserFriend").get("Alias"));

		feed.onContextItemSelected(menu(4, 0));
		// Chat opens the chat screen on the post's author, user 3.
		assertEquals(3, next(feed, com.ralvebex.pointshow.activity.LiaotianActivity.class).getIntExtra("objId", 0));

		// Forward is checked last, because the send screen adds a new Msg2User row, and
		// last("Msg2User") is then no longer the original post.
		feed.onContextItemSelected(menu(1, 0));
		SendMessageActivity send = open(SendMessageActivity.class, next(feed, SendMessageActivity.class));
		assertEquals("新品发布", ((TextView) send.findViewById(R.id.zhuanfa_content_tv)).getText().toString());
		((EditText) send.findViewById(R.id.edContent)).setText("转给大家");
		send.findViewById(R.id.btnSend).performClick();
		toast("发表成功");
		// The stored content is the new text, then a coloured forward marker with the original
		// author's name, then the original markup. Any change to that template breaks this exact
		// match.
		assertEquals("转给大家<font color=#03478e><br />【转发-恒力赵强】:</font><b>新品</b>发布", last("Msg2User").get("Content"));
		// The forward is posted as the signed-in user, not as the author.
		assertEquals(me, last("Msg2User").get("UserID"));
	}

	@Test
	public void postWithPhotoAtAFriendGoesOnTopOfFeedAndKeepsItsId() throws Exception {
		int me = signIn();
		post(me, "早上好");
		final HuiBoActivity feed = open(HuiBoActivity.class, null);
		waitFor(() -> rows(feed, R.id.listHuiBo) == 1);
		// btnRight on the feed opens the compose screen.
		feed.findViewById(R.id.btnRight).performClick();
		final SendMessageActivity send = open(SendMessageActivity.class, next(feed, SendMessageActivity.class));

		// Picking a friend starts the friend list in select mode. Its result is fed back by hand
		// through receiveResult.
		send.findViewById(R.id.btnSelFriend).performClick();
		Intent pick = next(send, com.ralvebex.pointshow.activity.FriendFansActivity.class);
		assertEquals(1, pick.getIntExtra("IsSelectFriend", 0));
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("FriendID", 2).putExtra("FriendName", "远航李娜"));
		// The chosen friend's name becomes the title, prefixed with @ and a space.
		assertEquals("@ 远航李娜", ((TextView) send.findViewById(R.id.tvTitle)).getText().toString());

		// Browsing starts a picker. Returning a content URI makes the screen start the crop action
		// on it.
		send.findViewById(R.id.btnBrowse).performClick();
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(send).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries the bitmap in the data extra.
		shadowOf(send).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));

		((EditText) send.findViewById(R.id.edContent)).setText("展台照片");
		new FileOutputStream(new File(send.getFilesDir(), "huibopic.jpg")).close(); // an empty picture: its upload fails
		int posts = server.rows("Msg2User").size();
		send.findViewById(R.id.btnSend).performClick();
		toast("发表失败");
		// A failed upload adds no post at all.
		assertEquals(posts, server.rows("Msg2User").size());
		// Delivering the same crop result again gives the retry a real picture, so this send
		// succeeds.
		shadowOf(send).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		send.findViewById(R.id.btnSend).performClick();
		// The compose screen finishes itself once the post is stored.
		waitFor(() -> send.isFinishing());
		Map<String, Object> row = last("Msg2User");
		// The @ friend, user 2, is stored as the recipient.
		assertEquals(2, row.get("ToUserID"));
		assertEquals(last("File").get("Url"), row.get("Attachments"));
		// Reading the attachment back through the server shows the upload was stored with content.
		try (InputStream in = new URL(server.url() + row.get("Attachments")).openStream()) {
			assertEquals(0xFF, in.read()); // a JPEG
		}
		// The feed gains the new post at the top without being reopened.
		waitFor(() -> rows(feed, R.id.listHuiBo) == 2);
		assertEquals("展台照片", text(feed, R.id.listHuiBo, 0, R.id.tvContent));

		Thread.sleep(1100);
		post(me, "之后的会博");
		ListView list = (ListView) feed.findViewById(R.id.listHuiBo);
		// Reports rows 0 and 1 of 3 as visible, so stopping here, at the top, triggers the check
		// for newer posts.
		shadowOf(list).getOnScrollListener().onScroll(list, 0, 2, 3);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		toast("新增了1条会博！");
		assertEquals(3, rows(feed, R.id.listHuiBo));

		// a photo picked but not cropped is not sent, nor the earlier crop's file in its place
		feed.findViewById(R.id.btnRight).performClick();
		final SendMessageActivity again = open(SendMessageActivity.class, next(feed, SendMessageActivity.class));
		again.findViewById(R.id.btnBrowse).performClick();
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		// The crop is cancelled and returns no data.
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		((EditText) again.findViewById(R.id.edContent)).setText("只有文字");
		again.findViewById(R.id.btnSend).performClick();
		waitFor(() -> again.isFinishing());
		assertEquals("只有文字", last("Msg2User").get("Content"));
		// With no crop, the attachment field is empty rather than pointing at the earlier crop's
		// file.
		assertEquals("", last("Msg2User").get("Attachments"));
		// Only the first picture's upload is in the File table. The failed empty upload and this
		// text-only post added none.
		assertEquals(1, server.rows("File").size());
	}

	@Test
	public void ratedCommentOnAnExpoIsStoredBroadcastAndTopsTheOpenList() throws Exception {
		int me = signIn();
		// UserId 0 with ShowType 1 lists all ratings, and the server starts with a single one.
		final PingLunXiaoXiActivity all = open(PingLunXiaoXiActivity.class, screen(PingLunXiaoXiActivity.class, "ShowType", 1, "UserId", 0));
		waitFor(() -> rows(all, R.id.listXiaoXi) == 1);
		// Item 4 forwards the rating, which the compose screen receives as objType 3, the same
		// type as a post.
		all.onContextItemSelected(menu(4, 0));
		assertEquals(3, next(all, SendMessageActivity.class).getIntExtra("objType", 0)); // forwarded as a post
		// Item 3 comments on the rated expo with objType 1, which shows the rating buttons.
		all.onContextItemSelected(menu(3, 0));
		Intent comment = next(all, SendMessageActivity.class);
		assertEquals(1, comment.getIntExtra("objType", 0));
		SendMessageActivity send = open(SendMessageActivity.class, comment);
		assertEquals(View.VISIBLE, send.findViewById(R.id.layoutPingFen).getVisibility());
		((RadioButton) send.findViewById(R.id.radio3)).setChecked(true);
		((EditText) send.findViewById(R.id.edContent)).setText("服务周到");
		send.findViewById(R.id.btnSend).performClick();
		toast("发表成功");

		Map<String, Object> row = last("Msg2Expo");
		assertEquals(me, row.get("UserID"));
		assertEquals(1, row.get("ToExpoID"));
		// Checking radio3 is stored as a rating of 4.
		assertEquals(4, row.get("Rating"));
		// The newest broadcast is the refresh that the open list reacts to. It carries the new
		// rating as a string inside the zuixinfabiao bundle.
		Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.ralvebex.pointshouw.activity.FRESH_PINGJIA", sent.getAction());
		assertEquals("4", sent.getBundleExtra("zuixinfabiao").getString("Rating"));
		// The open ratings list shows the new comment at the top, with the expo's name prefixed by
		// @.
		waitFor(() -> rows(all, R.id.listXiaoXi) == 2);
		assertEquals("服务周到", text(all, R.id.listXiaoXi, 0, R.id.tvContent));
		assertEquals("@北京国际消费电子博览会", text(all, R.id.listXiaoXi, 0, R.id.tvObjName));
	}

	@Test
	public void onePostFavouritesByItsIdForwardsSharesChatsAndLinksToTheExpo() throws Exception {
		int me = signIn();
		post(me, "我的展位在A区");
		final HuiBoActivity feed = open(HuiBoActivity.class, null);
		waitFor(() -> rows(feed, R.id.listHuiBo) == 1);
		// Tapping the post opens its detail screen.
		shadowOf((ListView) feed.findViewById(R.id.listHuiBo)).performItemClick(0);
		HuiBoShowActivity show = open(HuiBoShowActivity.class, next(feed, HuiBoShowActivity.class));
		assertEquals("我的展位在A区", ((TextView) show.findViewById(R.id.tvContent)).getText().toString());

		show.findViewById(R.id.btnShouCang).performClick();
		toast("收藏成功");
		Object postId = last("Msg2User").get("ID");
		// Guards against favouriting by user ID instead of post ID: the post's ID must differ from
		// the signed-in user's.
		assertTrue(!postId.equals(me));
		assertEquals(postId, last("UserFavMsg").get("MsgID"));

		show.findViewById(R.id.btnZhuanBo).performClick();
		// Forward passes the post text in the content extra.
		assertEquals("我的展位在A区", next(show, SendMessageActivity.class).getStringExtra("content"));
		show.findViewById(R.id.btnRight).performClick();
		// btnRight opens chat with the author, here the signed-in user.
		assertEquals(me, next(show, com.ralvebex.pointshow.activity.LiaotianActivity.class).getIntExtra("objId", 0));
		show.findViewById(R.id.btnHuiYou).performClick();
		next(show, com.ralvebex.pointshow.activity.ExpoFriendsActivity.class);
		show.findViewById(R.id.btnFenXiang).performClick();
		// Share shows a list dialog with three choices.
		assertEquals(3, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

		final PingLunXiaoXiActivity ratings = open(PingLunXiaoXiActivity.class, screen(PingLunXiaoXiActivity.class, "ShowType", 1, "UserId", 0));
		waitFor(() -> rows(ratings, R.id.listXiaoXi) == 1);
		// A rating opened from the ratings list shows its target expo as a link.
		shadowOf((ListView) ratings.findViewById(R.id.listXiaoXi)).performItemClick(0);
		final HuiBoShowActivity rated = open(HuiBoShowActivity.class, next(ratings, HuiBoShowActivity.class));
		TextView dest = (TextView) rated.findViewById(R.id.tvDestName);
		assertEquals("@北京国际消费电子博览会", dest.getText().toString());
		dest.performClick();
		// The expo screen starts only after an asynchronous step, so the test polls for it.
		waitFor(() -> shadowOf(rated).peekNextStartedActivity() != null);
		assertEquals(1, next(rated, com.ralvebex.pointshow.activity.ZhanHuiShowActivity.class).getIntExtra("ExpoID", 0));
	}

	@Test
	public void usersPostsSearchPageDeleteAndShareBySms() throws Exception {
		int me = signIn();
		for (int i = 1; i <= 5; i++)
			post(me, "闲聊" + i);
		// There are sixteen posts and eleven match 心得, so both the plain list and the search run
		// onto a second page.
		for (int i = 1; i <= 11; i++)
			post(me, "展会心得" + i);
		final UserHuiBoActivity mine = open(UserHuiBoActivity.class, screen(UserHuiBoActivity.class, "UserInfo", Util.getLoginUser(app)));
		// Opened on the signed-in user, the title reads 我的会博.
		assertEquals("我的会博", ((TextView) mine.findViewById(R.id.tvTitle)).getText().toString());
		waitFor(() -> rows(mine, R.id.listHuiBo) == 10);
		((ListView) mine.findViewById(R.id.listHuiBo)).performItemClick(mine.findViewById(R.id.btnFootMore), 10, 0); // the footer row opens nothing
		// A long press on the footer row, position 10, is refused with false.
		assertFalse(mine.onContextItemSelected(menu(0, 10)));

		((EditText) mine.findViewById(R.id.edTopSearch)).setText("心得");
		mine.findViewById(R.id.btnTopSearch).performClick();
		waitFor(() -> rows(mine, R.id.listHuiBo) == 10);
		mine.findViewById(R.id.btnFootMore).performClick();
		// The footer goes once the last page comes back short, and by then all 11 matches are
		// listed.
		waitFor(() -> ((ListView) mine.findViewById(R.id.listHuiBo)).getFooterViewsCount() == 0);
		assertEquals(11, rows(mine, R.id.listHuiBo));
		for (int i = 0; i < 11; i++)
			assertTrue(text(mine, R.id.listHuiBo, i, R.id.tvContent).startsWith("展会心得"));

		// The newest post, 展会心得11, sits at row 0 and is the one the delete removes.
		Object top = last("Msg2User").get("ID");
		mine.onContextItemSelected(menu(0, 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogBtnOk).performClick();
		toast("删除成功");
		assertEquals(10, rows(mine, R.id.listHuiBo));
		// The deleted ID is gone from the server table, not just from the list.
		for (Map<String, Object> r : server.rows("Msg2User"))
			assertTrue(!top.equals(r.get("ID")));

		mine.onContextItemSelected(menu(1, 0));
		Intent sms = shadowOf(mine).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS share puts row 0's text in sms_body. After the delete, that row is 展会心得10.
		assertEquals("展会心得10", sms.getStringExtra("sms_body"));
	}

	@Test
	public void messageCentreShowsTabsBadgesAtMeAndInbox() throws Exception {
		int me = signIn();
		// One public @ post from user 2 and one private message from user 3.
		WebService.AddMsg2User(app, 2, me, "@你 来展位看看", 1, "");
		WebService.AddMsg2User(app, 3, me, "私下聊聊", 0, "");
		hostTabs();
		// msgcount and primsgcount set the starting badges: the @-me badge is shown and the inbox
		// badge shows the count.
		MessageActivity centre = open(MessageActivity.class,
				new Intent(app, MessageActivity.class).putExtra("msgcount", 1).putExtra("primsgcount", 2));
		TextView wo = (TextView) centre.findViewById(R.id.tvWoStatus), sixin = (TextView) centre.findViewById(R.id.tvSixinStatus);
		assertEquals(View.VISIBLE, wo.getVisibility());
		assertEquals("2", sixin.getText().toString());

		// Each tab is an embedded activity found by its id in the LocalActivityManager. The @-me
		// and inbox tabs are the same class under two ids.
		final Activity ratings = centre.getLocalActivityManager().getActivity("PingLunXiaoXiActivity");
		final Activity atMe = centre.getLocalActivityManager().getActivity("WoDeXiaoXiActivity_0");
		final WoDeXiaoXiActivity inbox = (WoDeXiaoXiActivity) centre.getLocalActivityManager().getActivity("WoDeXiaoXiActivity_1");
		waitFor(() -> rows(ratings, R.id.listXiaoXi) == 1 && rows(atMe, R.id.listXiaoXi) == 1 && rows(inbox, R.id.listXiaoXi) == 1);
		assertEquals("@你 来展位看看", text(atMe, R.id.listXiaoXi, 0, R.id.tvContent));
		assertEquals("恒力赵强[1]", text(inbox, R.id.listXiaoXi, 0, R.id.tvPerson));
		// The flipper holds four tab pages, and btnTab3 shows the page at index 2.
		assertEquals(4, ((ViewFlipper) centre.findViewById(R.id.layoutBody)).getChildCount());

		centre.findViewById(R.id.btnTab3).performClick();
		assertEquals(2, ((ViewFlipper) centre.findViewById(R.id.layoutBody)).getDisplayedChild());
		shadowOf((ListView) inbox.findViewById(R.id.listXiaoXi)).performItemClick(0);
		// Tapping the inbox row opens chat with the sender, user 3. The started intent is read
		// from the application, not from the tab activity.
		assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("objId", 0));

		// A zuixinxiaoxi broadcast with only primsgcount hides the @-me badge and sets the inbox
		// count to 3.
		app.sendBroadcast(new Intent("com.ralvebex.pointshow.activity.zuixinxiaoxi").putExtra("primsgcount", 3));
		waitFor(() -> wo.getVisibility() == View.INVISIBLE);
		assertEquals("3", sixin.getText().toString());

		// a long chat history changes the list's rows only on the main thread, where the list is told
		for (int i = 0; i < 5000; i++)
			server.insert("Msg2User", Map.of("UserID", 3, "ToUserID", me, "Protected", 0, "Content", "聊" + i, "CreateDate", "2020-01-01 00:00:00"));
		// ShowChatRecord 1 makes the compose screen list the history with user 3. The 5000
		// inserted rows plus the earlier private message make 5001.
		SendMessageActivity chat = open(SendMessageActivity.class,
				screen(SendMessageActivity.class, "objType", 3, "objId", 3, "objName", "华光王明", "ShowChatRecord", 1));
		final ListView history = (ListView) chat.findViewById(R.id.listRecord);
		Thread.sleep(2000); // the history comes while the main thread does not run
		// While the main thread is held, the list's count must still match its adapter. A ListView
		// whose adapter changed without being notified fails this comparison.
		assertEquals(history.getCount(), history.getAdapter().getCount());
		waitFor(() -> history.getCount() == 5001);
	}

	@Test
	public void myRatingsPageWithMoreAndRefreshReloads() throws Exception {
		int me = signIn();
		// Eleven ratings make a full first page of 10 and one more row on page 2.
		for (int i = 1; i <= 11; i++)
			WebService.AddMsg2Expo(app, me, 1, "点评" + i, 1, "", 3);
		final PingLunXiaoXiActivity mine = open(PingLunXiaoXiActivity.class,
				screen(PingLunXiaoXiActivity.class, "ShowType", 1, "UserId", me, "UserAlias", ""));
		waitFor(() -> rows(mine, R.id.listXiaoXi) == 10);
		mine.findViewById(R.id.btnFootMore).performClick();
		waitFor(() -> rows(mine, R.id.listXiaoXi) == 11);

		// Lets a second pass, so the company rating is newer than all eleven.
		Thread.sleep(1100);
		// A rating of a company appears in the same list as the expo ratings.
		WebService.AddMsg2Company(app, me, 2, "新的点评", 1, "", 5);
		// Refresh reloads from the first page: the list goes back to 10 rows with the newest on
		// top.
		mine.findViewById(R.id.btnRight).performClick();
		waitFor(() -> rows(mine, R.id.listXiaoXi) == 10 && text(mine, R.id.listXiaoXi, 0, R.id.tvContent).equals("新的点评"));
	}
}
