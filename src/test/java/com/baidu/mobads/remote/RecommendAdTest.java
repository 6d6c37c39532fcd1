/*
 * Checks RecommendAd's icon ad and its wall screen against a local AdServer. bind lays the icon
 * out in a 100 px frame and calls bindIcon, which requests the ad from /icon, loads the icon image
 * and is ready once clickUrl is set. A show is reported to the listener, and the win URL
 * requested, only once enough of the icon is on screen. A click requests the click log URL and
 * opens the landing page. serve and stop set and reset the shared RemoteUtils.serverUrl around
 * each test.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mobads.AppActivity;
import com.baidu.mobads.page.AdPage;
import com.baidu.mobads.server.AdServer;
import com.baidu.mobads.remote.util.RemoteUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RecommendAdTest {
    final List<String> methods = new ArrayList<String>();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AdServer server;
    RecommendAd ad = new RecommendAd();
    ImageView icon = new ImageView(activity);

    @Before
    public void serve() throws Exception {
        server = new AdServer();
        RemoteUtils.serverUrl = server.url();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG, encoded on the JVM with ImageIO, served as the icon image.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        server.put("/icon.png", png.toByteArray());
        // The ad JSON points icon, click log and win at the local server, and the landing page at
        // an outside address that the tests only compare.
        server.put("/icon", ("{\"icon\":\"" + server.url() + "/icon.png\",\"clklogurl\":\"" + server.url()
                + "/clk\",\"winurl\":\"" + server.url() + "/win\",\"curl\":\"http://landing.example/\"}").getBytes());
    }

    @After
    public void stop() {
        server.stop();
        // Sets the shared static back to a fixed address after each test.
        RemoteUtils.serverUrl = "http://adserver.example";
    }

    // binds the icon 100 px square, topMargin px down in a 100 px frame, and waits for the ad's URLs
    void bind(int topMargin) {
        FrameLayout frame = new FrameLayout(activity);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(100, 100);
        p.topMargin = topMargin;
        frame.addView(icon, p);
        FrameLayout root = new FrameLayout(activity);
        root.addView(frame, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        ad.bindIcon(activity, "sid", "id", icon, msg -> methods.add(msg.getData().getString("method")));
        // Binding counts as done once the ad has a click URL, which the click tests need.
        waitFor(() -> ad.clickUrl != null);
    }

    static void waitFor(BooleanSupplier done) {
        // Up to 500 rounds of 10 ms, idling the main looper each time. An interrupt only cuts one
        // sleep short, and the final assert fails if done never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void iconAdShowsAndClicks() {
        bind(0);
        assertNotNull(icon.getDrawable());
        // Half a second of main-looper time passes before the show is checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(List.of("onAdShow"), methods);
        waitFor(() -> server.requests.contains("/win"));
        // The ad is requested with the appsid and id given to bindIcon.
        assertTrue(server.requests.contains("/icon?appsid=sid&id=id"));

        icon.performClick();
        waitFor(() -> server.requests.contains("/clk"));
        assertEquals("http://landing.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(List.of("onAdShow", "onAdClick"), methods);
    }

    @Test
    public void showWaitsForTenPercentOnScreenAndIsReportedOnce() {
        // A top margin of 91 leaves 9 of the icon's 100 rows inside the frame, 9 percent, so four
        // seconds pass with no show.
        bind(91);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(List.of(), methods);
        ((FrameLayout.LayoutParams) icon.getLayoutParams()).topMargin = 90;
        // At margin 90, 10 rows (exactly 10 percent) are visible, enough for the show;
        // requestLayout applies the new margin.
        icon.requestLayout();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(List.of("onAdShow"), methods);
        // Posting handler messages 2 and 1 again must produce neither a second show nor a second
        // win request.
        ad.uiHandler.obtainMessage(2).sendToTarget();
        ad.uiHandler.obtainMessage(1).sendToTarget();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(List.of("onAdShow"), methods);
        waitFor(() -> server.requests.contains("/win"));
        assertEquals(1, Collections.frequency(server.requests, "/win"));
    }

    @Test
    public void aDestroyedAdReportsNothing() {
        bind(0);
        // After destroy, neither the show timer nor a click reports or starts anything.
        ad.destroy();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        icon.performClick();
        assertEquals(List.of(), methods);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!server.requests.contains("/win") && !server.requests.contains("/clk"));
    }

    @Test
    public void wallFillsTheHostScreen() {
        // The wall opens as an AppActivity that hosts WallActivity, named by the remote_activity
        // extra.
        ad.showWall(activity, "wid");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(WallActivity.class.getName(), intent.getStringExtra("remote_activity"));
        AppActivity host = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        AdView wall = ((WallActivity) host.screen).adView;
        // Size 11 and the wall id carry over to the wall's AdView.
        assertEquals(11, wall.adSize);
        assertEquals("wid", wall.adId);
        // The wall spans the full width of the host's decor view.
        assertEquals(host.getWindow().getDecorView().getWidth(), wall.getWidth());
        AdPage page = new AdPage(wall);
        assertTrue(page.lastCall(), page.lastCall().startsWith("http://adserver.example/ads/index"));
        page.send("onInited", "{\"inited\":true}");
        // The inited event makes the wall's web view JS-ready.
        assertTrue(wall.getAdContainer().isJsReady());
    }
}
