/*
 * Robolectric tests of a banner AdView from construction to destroy: page load, bridge calls sent
 * through AdPage, listener messages, URL routing in the WebViewClient, sizing, refusal of a second
 * view or a non-activity context, visibility and retry after a failed load. The banner helper
 * attaches a fresh view whose listener appends every bundle to messages.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.baidu.mobads.page.AdPage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    static final String PAGE = "http://adserver.example/ads/index";

    final List<Bundle> messages = new ArrayList<Bundle>();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Each call sets the static SID and loader again, so every test starts from the same globals.
     */
    AdView banner(int width, int height) {
        AdView.setAppSid("sid1");
        AdView.setProxyLoader(getClass().getClassLoader());
        AdView adView = new AdView(activity, null, true, 0, "id");
        adView.setListener(msg -> messages.add(msg.getData()));
        RelativeLayout layout = new RelativeLayout(activity);
        layout.addView(adView, new RelativeLayout.LayoutParams(width, height));
        activity.setContentView(layout);
        // Idling lets work posted during the attach run before the test inspects the view.
        ShadowLooper.idleMainLooper();
        return adView;
    }

    List<String> methods() {
        List<String> names = new ArrayList<String>();
        for (Bundle b : messages) {
            names.add(b.getString("method"));
        }
        return names;
    }

    @Test
    public void bannerRunsFromItsStart() throws Exception {
        AdView adView = banner(-1, -2);
        AdPage page = new AdPage(adView);
        // The view has started loading the ad page on the server and is the instance registered
        // for its activity.
        assertTrue(page.lastCall(), page.lastCall().startsWith(PAGE));
        assertSame(adView, AdView.getInstance(activity));

        page.send("onInited", "{\"inited\":true}");
        assertTrue(adView.getAdContainer().isJsReady());
        page.send("getConfs", "{\"token\":\"t1\"}");
        String answer = page.lastCall();
        assertTrue(answer, answer.startsWith("javascript:") && answer.contains("t1"));
        // The answer is a javascript: call carrying the config as a single-quoted JSON literal;
        // the substring runs from the brace after the first quote to the brace before the last
        // one.
        JSONObject confs = new JSONObject(answer.substring(answer.indexOf("'{") + 1, answer.lastIndexOf("}'") + 1));
        assertEquals("sid1", confs.getString("APPSID"));
        assertEquals(activity.getPackageName(), confs.getString("PACK"));
        assertEquals("host-channel", confs.getString("CHID"));
        assertEquals(AdSettings.getCdnRegion(activity), confs.getString("SN"));

        page.send("onAdShow", "{}");
        page.send("onAdSwitch", "{}");
        // Two failures are sent, failCode 0 and 1, yet the expected list holds one onAdFailed,
        // after an onAdReady.
        page.send("onAdFailed", "{\"failCode\":0}");
        page.send("onAdFailed", "{\"failCode\":1}");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("onAdReady", "onAdShow", "onAdSwitch", "onAdFailed"), methods());
        assertEquals("广告资源获取失败", messages.get(3).getString("p_reason"));

        AdWebView webView = adView.getAdContainer();
        adView.destroy();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(Shadows.shadowOf(webView).wasDestroyCalled());
        assertEquals(null, webView.getParent());
    }

    @Test
    public void onlyTheViewsOwnSiteLoadsInItOrGetsTheConfs() {
        AdView adView = banner(-1, -2);
        AdPage page = new AdPage(adView);
        AdWebView webView = adView.getAdContainer();
        WebViewClient client = webView.getWebViewClient();
        // Both URLs are overridden: the server's own page loads in the same WebView, while another
        // site becomes the data of the next started activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://adserver.example/ads/next.htm"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/p"));
        assertEquals("http://adserver.example/ads/next.htm", page.lastCall());
        assertEquals("https://other.example/p", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        // Once another site starts loading in the view, getConfs gets no answer carrying the
        // token.
        client.onPageStarted(webView, "https://other.example/p", null);
        page.send("getConfs", "{\"token\":\"t2\"}");
        assertFalse(page.lastCall().contains("t2"));
    }

    @Test
    public void aCallWithoutParamsOrAfterTheViewIsCollectedStillReports() {
        AdView adView = banner(-1, -2);
        AdWebView webView = adView.getAdContainer();
        // A mobads-scheme resource URL with no parameters still reports its event.
        webView.getWebViewClient().onLoadResource(webView, "mobads://onAdShow");
        // Clearing the JS interface's weak reference to the view, as a collection would, must not
        // stop the next event from reaching the listener.
        webView.jsInterface.adViewRef.clear();
        new AdPage(adView).send("onAdFailed", "{\"failCode\":0}");
        assertEquals(List.of("onAdShow", "onAdFailed"), methods());
    }

    @Test
    public void bannerSizesItselfByTheScreen() {
        int shorter = Math.min(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
        float density = activity.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams p = banner(-1, -2).getLayoutParams();
        // Width is the screen's shorter side and height 15% of it: a 320-pixel side gives (int)
        // (320 * 0.15f) = 48.
        assertEquals(shorter, p.width);
        assertEquals((int) (shorter * 0.15f), p.height);
        ViewGroup.LayoutParams q = new ViewGroup.LayoutParams(10, 10);
        // A view in an activity that was never set up turns any layout params into 200 by 30 dp,
        // so at density 2 into 400 by 60 pixels.
        new AdView(Robolectric.buildActivity(Activity.class).get(), null, true, 0, "id2").setLayoutParams(q);
        assertEquals((int) (200 * density), q.width);
        assertEquals((int) (30 * density), q.height);
    }

    @Test
    public void aSecondViewInOneActivityIsRefused() {
        banner(-1, -2);
        try {
            // The same activity already holds a banner, so the constructor throws
            // SecurityException.
            new AdView(activity, null, true, 0, "id");
            fail();
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void aViewOutsideAnActivityIsRefused() {
        try {
            // An application context is refused with SecurityException.
            new AdView(activity.getApplicationContext(), null, true, 0, "id");
            fail();
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void visibilityFollowsTheReasons() {
        AdView adView = banner(-1, -2);
        // A shown banner reports the reason "false"; setStopped switches it to "stopped" until
        // cleared.
        assertEquals("false", adView.getInvisibleReason());
        adView.setStopped(true);
        assertEquals("stopped", adView.getInvisibleReason());
        adView.setStopped(false);
        new AdPage(adView).send("onInited", "{\"inited\":true}");
        adView.setVisibility(0);
        assertEquals(0, adView.getVisibility());
        ((ViewGroup) adView.getParent()).setVisibility(4);
        assertEquals("proxyInvisible", adView.getInvisibleReason());
        // An explicit INVISIBLE still leaves getVisibility at 0, so AdView's own rules, not the
        // requested value, decide.
        adView.setVisibility(4);
        assertEquals(0, adView.getVisibility());
    }

    @Test
    public void aFailedPageLoadReportsOnceAndReloads() {
        AdView adView = banner(-1, -2);
        AdWebView webView = adView.getAdContainer();
        String url = webView.url;
        // The same load error arrives twice, yet one onAdFailed is expected and the view keeps its
        // loading flag.
        webView.getWebViewClient().onReceivedError(webView, -2, "down", url);
        ShadowLooper.idleMainLooper();
        webView.getWebViewClient().onReceivedError(webView, -2, "down", url);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("onAdFailed"), methods());
        assertTrue(webView.loading);
        webView.loadUrl("about:blank");
        // Running the retry task after the view moved to another URL must load the original page
        // address again.
        new RetryTimerTask(webView).run();
        ShadowLooper.idleMainLooper();
        assertEquals(url, Shadows.shadowOf(webView).getLastLoadedUrl());
    }
}
