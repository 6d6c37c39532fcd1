/*
 * Exercises the download stack against a local AdServer that serves a 30000-byte apk.
 * ApkDownloader fetches files and stores per-package records through DownloadStore, DownloadHelper
 * resumes them, and CancelDLActivity, hosted in AppActivity, lists them in three groups. Records
 * are flat string maps with keys the tests set and read, such as dl, status, name, url,
 * cancelState and dlWay. Reports from the screen go to /dlmgr on the server and are matched by
 * regex. RemoteUtils.serverUrl, RemoteUtils.adListJson and CancelDLActivity.active are statics, so
 * up and down set and restore them around each test.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.*;
import android.widget.ExpandableListView;

import com.baidu.mobads.AppActivity;
import com.baidu.mobads.remote.download.*;
import com.baidu.mobads.remote.util.RemoteUtils;
import com.baidu.mobads.server.AdServer;

import java.io.File;
import java.util.*;
import java.util.function.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * old keeps the shared server URL so that down can put it back. dir is the download directory
	 * that record names are resolved against.
	 */
	String dir = DownloadHelper.getDownloadDir(app), old = RemoteUtils.serverUrl, apk;
	AdServer server;
	CancelDLActivity s;

	@Before
	public void up() throws Exception {
		server = new AdServer();
		// 30000 zero bytes: both the contentLength and the file length the first test checks.
		server.put("/a.apk", new byte[30000]);
		RemoteUtils.serverUrl = server.url();
		apk = RemoteUtils.serverUrl + "/a.apk";
		RemoteUtils.adListJson = null;
	}

	@After
	public void down() {
		// Cleared after each test, as the long-press test also does before each reopen, so a
		// screen one test left open does not carry into the next.
		CancelDLActivity.active = false;
		RemoteUtils.serverUrl = old;
		server.stop();
	}

	/**
	 * Polls c, running the main looper between checks every 20 ms. The assertion fails on the
	 * 501st check, about 10 s in.
	 */
	static void until(BooleanSupplier c) throws Exception {
		for (int i = 0; !c.getAsBoolean(); i++) {
			assertTrue(i < 500);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	JSONObject rec(String pkg) {
		// Null when the package has no record.
		return DownloadStore.loadAll(app).optJSONObject(pkg);
	}

	/**
	 * kv alternates key and value, so put("p.a", "dl", "3", "name", "a.apk") stores {dl=3,
	 * name=a.apk}. An odd count throws on the missing value.
	 */
	void put(String pkg, String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		DownloadStore.update(app, pkg, m);
	}

	/**
	 * Joins the values with spaces in key order and writes "null" for a missing key, so v("p.b",
	 * "dl", "status") gives "2 FAILED". Throws if the package has no record.
	 */
	String v(String pkg, String... keys) {
		String out = "";
		for (String k : keys)
			out += " " + rec(pkg).opt(k);
		return out.trim();
	}

	void reported(String q) throws Exception {
		// Copies the request list first so the stream reads a snapshot rather than the live list.
		// q is a regex matched anywhere after /dlmgr?.
		until(() -> new ArrayList<>(server.requests).stream().anyMatch(r -> r.matches("/dlmgr\\?.*" + q + ".*")));
	}

	AppActivity open(Intent i) {
		AppActivity a = Robolectric.buildActivity(AppActivity.class, i).setup().get();
		// The hosted screen is kept in s for the helpers below.
		s = (CancelDLActivity) a.screen;
		return a;
	}

	AppActivity open(String from, int canDelete, String adList) {
		return open(new Intent().putExtra("remote_activity", CancelDLActivity.class.getName())
				.putExtra("from", from).putExtra("canDelete", canDelete).putExtra("adList", adList));
	}

	/**
	 * Scans the three groups for the package and maps its child position to a flat list position.
	 * Returns -1 when no child matches.
	 */
	int flat(String pkg) {
		for (int g = 0; g < 3; g++)
			for (int c = 0; c < s.adapter.getChildrenCount(g); c++)
				if (((AppItem) s.adapter.getChild(g, c)).getPackageName().equals(pkg))
					return s.listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
		return -1;
	}

	/**
	 * Gives the child counts of the three groups as digits, so "311" means three, one and one. It
	 * stays readable only while every count is below ten.
	 */
	String counts() {
		String c = "";
		for (int g = 0; g < 3; g++)
			c += s.adapter.getChildrenCount(g);
		return c;
	}

	boolean longPress(String pkg) {
		Dialog d = ShadowDialog.getLatestDialog();
		// True only when the long press put up a new dialog.
		s.listView.getOnItemLongClickListener().onItemLongClick(s.listView, null, flat(pkg), 0);
		return d != ShadowDialog.getLatestDialog();
	}

	Dialog tap(String pkg) {
		s.listView.performItemClick(null, flat(pkg), 0);
		// The latest dialog may be an older one if the tap opened none; the repeated p.r tap
		// relies on this.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * -1, -2 and -3 are AlertDialog's positive, negative and neutral buttons.
	 */
	void press(Dialog d, int button) {
		((AlertDialog) d).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void apkDownloadsInstallsAndItsNotificationOpensTheScreen() throws Exception {
		// org.json accepts the single quotes in the extra JSON. The test waits for the install
		// screen that the finished download starts.
		new ApkDownloader(app, apk, "A", "p.a", "{'adid':7}");
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		// Worked record for a clean download: dl 3, status DOWNLOADED, 30000 bytes, one download,
		// and adid 7 from the extra JSON.
		assertEquals("3 DOWNLOADED 30000 1 7", v("p.a", "dl", "status", "contentLength", "dlCnt", "adid"));
		File f = new File(dir + v("p.a", "name"));
		assertEquals(Uri.fromFile(f), shadowOf(app).getNextStartedActivity().getData());
		assertEquals(30000, f.length());
		// The server does not serve this path, so the download ends as dl 2, FAILED, with a toast.
		new ApkDownloader(app, apk + "x", "B", "p.b", "{}");
		until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2 FAILED", v("p.b", "dl", "status"));
		NotificationManager nm = (NotificationManager) app.getSystemService("notification");
		// Opens the screen through the first notification's content intent, which reports
		// from=notif.
		open(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
		assertEquals("110", counts());
		reported("&from=notif&rcmdCnt=0");
	}

	@Test
	public void screenListsStartsCancelsResumesAndReports() throws Exception {
		put("p.a", "dl", "3", "name", "a.apk");
		new File(dir).mkdirs();
		new File(dir + "a.apk").createNewFile();
		put("p.r", "dl", "1", "url", apk);
		put("p.f", "dl", "2", "url", apk);
		put("p.x", "dl", "2");
		put("p.n", "dl", "3", "name", "b.apk");
		// Every capital A is replaced by the apk URL, so p.m gets the served apk as both url and
		// icon.
		AppActivity a = open("mgr", 0, "{'ad':[{'pk':'p.a'},{'pk':'p.m','url':'A','icon':'A'}]}".replace("A", apk));
		assertEquals("311", counts());
		reported("&from=mgr&rcmdCnt=1&adListState=1");
		// The recommended icon is saved in the download directory as the hashed package name plus
		// .png.
		until(() -> new File(dir + RemoteUtils.hashName("p.m") + ".png").exists());
		s.listView.expandGroup(1);
		tap("p.a");
		assertEquals(Uri.fromFile(new File(dir + "a.apk")), shadowOf(a).getNextStartedActivity().getData());
		tap("p.m");
		// Tapping the recommended p.m takes the counts from 311 to 410: the last group empties and
		// the first gains one.
		assertEquals("410", counts());
		until(() -> s.adapter.getChildrenCount(1) == 2);
		// Flat position 0 is the first group's header row.
		s.listView.performItemClick(null, 0, 0);
		press(tap("p.r"), -2); // 取消下载
		// Cancelling p.r leaves dl 2 with cancelState 3.
		assertEquals("2 3", v("p.r", "dl", "cancelState"));
		// A second tap on the cancelled p.r opens no new dialog.
		assertSame(ShadowDialog.getLatestDialog(), tap("p.r"));
		press(tap("p.f"), -1); // 继续下载
		press(tap("p.x"), -3); // 仅WIFI下载
		reported("p.x&.*dlWay=1&from=DOWNLOADING&to=WIFI_ONLY&rcmdCnt");
		until(() -> s.adapter.getChildrenCount(1) == 4);
		// Key code 4 is KEYCODE_BACK. Leaving sends the end-of-page report and one transition
		// report for each changed item.
		a.onKeyDown(4, null);
		reported("&from=endMgrPage&rcmdCnt=1");
		reported("p.m&.*&from=NONE&to=DOWNLOADED&order");
		reported("p.r&.*&from=DOWNLOADING&to=DOWNLOADED&order");
		reported("p.x&.*dlWay=1&from=DOWNLOADING&to=WIFI_ONLY&order=3_4");
	}

	@Test
	public void aSecondScreenFinishesOnlyWhileTheFirstIsOpen() {
		Intent i = new Intent().putExtra("remote_activity", CancelDLActivity.class.getName()).putExtra("from", "mgr");
		var first = Robolectric.buildActivity(AppActivity.class, i).setup();
		// A second screen that is opened and destroyed while the first stays up does not clear
		// that state, so the third screen still finishes.
		Robolectric.buildActivity(AppActivity.class, i).setup().destroy();
		assertTrue(open(i).isFinishing());
		first.destroy(); // closed without the back key
		assertFalse(open(i).isFinishing());
	}

	@Test
	public void longPressDeletesWhereCanDeleteAllows() throws Exception {
		put("p.r", "dl", "2");
		put("p.s", "dl", "2");
		put("p.a", "status", "DONE");
		// One pair per bit: canDelete 1 refuses p.a and allows p.r, and canDelete 2 refuses p.s
		// and allows p.a, the DONE record.
		String[] pk = { "p.a", "p.r", "p.s", "p.a" };
		for (int bit = 0; bit < 2; bit++) {
			// Reset before each open so that the screen from the previous round does not make this
			// one finish.
			CancelDLActivity.active = false;
			open("mgr", 1 << bit, "{}");
			s.listView.expandGroup(0);
			s.listView.expandGroup(1);
			assertFalse(longPress(pk[2 * bit]));
			assertTrue(longPress(pk[2 * bit + 1]));
			press(ShadowDialog.getLatestDialog(), -1); // 删除
			assertEquals(null, rec(pk[2 * bit + 1]));
			assertEquals(-1, flat(pk[2 * bit + 1]));
		}
	}

	@Test
	public void resumeStartsWhatShouldRunAndWifiNotifFinishes() throws Exception {
		// p.r should resume, p.w only on wifi (dlWay 1), p.c was cancelled and p.f failed. A
		// record that resumes gets a status key.
		put("p.r", "dl", "1", "url", apk);
		put("p.w", "dl", "1", "url", apk, "dlWay", "1");
		put("p.c", "dl", "1", "cancelState", "3");
		put("p.f", "dl", "2");
		for (int wifi = 0; wifi < 2; wifi++) {
			DownloadHelper.resumeDownloads(app);
			String on = "";
			for (String p : "p.r p.w p.c p.f".split(" "))
				on += rec(p).has("status") ? p : "";
			assertEquals(wifi == 0 ? "p.r" : "p.rp.w", on);
			// Type 1 is ConnectivityManager.TYPE_WIFI, and the type name is set to WIFI by
			// reflection.
			NetworkInfo ni = ShadowNetworkInfo.newInstance(null, 1, 0, true, true);
			ReflectionHelpers.setField(ni, "mTypeName", "WIFI");
			shadowOf((ConnectivityManager) app.getSystemService("connectivity")).setActiveNetworkInfo(ni);
		}
		until(() -> v("p.r", "dl").equals("3") && v("p.w", "dl").equals("3"));
		// With both downloads done, a screen opened from the notification finishes at once and
		// reports swi=true.
		assertTrue(open("notif", 0, "{}").isFinishing());
		reported("&swi=true&.*&from=notif&rcmdCnt=0");
	}
}
