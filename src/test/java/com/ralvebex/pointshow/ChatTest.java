/*
 * Drives the chat screen end to end against the test server. Messages placed on the server show up
 * through the screen's background poll; sent text, photos with or without a caption and a recorded
 * voice reach the server; and a voice row plays. The poll sleeps 10 s between rounds, so the
 * helpers find the chat's threads by their stack frames and interrupt the sleeping ones to force a
 * round. Before a test ends they wait until none of these threads are left, so that no poll runs
 * on into the next test.
 */
package com.ralvebex.pointshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvebex.pointshow.activity.LiaotianActivity;
import com.ralvebex.pointshow.http.DatabaseHelper;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Chat with a user: history, text, photo, voice, playing, and messages arriving. */
public class ChatTest extends AppTest {

	/**
	 * The extras carry the other user's id and display name, which the screen reads.
	 */
	static LiaotianActivity chat(int with, String name) {
		return SocialTest.open(LiaotianActivity.class, new Intent().putExtra("objId", with).putExtra("objName", name));
	}

	/** The messages shown, oldest first. */
	static List<String> shown(ListView lv) {
		// Before the first load has set an adapter, the list counts as empty instead of failing.
		return lv.getAdapter() == null ? new ArrayList<String>() : SocialTest.texts(lv, R.id.liaotian_content);
	}

	/** The chat asks for new messages every 10 s: wakes its sleeping poll instead of waiting. */
	static void pollNow() throws Exception {
		// Repeats until at least one sleeping poll has been found and interrupted, so a poll in
		// the middle of a round is caught when it goes back to sleep.
		waitFor(() -> {
			List<Thread> sleeping = asleep();
			sleeping.forEach(Thread::interrupt);
			return !sleeping.isEmpty();
		});
	}

	/** The chat's threads running: its poll, and loads while they last. */
	static int threads() {
		int n = 0;
		// Any thread with a frame from one of the screen's nested or anonymous classes counts; the
		// "$" keeps out the main thread, which runs the activity's own methods.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (Arrays.toString(t.getStackTrace()).contains(LiaotianActivity.class.getName() + "$"))
				n++;
		return n;
	}

