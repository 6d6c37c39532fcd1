/*
 * Drives interstitial and splash AdViews through their page bridge and host views under
 * Robolectric. Each AdView is built with a size code and a listener that appends every message's
 * data to messages. methods() reads back the method names in order so the tests can compare them
 * with expected sequences. Page events arrive through AdPage.send or by calling the JS interface
 * directly, and lastCall() shows what the view last loaded or ran. Interstitials attach to the
 * window's decor view or to a given layout; the video-app kind waits for a layout pass before
 * presenting and shows a countdown overlay.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.page.AdPage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAndSplashTest {
    final List<Bundle> messages = new ArrayList<Bundle>();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();

    /**
     * preloaded and size are passed to the AdView constructor as given; for example, size 6 yields
     * type 4.
     */
    AdView ad(boolean preloaded, int size) {
        AdView adView = new AdView(activity, null, preloaded, size, "id");
        adView.setListener(msg -> messages.add(msg.getData()));
        return adView;
    }

    /**
     * Width -1 is MATCH_PARENT. Idling the main looper lets the layout pass run before the test
     * continues.
     */
    AdView host(AdView adView, int width) {
        RelativeLayout layout = new RelativeLayout(activity);
        layout.addView(adView, new RelativeLayout.LayoutParams(width, -1));
        activity.setContentView(layout);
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

    void preloadEnd(AdView adView) {
        // Calls the JS interface the way the page does to report that preloading ended.
        adView.getAdContainer().getJsInterface().onInterstitialPreloadEnd();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void interstitialRunsFromItsStart() {
        AdView adView = ad(false, 6);
        AdPage page = new AdPage(adView);
        assertEquals(4, adView.type);
        // The page starts at the ad server's index address.
        assertTrue(page.lastCall().startsWith("http://adserver.example/ads/index"));
        page.send("onAdShow", "{}");
        preloadEnd(adView);
        assertEquals(List.of("onAdShow", "onInterstitialPreloadEnd"), methods());

        int children = decor.getChildCount();
        // A second show while the ad is already shown adds nothing more to the decor view.
        adView.showInterstitialAd(activity, null);
        adView.showInterstitialAd(activity, null);
        assertEquals(children + 1, decor.getChildCount());
        assertSame(decor, adView.getParent().getParent());
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        // The ad's top margin matches the top of the visible display frame, so it sits below that
        // edge.
        assertEquals(frame.top, ((ViewGroup.MarginLayoutParams) adView.getLayoutParams()).topMargin);
        assertTrue(page.lastCall().contains("interPresent()"));
        // Removing the ad detaches it from its parent.
        adView.removeInterstitialAd();
        assertEquals(children, decor.getChildCount());
        assertNull(adView.getParent());
        RelativeLayout layout = new RelativeLayout(activity);
        // Given a layout, the ad goes there instead of into the decor view.
        adView.showInterstitialAd(activity, layout);
        assertSame(layout, adView.getParent().getParent());
    }

    @Test
    public void backKeyDismissesBeforeThePageIsReadyAndEndsPlayAfter() {
        AdView adView = ad(true, 7);
        AdPage page = new AdPage(adView);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Before the page reports it is inited, back is consumed and dismisses the ad.
        assertTrue(adView.getAdContainer().onKeyDown(KeyEvent.KEYCODE_BACK, back));
        page.send("onInited", "{\"inited\":true}");
        // Once the page is inited, back is still consumed but runs onAdPlayEnd() in the page
        // instead.
        assertTrue(adView.getAdContainer().onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(page.lastCall().contains("onAdPlayEnd()"));
        assertEquals(List.of("onAdDismissed", "onAdReady"), methods());
    }

    @Test
    public void videoAppInterstitialPresentsAfterPreloadAndCountsDown() {
        AdView adView = host(ad(false, 12), -1);
        AdPage page = new AdPage(adView);
        adView.loadAdForVideoApp(1, 0);
        page.send("onInited", "{\"inited\":true}");
        preloadEnd(adView);
        // Preloading has ended, but presenting waits for a layout pass.
        assertTrue(adView.getAdContainer().isPending());
        adView.requestLayout();
        ShadowLooper.idleMainLooper();
        assertTrue(page.lastCall().contains("interPresent()"));

        page.send("onAdShow", "{}");
        assertEquals(List.of("onAdReady", "onInterstitialPreloadEnd", "onAdShow", "onInterstitialAdPresent"), methods());
        View overlay = (View) adView.timerText.getParent();
        assertSame(adView, overlay.getParent());
        int[] rules = ((RelativeLayout.LayoutParams) overlay.getLayoutParams()).getRules();
        // The countdown sits in the top right corner of the ad.
        assertTrue(rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0 && rules[RelativeLayout.ALIGN_PARENT_TOP] != 0);
        // It counts down once a second: 6, then 4 after two seconds, and by seven seconds the
        // overlay has been removed.
        assertEquals("6", adView.timerText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("4", adView.timerText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(overlay.getParent());
    }

    @Test
    public void aTooSmallAreaIsReportedOnceAndThePageLoadsOnce() {
        AdView adView = ad(true, 13);
        adView.loadAdForVideoApp(1, 0);
        // A second loadAdForVideoApp after a URL has loaded does not load the page again.
        adView.getAdContainer().loadUrl("about:blank");
        adView.loadAdForVideoApp(2, 1);
        assertEquals("about:blank", new AdPage(adView).lastCall());
        preloadEnd(adView);
        // A width of 99 dp, converted to pixels with the density, is too small, so the pending
        // present fails instead.
        host(adView, (int) (99 * activity.getResources().getDisplayMetrics().density)).requestLayout();
        ShadowLooper.idleMainLooper();
        assertFalse(adView.getAdContainer().isPending());
        // The failure is reported once, after the preload end.
        assertEquals(List.of("onInterstitialPreloadEnd", "onAdFailed"), methods());
        assertEquals("广告展现区域过小", messages.get(1).getString("p_reason"));
    }

    @Test
    public void splashRunsFromItsStart() {
        AdPage page = new AdPage(host(ad(true, 8), -1));
        assertTrue(page.lastCall().startsWith("http://adserver.example/ads/index"));
        page.send("onAdShow", "{}");
        assertEquals(List.of("onAdShow", "onSplashAdPresent"), methods());
    }

    @Test
    public void aFailedSplashPageIsReportedOnce() {
        AdWebView webView = host(ad(true, 8), -1).getAdContainer();
        // An error on a png reports nothing, an error on another page reports once, and an error
        // on the ad's own URL adds no second report.
        for (String url : new String[] {"http://adserver.example/ads/a.png", "http://adserver.example/ads/_dp.htm", webView.url}) {
            // -2 is WebViewClient.ERROR_HOST_LOOKUP.
            webView.getWebViewClient().onReceivedError(webView, -2, "down", url);
            ShadowLooper.idleMainLooper();
            assertEquals(url.endsWith("png") ? 0 : 1, messages.size());
        }
        assertEquals("广告资源获取失败", messages.get(0).getString("p_reason"));
    }
}
