/*
 * Robolectric tests of the demand (order) workflow against the test server that AppTest provides:
 * choosing an expo and company, scanning card QR codes and product bar codes into the local
 * DBManager database, listing and syncing demands, submitting them as UserOrders, and keeping
 * cached base data when offline. The static helpers build camera frames and feed them to
 * CaptureActivity, fetch card payloads, post orders and seed local rows. Each test then drives
 * activities through clicks and dialogs and checks the server rows, the local tables and the
 * shared preferences. Several tests swap the AsyncTask executor for a PausedExecutorService, which
 * separates background work from the UI-thread updates that follow it.
 */
package com.ralvebex.pointshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.ralvebex.pointshow.activity.CompanyContactsActivity;
import com.ralvebex.pointshow.activity.DemandActivity;
import com.ralvebex.pointshow.activity.DemandListActivity;
import com.ralvebex.pointshow.activity.MyCardActivity;
import com.ralvebex.pointshow.activity.MyDemandActivity;
import com.ralvebex.pointshow.activity.SelectActivity;
import com.ralvebex.pointshow.http.DBManager;
import com.ralvebex.pointshow.http.FormFile;
import com.ralvebex.pointshow.http.HttpLink;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.qrcode.CaptureActivity;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.UpdateQRCode;
import com.ralvebex.pointshow.util.Util;
import com.ralvebex.pointshow.view.EditListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DemandTest extends AppTest {
	/**
	 * Shared test data: the expo with id 1 and the company with id 1, matched by name in lists and
	 * titles.
	 */
	static final String EXPO1 = "北京国际消费电子博览会", HUAGUANG = "华光电子有限公司";

	/** A camera preview frame (NV21, the preview size of Robolectric's camera) holding the code. */
	static byte[] frame(BarcodeFormat format, String text, int w, int h) throws Exception {
		// The UTF-8 hint lets non-ASCII card payloads be encoded without loss.
		Map<EncodeHintType, Object> hints = new java.util.EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix m = new MultiFormatWriter().encode(text, format, w, h, hints);
		// An NV21 frame has a full-size luma plane (640*480 bytes) followed by interleaved chroma
		// at a quarter resolution, half as many bytes again, so the array is 460800 bytes.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// Luma 0xFF makes the whole picture white; chroma 0x80 is the neutral value, so the frame
		// carries no colour.
		Arrays.fill(nv21, (byte) 0xFF);
		Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 0x80);
		// Each set module of the matrix becomes a black luma pixel, centred on the 640x480 frame;
		// for a 440x440 code the top-left module lands at row 20, column 100. The matrix must fit
		// in the frame, or the index runs outside the array.
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				if (m.get(x, y))
					nv21[(240 - m.getHeight() / 2 + y) * 640 + 320 - m.getWidth() / 2 + x] = 0;
		return nv21;
	}

	static void scan(CaptureActivity a, byte[] frame) {
		// Reads the activity's private camera field by reflection, so the activity must already
		// have opened its camera (setup() does this).
		Camera camera = ReflectionHelpers.getField(a, "camera");
		// Delivers the bytes to the registered preview callback as if the camera had produced the
		// frame, which runs the activity's decode path.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** The personal card QR payload that the server makes for a user. */
	String card(int userId) {
		// Asks the server's QRCode node, with Type 3 and the user id, for the card payload.
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("nodeName", "QRCode");
		p.put("Type", "3");
		p.put("UserID", "" + userId);
		// Takes the QRCode field of the first returned row; an empty reply makes get(0) throw.
		return (String) WebService.JsonToObjList("QRCode", HttpLink.getString(p)).get(0).get("QRCode");
	}

	/** An order that a user's app submitted (UserOrders Insert). */
	void order(int user, int expo, int company, int contact, String code) {
		HashMap<String, String> p = new HashMap<String, String>();
		// The parameters are written as space-separated key=value pairs, so no value, including
		// code, may hold a space or an equals sign.
		for (String kv : ("nodeName=UserOrders command=Insert QRCode=" + code + " Appendix=样品 PdtQuanlity=2 DataType=4 MyUserID=" + user
				+ " ExpoID=" + expo + " CompanyID=" + company + " ContactID=" + contact).split(" "))
			p.put(kv.split("=")[0], kv.split("=")[1]);
		// Posted straight to the web service with no files, as if another client had submitted the
		// order.
		HttpLink.postString(WebService.wsUrl, p, new FormFile[0]);
	}

	int login(String name) {
		// Every test account uses the same password; the user id is then read from the login user
		// that WebService stored.
		WebService.Login(app, name, "123456");
		return SysUtil.ObjToInt(Util.getLoginUser(app).get("UserID"));
	}

	/** A local demand for expo 1 and 华光电子 (as SelectActivity stores it) with a scanned bar code; returns its id. */
	int demand(DBManager dbm) {
		// Expo 1 and company 1 are added locally before the bar code is saved, so the new demand
		// can show their names.
		dbm.addExpo(false, null, 1, EXPO1, null, null, null, null, null, null);
		dbm.addCompany(false, null, 1, HUAGUANG, null, null, null, null, null, null, 1);
		SysUtil.SaveBar(dbm, "6901234567892", "红色", 1, 1, 0);
		// Returns the id of the first row from getDemands(0), so the helper expects no earlier
		// demand in that list.
		return SysUtil.ObjToInt(dbm.getDemands(0).get(0).get("DemandID"));
	}

	/**
	 * Reads the text of one child view of a list row.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View row(ListView list, int position) {
		// Builds a fresh row from the adapter with no recycled view, so the check sees the
		// adapter's data rather than what is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	static void contextMenu(Activity a, int position) {
		// Selects item 0 of the row's context menu; in the demand and contact lists this item
		// deletes the row.
		a.onContextItemSelected(menu(0, position));
	}

	@Test
	public void startingDemandRegistersExpoAndCompanyThenOpensScanner() throws Exception {
		// The hub's right button starts SelectActivity, which is then built from the captured
		// intent.
		signIn();
		MyDemandActivity hub = Robolectric.buildActivity(MyDemandActivity.class).setup().get();
		hub.findViewById(R.id.btnRight).performClick();
		Intent next = shadowOf(hub).getNextStartedActivity();
		final SelectActivity a = Robolectric.buildActivity(SelectActivity.class, next).setup().get();
		// btn1 opens the expo picker dialog; its list is filled asynchronously, hence the wait.
		a.findViewById(R.id.btn1).performClick();
		final ListView expos = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		waitFor(() -> expos.getAdapter().getCount() == 3); // UserOrders ExpoNear: the expos not yet over
		// Finds EXPO1 by a linear scan, because the order of the three expos is not fixed.
		int pos = 0;
		while (!EXPO1.equals(((Map<?, ?>) expos.getAdapter().getItem(pos)).get("ExpoName")))
			pos++;
		expos.performItemClick(null, pos, pos);
		assertEquals(EXPO1, ((EditText) a.findViewById(R.id.edit1)).getText().toString());
		((EditText) a.findViewById(R.id.edit2)).setText("海川贸易公司");
		// Completing registers the expo and company and then starts the scanner, which can happen
		// only after the server replies.
		a.findViewById(R.id.btnComplete).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(CaptureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The newest Company row on the server is the one created from the typed name.
		Map<String, Object> company = server.rows("Company").get(server.rows("Company").size() - 1);
		assertEquals("海川贸易公司", company.get("CompanyName"));
		// The chosen expo and the new company id are kept in preferences for the scanner to use.
		assertEquals(1, Util.getsPrefernces(a).getInt("ExpoID", 0));
		assertEquals((int) SysUtil.ObjToInt(company.get("CompanyID")), Util.getsPrefernces(a).getInt("CompanyID", 0));
		// One local demand ties the expo and the new company together.
		List<HashMap<String, Object>> demands = DBManager.getInstance(a).getDemands(0);
		assertEquals(1, demands.size());
		assertEquals(EXPO1, demands.get(0).get("ExpoName"));
		assertEquals("海川贸易公司", demands.get(0).get("CompanyName"));
	}

	@Test
	public void scanningSavesCardQrAndBarCodeForChosenCompany() throws Exception {
		signIn();
		DBManager dbm = DBManager.getInstance(app);
		// Expo 1 with two companies, company 3 added before company 1, so the chooser lists two
		// children under one group.
		dbm.addExpo(false, null, 1, EXPO1, null, null, null, null, null, null);
		dbm.addCompany(false, null, 3, "恒力机械制造厂", null, null, null, null, null, null, 1);
		dbm.addCompany(false, null, 1, HUAGUANG, null, null, null, null, null, null, 1);
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		Button choose = (Button) a.findViewById(R.id.btn_choosecompany);
		// Before any choice, the button shows its placeholder text.
		assertEquals("选择公司", choose.getText().toString());

		choose.performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		ExpandableListView tree = (ExpandableListView) chooser.findViewById(R.id.expandableListView);
		// Position 0 is the expo group; clicking it only expands the group.
		tree.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle(); // laid out with the expo open: no company is chosen yet
		assertEquals("选择公司", choose.getText().toString());
		// With the group open, flat position 2 is the second child, which is the HUAGUANG company;
		// choosing it closes the dialog and writes CompanyID 1 to preferences.
		tree.performItemClick(null, 2, 2);
		assertFalse(chooser.isShowing());
		assertEquals(HUAGUANG, choose.getText().toString());
		assertEquals(1, Util.getsPrefernces(a).getInt("CompanyID", 0));

		// A QR frame holding user 1's card is saved as a contact of the chosen company.
		scan(a, frame(BarcodeFormat.QR_CODE, card(1), 440, 440));
		assertEquals("二维码已保存", ShadowToast.getTextOfLatestToast());
		assertEquals("王明", dbm.getContacts(1).get(0).get("ContactName"));

		// An EAN-13 frame opens a remark dialog titled with the code; the bar code is saved only
		// after OK is pressed.
		scan(a, frame(BarcodeFormat.EAN_13, "6901234567892", 400, 160));
		AlertDialog mark = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("条码：6901234567892", shadowOf(mark).getTitle().toString());
		((EditText) mark.findViewById(R.id.addmark_edit)).setText("红色");
		mark.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "条码已保存".equals(ShadowToast.getTextOfLatestToast()));
		// The bar code's demand is the second local row returned by getDemands(0).
		int demandId = SysUtil.ObjToInt(dbm.getDemands(0).get(1).get("DemandID"));
		HashMap<String, Object> bar = dbm.getBarProducts(demandId).get(0);
		assertEquals("6901234567892", bar.get("BarCode"));
		assertEquals("红色", bar.get("Remark"));
		// The count is stored as text, and one scan gives 1.
		assertEquals("1", bar.get("Count"));
	}

	@Test
	public void myDemandsSyncFromServerSearchAndDeleteEverywhere() throws Exception {
		int me = signIn();
		// Two server orders for the same expo but different companies and contacts.
		order(me, 1, 1, 1, "6901234567892");
		order(me, 1, 3, 3, "6907654321000");
		Common.isOn = true;
		MyDemandActivity hub = Robolectric.buildActivity(MyDemandActivity.class).setup().get();
		ListView rows = (ListView) hub.findViewById(R.id.list_myexpo);
		// Row 0 of the hub opens the demand list, which syncs the orders from the server.
		rows.performItemClick(null, 0, 0);
		final DemandListActivity a = Robolectric.buildActivity(DemandListActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list_demand);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(EXPO1, text(row(list, 0), R.id.tvInfo));
		assertEquals(HUAGUANG, text(row(list, 0), R.id.tvInfo2));
		// Synced rows are marked as already submitted.
		assertTrue(text(row(list, 0), R.id.tvInfo3).contains("已提交"));

		a.findViewById(R.id.btnRight).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.edKeyword)).setText("恒力");
		// The keyword filter runs on the loaded rows without waiting, so the single remaining row
		// is company 3's.
		search.findViewById(R.id.dialogBtnOk).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("恒力机械制造厂", text(row(list, 0), R.id.tvInfo2));

		// Deleting the filtered row removes it from the list, from the server's UserOrders and
		// from the local table.
		contextMenu(a, 0);
		assertEquals(0, list.getAdapter().getCount());
		// Only company 1's order, with contact 1, is left on the server and in the local database.
		waitFor(() -> server.rows("UserOrders").size() == 1);
		assertEquals(1, server.rows("UserOrders").get(0).get("CompanyID"));
		assertEquals(1, DBManager.getInstance(a).getDemands(0).size());
		assertEquals(1, DBManager.getInstance(a).getDemands(0).get(0).get("ContactID")); // the order's contact
	}

	@Test
	public void customersDemandsFromNotificationRefreshAndShowTheirContact() throws Exception {
		// Signed in as the owner of company 1, so orders placed with company 1 are this user's
		// customer demands.
		int me = login("wangming"); // owns 华光电子
		// User 4 orders from company 1 with contact 0, so the shown contact must come from the
		// ordering user.
		order(4, 1, 1, 0, "6901234567892"); // 陈杰 of 星辰贸易公司 orders from 华光电子
		Common.isOn = true;
		// Type 1 opens the list of demands that customers sent to this user, as a notification
		// would.
		Intent notification = new Intent(app, DemandListActivity.class).putExtra("Type", 1).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ActivityController<DemandListActivity> c = Robolectric.buildActivity(DemandListActivity.class, notification).setup();
		final DemandListActivity a = c.get();
		final ListView list = (ListView) a.findViewById(R.id.list_demand);
		// Pulls the new orders into the local database and refreshes the open list.
		new UpdateQRCode(app, me, 1).start(); // what the poll's SaveDemand receiver runs
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("星辰贸易公司", text(row(list, 0), R.id.tvInfo2));
		// The marker is visible while the demand has not been opened.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tvInfo3).getVisibility());

		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		// The demand keeps Type 1, and for such a demand DemandActivity hides the commit button
		// and the user's own info.
		assertEquals(1, open.getIntExtra("Type", -1));
		DemandActivity d = Robolectric.buildActivity(DemandActivity.class, open).setup().get();
		assertEquals("陈杰", ((TextView) d.findViewById(R.id.demand_contact_tv)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.btn_commit).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.demand_myinfo_layout).getVisibility());

		c.pause().stop().restart().start().resume(); // back from the demand: the list reloads
		// Opening the demand cleared the marker, and the reload after the return shows this.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.tvInfo3).getVisibility());
		Thread.sleep(1100); // the next poll asks for orders after the last one's second
		order(4, 3, 1, 0, "6907654321000");
		// From here the app's AsyncTasks queue up on the worker, so each stage can be run in turn.
		PausedExecutorService worker = new PausedExecutorService(); // the app's background work runs only in runAll
		ShadowPausedAsyncTask.overrideExecutor(worker);
		new UpdateQRCode(app, me, 1).start();
		worker.runAll(); // the sync saves the order and broadcasts UPDATE_COMPLETE
		// Lets the main looper deliver the broadcast that the sync sent.
		shadowOf(Looper.getMainLooper()).idle();
		worker.runAll(); // the receiver's reload
		assertEquals(1, list.getAdapter().getCount()); // the shown list changes only on the UI thread
		// The second order appears once the reload's result is posted to the UI thread.
		waitFor(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void demandPicksContactSubmitsEachBarCodeAndCanBeChangedAgain() throws Exception {
		int me = signIn();
		DBManager dbm = DBManager.getInstance(app);
		// The card of user 1 gives the company a contact to pick.
		SysUtil.SaveQR(app, dbm, card(1), 0);
		int id = demand(dbm);
		// A second bar code with an empty remark, so the demand has two rows and yields two
		// orders.
		SysUtil.SaveBar(dbm, "6907654321000", "", 1, 1, 0);
		Intent open = new Intent(app, DemandActivity.class).putExtra("Type", 0).putExtra("DemandID", id);
		final DemandActivity a = Robolectric.buildActivity(DemandActivity.class, open).setup().get();
		ViewGroup titles = (ViewGroup) a.findViewById(R.id.list1);
		// The first two title rows show the expo name and then the company name.
		assertEquals(EXPO1, text(titles.getChildAt(0), R.id.item_title));
		assertEquals(HUAGUANG, text(titles.getChildAt(1), R.id.item_title));
		TextView contact = (TextView) a.findViewById(R.id.demand_contact_tv);
		assertEquals("选择联系人", contact.getText().toString());
		// The contact picker lists the company's contacts; picking row 0 puts that name in the
		// text view.
		a.findViewById(R.id.demand_contact_layout).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
		assertEquals("王明", contact.getText().toString());

		a.findViewById(R.id.demand_myinfo_layout).performClick();
		Intent card = shadowOf(a).getNextStartedActivity();
		assertEquals(MyCardActivity.class.getName(), card.getComponent().getClassName());
		// Type is passed as a string extra here, not as an int.
		assertEquals("3", card.getStringExtra("Type"));

		ViewGroup bars = (ViewGroup) a.findViewById(R.id.list_bar);
		((EditText) bars.getChildAt(0).findViewById(R.id.edit1)).setText("5");
		Button commit = (Button) a.findViewById(R.id.btn_commit);
		assertEquals("提交", commit.getText().toString());
		commit.performClick();
		// Submitting uploads one order per bar code and then finishes with RESULT_OK.
		waitFor(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		List<Map<String, Object>> orders = server.rows("UserOrders");
		assertEquals(2, orders.size());
		// The first order carries the first bar code's remark and edited count, and the picked
		// contact's id.
		assertEquals("6901234567892", orders.get(0).get("QRCode"));
		assertEquals("5", orders.get(0).get("PdtQuanlity"));
		assertEquals("红色", orders.get(0).get("Appendix"));
		assertEquals(1, orders.get(0).get("ContactID"));
		assertEquals(me, orders.get(1).get("MyUserID"));
		// State 1 marks the local demand as submitted.
		assertEquals(1, dbm.getDemand(0, id).get("State"));

		// Reopening a submitted demand shows the change label instead of the submit label.
		final DemandActivity again = Robolectric.buildActivity(DemandActivity.class, open).setup().get();
		final Button change = (Button) again.findViewById(R.id.btn_commit);
		assertEquals("修改", change.getText().toString());
		PausedExecutorService worker = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(worker);
		// Pressing it reopens the demand; the background part runs only when the worker runs.
		change.performClick();
		worker.runAll(); // the reopening's background part
		assertEquals(2, ((EditListView) again.findViewById(R.id.list_bar)).getAdpater().getCount()); // the shown list changes only on the UI thread
		waitFor(() -> "提交".equals(change.getText().toString()));
		// The label goes back to submit, and the local state returns to 0 once the UI step has
		// run.
		assertEquals(0, dbm.getDemand(0, id).get("State"));
	}

	@Test
	public void failedSubmitKeepsDemandOpenAndUnsubmitted() throws Exception {
		signIn();
		DBManager dbm = DBManager.getInstance(app);
		int id = demand(dbm);
		final DemandActivity a = Robolectric.buildActivity(DemandActivity.class,
				new Intent(app, DemandActivity.class).putExtra("Type", 0).putExtra("DemandID", id)).setup().get();
		// With the server stopped, every upload fails.
		server.stop();
		a.findViewById(R.id.btn_commit).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The first attempt is cancelled from its progress dialog with the back key.
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // back cancels the upload
		assertFalse(progress.isShowing());
		a.findViewById(R.id.btn_commit).performClick();
		// A second attempt runs to its failure toast; the activity stays open.
		waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals(0, dbm.getDemand(0, id).get("State"));
		// Neither the demand nor its bar row is marked as submitted after a failure.
		assertEquals(0, dbm.getBarProducts(id).get(0).get("State"));
	}

	@Test
	public void demandContactsListBothTablesAndDeleteFromEither() throws Exception {
		signIn();
		DBManager dbm = DBManager.getInstance(app);
		SysUtil.SaveQR(app, dbm, card(1), 0); // scanned card of 王明
		// A company and a contact in the Tome tables, which hold received cards, apart from the
		// scanned contacts table.
		dbm.addCompany_Tome(false, null, 5, "星辰贸易公司", null, null, null, null, null, null, 1);
		dbm.addContact_Tome(7, 4, "陈杰", "13800000004", null, null, null, null, null, 5); // a received contact
		MyDemandActivity hub = Robolectric.buildActivity(MyDemandActivity.class).setup().get();
		((ListView) hub.findViewById(R.id.list_myexpo)).performItemClick(null, 2, 2);
		CompanyContactsActivity a = Robolectric.buildActivity(CompanyContactsActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listContacts);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("王明", text(row(list, 0), R.id.tvContactsName));
		// The scanned contact comes first and the received one second; the second row's
		// tvContactNumber shows the company name.
		assertEquals("星辰贸易公司", text(row(list, 1), R.id.tvContactNumber));

		// Deleting row 1 empties the Tome table, and deleting row 0 empties the scanned table, so
		// each row is deleted from its own table.
		contextMenu(a, 1);
		assertTrue(dbm.getContactsTome().isEmpty());
		contextMenu(a, 0);
		assertTrue(dbm.getContacts().isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void keywordSearchesKeepTheChosenExpoAndCompany() throws Exception {
		DBManager dbm = DBManager.getInstance(app);
		// All rows share the 1380 phone prefix and two rows share the remark, so each keyword
		// alone would match rows in both expos; a count of 1 shows that the id arguments narrow
		// each search.
		dbm.addExpo(false, null, 1, EXPO1, "13800000001", null, null, null, null, null);
		dbm.addExpo(false, null, 2, "上海家电展", "13800000002", null, null, null, null, null);
		dbm.addCompany(false, null, 1, HUAGUANG, "13800000001", null, null, null, null, null, 1);
		dbm.addCompany(false, null, 3, "恒力机械制造厂", "13800000003", null, null, null, null, null, 2);
		dbm.addContact(11, 1, "王明", "13800000001", null, null, null, null, null, 1);
		dbm.addContact(13, 3, "赵强", "13800000003", null, null, null, null, null, 3);
		SysUtil.SaveBar(dbm, "6901234567892", "红色", 1, 1, 0);
		SysUtil.SaveBar(dbm, "6907654321000", "红色", 2, 3, 0);
		dbm.addProduct(21, 1, "蓝牙耳机", null, null, null, null, null, null, 1, 1);
		assertEquals(1, dbm.getFilterExpos(0, "1380", 1).size());
		assertEquals(1, dbm.getFilterCompanys(0, "1380", 1, 0).size());
		assertEquals(1, dbm.getFilterContacts(0, "1380", 1).size());
		assertEquals(1, dbm.getFilterBarProducts(0, "红色", 1, 0).size());
		assertEquals(1, dbm.getFilterProducts(0, "耳机", 0, 0).size());
	}

	@Test
	public void aFailedBaseDataFetchKeepsTheCachedCitiesAndIndustries() throws Exception {
		signIn(); // base data cached at version 1
		// Marks every base data kind as having a newer server version, so each fetch below tries
		// the server first.
		for (String data : new String[] { "City", "ExpoCity", "Industry", "Interest" })
			WebService.curBaseDataVersion.put(data, 2); // as GetDataUpdate leaves it when the server has newer data
		server.stop();
		// Clears the in-memory lists, so anything found afterwards must have come from the local
		// cache.
		Common.release(); // the app starts again, offline, and loads its base data as LoadActivity does
		WebService.GetAllCitys(app, 1);
		WebService.GetExpoCitys(app, 1);
		WebService.GetAllIndustry(app, 1);
		WebService.GetInterest(app, 1);
		assertFalse(Common.listAllCitys.isEmpty());
		assertTrue(Common.listCitys.size() > 1);
		assertFalse(Common.listIndustry.isEmpty());
		assertFalse(Common.listInterest.isEmpty());
		// The stored version stays at 1 after the failed fetch, so the newer data is requested
		// again on the next start.
		assertEquals(1, Util.getsPrefernces(app).getInt("dataver_AllCity", 0)); // the next start fetches again
	}
}
