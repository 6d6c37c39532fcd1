/*
 * Checks the floating icon and its dialog, driven by FloatingController, against a local AdServer.
 * start launches the controller with an item list and extra JSON, waits while it is launching, and
 * returns the icon view. drag and tap feed touch events or item clicks and return the resulting
 * dialog. The icon is clamped to the controller's bounds, snaps to a side, and opens its dialog
 * only on a tap. Items act by their act field and state, and each tap counts toward a static
 * limit. FloatingController, AdManager and FloatingDialog hold statics that setUp clears by
 * reflection.
 */
package com.baidu.mobads.remote.floating;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mobads.patch.ExtraQuery;
import com.baidu.mobads.remote.AdManager;
import com.baidu.mobads.remote.AdView;
import com.baidu.mobads.remote.App2Activity;
import com.baidu.mobads.remote.download.DownloadHelper;
import com.baidu.mobads.remote.download.DownloadStore;
import com.baidu.mobads.remote.util.RemoteUtils;
import com.baidu.mobads.server.AdServer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FloatingTest {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AdServer server;
    /**
     * Saved so that tearDown can restore the shared static.
     */
    String serverUrl = RemoteUtils.serverUrl;
    FloatingController fc;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        RemoteUtils.serverUrl = server.url();
        AdView.setProxyLoader(getClass().getClassLoader());
        // a new app: no controller, manager or tap count from an earlier test
        for (Object[] f : new Object[][] {{FloatingController.class, "instance", null}, {AdManager.class, "instance", null},
                {FloatingDialog.class, "clickCount", 0}}) {
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            // The target is null because the fields are static.
            field.set(null, f[2]);
        }
        fc = FloatingController.getInstance(activity);
    }

    @After
    public void tearDown() {
        RemoteUtils.serverUrl = serverUrl;
        server.stop();
    }

    View start(String items, String extra) throws Exception {
        FloatingController.start(activity, new JSONArray(items), "icon_duli", new JSONObject(extra));
        // Waits up to 500 rounds of 10 ms while the controller is still launching.
        for (int i = 0; i < 500 && fc.launching; i++) Thread.sleep(10);
        ShadowLooper.idleMainLooper();
        return fc.holder.view;
    }

    /** Down at (x, y), a move by (dx, dy), up; the dialog that opened. */
    Dialog drag(View v, int x, int y, int dx, int dy) {
        for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // k is 0 for the down event and 1 after it, so the move and up events both land at (x
            // + dx, y + dy).
            int k = a == MotionEvent.ACTION_DOWN ? 0 : 1;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, x + k * dx, y + k * dy, 0));
        }
        return ShadowDialog.getLatestDialog();
    }

    FloatingDialog tap(int pos) {
        // Opens the dialog for the icon, then clicks the row that holds the icon of item pos.
        fc.open(activity, fc.holder);
        FloatingDialog d = (FloatingDialog) ShadowDialog.getLatestDialog();
        ((View) d.items.get(pos).iconView.getParent()).performClick();
        return d;
    }

    @Test
    public void theIconOpensTheDialogAndAnItemRuns() throws Exception {
        // Declaring the in-app activity lets act 1 open the landing page inside the app.
        Shadows.shadowOf(activity.getPackageManager()).addActivityIfNotPresent(
                new ComponentName(activity, RemoteUtils.getAppActivityName()));
        View v = start("[{\"act\":1,\"url\":\"http://land.example/p\",\"adid\":7,\"typesrc\":3,\"icon\":\""
                + FloatingController.class.getResource("/res/floating_add_png") + "\"}]", "{\"k\":\"v\"}");
        assertTrue(v.isAttachedToWindow());
        // The icon starts on the left edge.
        assertEquals(0, v.getLeft());
        // A drag of zero counts as a tap.
        Dialog d = drag(v, 10, 300, 0, 0);
        assertTrue(d.isShowing());
        FloatingController.FloatingItem fi = ((FloatingDialog) d).items.get(0);
        // Waits up to 500 rounds for the item's icon to load from its classpath URL.
        for (int i = 0; i < 500 && fi.iconView.getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(fi.iconView.getDrawable());
        ((View) fi.iconView.getParent()).performClick();
        assertFalse(d.isShowing());
        Intent in = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(App2Activity.class.getName(), in.getStringExtra("remote_activity"));
        assertEquals("http://land.example/p", in.getStringExtra("curl"));
        String stat = "";
        for (int i = 0; i < 500 && !stat.startsWith("/stat?type=36&"); i++, Thread.sleep(10)) {
            // The greedy leading .* makes this pick the last /stat entry in the request list.
            stat = server.requests.toString().replaceAll(".*(/stat[^,\\]]*).*", "$1");
        }
        // tag is the extra JSON {"k":"v"}, URL-encoded; pos, adid and typesrc come from the
        // clicked item.
        assertTrue(stat, stat.contains("&from=icon_duli&tag=%7B%22k%22%3A%22v%22%7D&pos=0&adid=7&typesrc=3&state=0&"));
    }

    @Test
    public void aDragStaysInBoundsAndSnapsToItsSideAndOnlyATapOpens() throws Exception {
        View v = start("[]", "{}");
        // A 1000 px drag is clamped to maxX and maxY and is not a tap, so no dialog opens.
        assertNull(drag(v, 20, 235, 1000, 1000));
        assertEquals(fc.maxX, v.getRight());
        assertEquals(fc.maxY, v.getBottom());
        assertFalse(fc.holder.onLeft);
        // -1 is RelativeLayout.TRUE, so the icon is now aligned to the parent's right.
        assertEquals(-1, ((RelativeLayout.LayoutParams) v.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        drag(v, 300, 450, -1000, -1000);
        // Dragged back up and left, the icon stops at minY and sits on the left.
        assertEquals(fc.minY, v.getTop());
        assertTrue(fc.holder.onLeft);
        // A 15 px move on one axis counts as a drag, while 14 px on both axes still counts as a
        // tap, so the cut is not by straight-line distance.
        assertNull(drag(v, 20, 20, 15, 0));
        assertTrue(drag(v, 20, 20, 14, 14).isShowing());
    }

    @Test
    public void theHostsIconSlidesAlongItsEdgeAndOpensThroughAdManager() throws Exception {
        // The icon is a drawable id supplied by the host, with closeOnUp set.
        View v = start("[]", "{\"icon\":" + android.R.drawable.star_on + ",\"closeOnUp\":true}");
        int top = v.getTop();
        assertNull(drag(v, 20, 235, 100, 50));
        assertEquals(0, v.getLeft());
        // The host's icon stays on its edge: the 100 px horizontal move is dropped and only the 50
        // px vertical move applies.
        assertEquals(top + 50, v.getTop());
        assertTrue(drag(v, 20, 290, 19, 19).isShowing());
        // Opening the dialog removed the icon from its parent.
        assertNull(v.getParent());
    }

    @Test
    public void aDownloadItemGoesByItsState() throws Exception {
        new File(DownloadHelper.getDownloadDir(activity)).mkdirs();
        new File(DownloadHelper.getDownloadDir(activity) + "d.apk").createNewFile();
        // p.done is recorded as downloaded with its file present, p.new has no record, and the
        // host's own package is used as the third item.
        DownloadStore.update(activity, "p.done", new HashMap<String, String>(Map.of("dl", "3", "name", "d.apk")));
        start("[{\"act\":2,\"pk\":\"p.new\",\"url\":\"" + server.url() + "/n.apk\"},{\"act\":2,\"pk\":\"p.done\"},"
                + "{\"act\":2,\"pk\":\"" + activity.getPackageName() + "\"}]", "{}");
        // The three items get actions 0, 1 and 2 from their states.
        assertEquals("0 1 2", fc.items.get(0).action + " " + fc.items.get(1).action + " " + fc.items.get(2).action);
        ExtraQuery.calls.clear();
        tap(0);
        assertTrue(DownloadStore.loadAll(activity).has("p.new"));
        // Waits up to 5 s for p.new's download to stop; the server has no file for it.
        for (int i = 0; i < 500 && DownloadHelper.isDownloading("p.new"); i++) Thread.sleep(10);
        tap(1);
        // Tapping the downloaded item opens its apk for install.
        assertEquals("application/vnd.android.package-archive", Shadows.shadowOf(activity).getNextStartedActivity().getType());
        tap(2);
        // The item for the host's own package ends in state DONE.
        assertEquals("DONE", RemoteUtils.getDownloadState(activity, activity.getPackageName(), ""));
        String calls = ExtraQuery.calls.toString();
        // ExtraQuery recorded a v value starting with android_, then a DOWNLOADED status and then
        // an INSTALLED status, in that order.
        assertTrue(calls, calls.matches(".*\"v\":\"android_.*\"status\":\"DOWNLOADED\".*\"status\":\"INSTALLED\".*"));
    }

    @Test
    public void theEleventhTapIsRefused() throws Exception {
        start("[{\"act\":3,\"url\":\"sms:1\"}]", "{}");
        // The first ten taps run the item and close the dialog.
        for (int i = 0; i < 10; i++) {
            assertFalse(tap(0).isShowing());
        }
        // The eleventh tap is refused: the dialog stays open and a toast shows. setUp zeroed
        // clickCount, so the count starts fresh in this test.
        assertTrue(tap(0).isShowing());
        assertEquals("一次不要下载太多，下次继续吧~", ShadowToast.getTextOfLatestToast());
    }
}