	/** The chat's polls asleep between two rounds. */
	static List<Thread> asleep() {
		List<Thread> l = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getState() == Thread.State.TIMED_WAITING && Arrays.toString(t.getStackTrace()).contains(LiaotianActivity.class.getName() + "$"))
				l.add(t);
		return l;
	}

	/**
	 * Leaving the chat stops its poll. Waits until it has stopped: a poll left running would read
	 * and mark later tests' messages.
	 */
	static void leave(LiaotianActivity chat) throws Exception {
		chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After the back key the poll is still asleep, so it is interrupted to let it notice the
		// stop and end.
		pollNow();
		waitFor(() -> threads() == 0);
	}

	/**
	 * Waits, as the user does, until the send's "请稍候..." has closed: the message is then in the
	 * list and the next one can be sent (one still in flight shares the screen's attachment).
	 */
	static void sent() throws Exception {
		// Taken right after the send click, so it is the send's own progress dialog and not an
		// older one.
		final Dialog sending = ShadowDialog.getLatestDialog();
		waitFor(() -> !sending.isShowing());
	}

	void send(LiaotianActivity chat, String text) {
		((EditText) chat.findViewById(R.id.liaotiancontent)).setText(text);
		chat.findViewById(R.id.liaotiansend).performClick();
	}

	@Test
	public void messagesArriveWhileOpenAndSentTextShowsOnce() throws Exception {
		int me = signIn();
		LiaotianActivity chat = chat(1, "华光王明");
		assertEquals("给华光王明发私信", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());
		final ListView lv = (ListView) chat.findViewById(R.id.liaotianlistview);
		waitFor(() -> threads() == 1); // the first load has come back: it would catch only the first message of the same second
		WebService.AddMsg2User(app, 1, me, "你好", 0, "");
		WebService.AddMsg2User(app, 1, me, "在吗", 0, "");
		pollNow();
		waitFor(() -> shown(lv).equals(Arrays.asList("你好", "在吗")));

		send(chat, "在的");
		waitFor(() -> shown(lv).size() == 3);
		Thread.sleep(1000); // the chat tells new messages by their time, to the second
		WebService.AddMsg2User(app, 1, me, "明天见", 0, "");
		pollNow();
		waitFor(() -> shown(lv).equals(Arrays.asList("你好", "在吗", "在的", "明天见")));
		// Index 3 is the sent message: one row is already stored when the test starts, then come
		// the two incoming messages, then this one.
		Map<String, Object> sent = server.rows("Msg2User").get(3);
		// The ids compare as ints but Protected as the string "0", matching how the server stores
		// them.
		assertEquals(Arrays.asList(me, 1, "在的", "0"), Arrays.asList(sent.get("UserID"), sent.get("ToUserID"), sent.get("Content"), sent.get("Protected")));
		leave(chat);

		// A new screen built from the same intent opens the same conversation and loads the whole
		// history from the server.
		ActivityController<LiaotianActivity> reopened = Robolectric.buildActivity(LiaotianActivity.class, chat.getIntent()).setup();
		final ListView again = (ListView) reopened.get().findViewById(R.id.liaotianlistview);
		waitFor(() -> shown(again).equals(Arrays.asList("你好", "在吗", "在的", "明天见")));
		waitFor(() -> threads() == 1 && !asleep().isEmpty()); // the first load and the poll's first round are back
		shadowOf(Looper.getMainLooper()).idle();
		WebService.wsUrl = server.url() + "/down"; // a refresh that fails empties the list and tells the list view
		reopened.get().findViewById(R.id.btnRight).performClick();
		waitFor(() -> "加载聊天记录失败！".equals(ShadowToast.getTextOfLatestToast()));
		// The failed refresh leaves zero rows instead of the four shown before.
		assertEquals(0, again.getCount());
		WebService.wsUrl = server.url() + "/Service/GetData.ashx";

		reopened.recreate(); // the phone turned: the old screen is destroyed without the back key, its poll stops
		pollNow();
		// Exactly one thread means the new screen's poll runs alone; the destroyed screen's poll
		// has ended.
		waitFor(() -> threads() == 1);
		leave(reopened.get());
	}

	void pickPhoto(LiaotianActivity chat) {
		chat.findViewById(R.id.liaotian_xiangce).performClick();
		ShadowActivity sa = shadowOf(chat);
		// Answers the gallery request with a media URI; the screen then asks for a crop, which is
		// answered with a 40 by 30 bitmap in the data extra.
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void photoWithCaptionAndVoiceAreSentAndVoicePlays() throws Exception {
		signIn();
		LiaotianActivity chat = chat(1, "华光王明");
		pickPhoto(chat);
		// Cancelling the picture dialog must drop the picked photo, which the empty Attachments of
		// the next text confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.liaotian_dialog_cancel).performClick();
		send(chat, "没有照片");
		sent();
		// Two rows: the one stored before the test and this text.
		waitFor(() -> server.rows("Msg2User").size() == 2);
		assertEquals("", server.rows("Msg2User").get(1).get("Attachments"));

		pickPhoto(chat);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.liaotian_dialog_content)).setText("展位照片");
		ShadowDialog.getLatestDialog().findViewById(R.id.liaotian_dialog_send).performClick();
		sent();
		waitFor(() -> server.rows("Msg2User").size() == 3);
		Map<String, Object> photo = server.rows("Msg2User").get(2);
		assertEquals("展位照片", photo.get("Content"));
		// The uploaded file must match, byte for byte, the picture the screen saved locally;
		// Attachments holds a path relative to the server's base URL.
		assertArrayEquals(Files.readAllBytes(new File(chat.getFilesDir(), "huibopic.jpg").toPath()),
				new URL(server.url() + photo.get("Attachments")).openStream().readAllBytes());
		// the camera cancelled, then the picture dialog left by the back key: the next texts go without a picture
		chat.findViewById(R.id.liaotian_paizhao).performClick();
		ShadowActivity sa = shadowOf(chat);
		// A cancelled camera returns no data.
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		send(chat, "不拍了");
		sent();
		pickPhoto(chat);
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands its cancel on through the main looper
		send(chat, "也不发");
		sent();
		// Five rows: the one stored before, the text after the cancelled dialog, the photo, and
		// the two texts sent after cancelling.
		waitFor(() -> server.rows("Msg2User").size() == 5);
		assertEquals(Arrays.asList("", ""), Arrays.asList(server.rows("Msg2User").get(3).get("Attachments"), server.rows("Msg2User").get(4).get("Attachments")));

		chat.findViewById(R.id.liaotian_voicetext).performClick();
		View recorder = chat.findViewById(R.id.liaotianrecorder);
		assertEquals(View.VISIBLE, recorder.getVisibility());
		// Pressing the recorder starts a recording; stopRecording gives its file path, and a few
		// bytes are written there so the upload has content.
		recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		String recorded = Common.stopRecording(); // the recorder stand-in writes no sound: some goes here
		byte[] sound = "#!AMR\n0123456789".getBytes();
		Files.write(new File(recorded).toPath(), sound);
		// Releasing the press sends the recording as a voice message.
		recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		sent();
		final ListView lv = (ListView) chat.findViewById(R.id.liaotianlistview);
		// Five rows: the four texts and photo sent above, then the voice message at position 4.
		waitFor(() -> shown(lv).size() == 5);
		String url = (String) server.rows("Msg2User").get(5).get("Attachments");
		assertTrue(url.endsWith(".amr"));
		// The local database maps the upload's server path back to the recorded file; the earliest
		// matching row is checked.
		Cursor rec = new DatabaseHelper(app).getReadableDatabase().rawQuery("select bendilujing from recfile where fuwuqilujing=? order by rowid",
				new String[] { url });
		assertTrue(rec.moveToFirst());
		assertEquals(recorded, rec.getString(0));
		rec.close();
		View row = SocialTest.row(lv, 4);
		final TextView voice = (TextView) row.findViewById(R.id.liaotian_content);
		// The row's tag starts as an empty string and holds the local path once the voice file has
		// been downloaded.
		waitFor(() -> !"".equals(voice.getTag())); // fetched from the server
		String local = (String) voice.getTag();
		assertArrayEquals(sound, Files.readAllBytes(new File(local).toPath()));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects every player the screen creates, so the last one can be checked.
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		// Registers a 1000 ms duration for the file so the player can prepare and start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(1000, 0));
		lv.performItemClick(row, 4, 0);
		ShadowMediaPlayer played = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(local), played.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, played.getState());
		// The voice icon's animation runs while the message plays.
		assertTrue(((AnimationDrawable) row.findViewById(R.id.liaotian_luyin_icon).getBackground()).isRunning());
		leave(chat);
	}
}
