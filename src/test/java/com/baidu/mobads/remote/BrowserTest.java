/*
 * Robolectric tests of the in-app browser a landing-page click opens: browser() builds the click
 * intent from a banner in the ad activity, starts AppActivity with it and takes its screen. The
 * four action bar children act as back, forward, reload and close, and actionBarClks counts their
 * clicks.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.mobads.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    static final String URL = "http://land.example/p";

    Activity ad = Robolectric.buildActivity(Activity.class).setup().get();

    /** The host's activity, started with the intent of a click on a landing page in ad. */
    App2Activity browser() {
        Intent in = ClickTest.click(ClickTest.banner(ad, true), "{\"act\":1,\"url\":\"" + URL + "\"}");
        // The screen is cast to App2Activity, the kind a click with act 1 is expected to open.
        return (App2Activity) Robolectric.buildActivity(AppActivity.class, in).setup().get().screen;
    }

    @Test
    public void theClickOpensThePageWithItsBars() {
        App2Activity screen = browser();
        ShadowWebView web = Shadows.shadowOf(screen.curWebview);
        assertEquals(URL, web.getLastLoadedUrl());
        for (int i = 0; i < 4; i++) {
            assertNotEquals("", ((TextView) screen.actionBar.getChildAt(i)).getText().toString());
        }
        View bar = (View) screen.loadingHolder.getParent();
        // The loading bar is visible at 30 percent and hidden at 50.
        for (int p : new int[] {30, 50}) {
            web.getWebChromeClient().onProgressChanged(screen.curWebview, p);
            ShadowLooper.idleMainLooper();
            assertEquals(p < 50, bar.getVisibility() == View.VISIBLE);
        }
        // The fourth child closes the browser by finishing its activity.
        screen.actionBar.getChildAt(3).performClick();
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void aFullScreenLandscapeAdOpensAFullScreenLandscapeBrowser() {
        // A fullscreen ad activity under a landscape configuration must pass both traits to the
        // browser's activity.
        ad.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Activity activity = browser().activity;
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void navButtonsAndBackKeyGoOnlyWhereTheHistoryGoes() {
        App2Activity screen = browser();
        View[] nav = {screen.actionBar.getChildAt(0), screen.actionBar.getChildAt(1)};
        ShadowWebView web = Shadows.shadowOf(screen.curWebview);
        nav[0].performClick();
        nav[1].performClick();
        // With empty history neither button moves the page.
        assertEquals(0, web.getGoBackInvocations() + web.getGoForwardInvocations());
        // Two entries put the page at the second; back then forward each act once and leave it
        // there.
        web.pushEntryToHistory(URL);
        web.pushEntryToHistory(URL + "2");
        nav[0].performClick();
        nav[1].performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getGoForwardInvocations());
        screen.actionBar.getChildAt(2).performClick();
        assertEquals(1, web.getReloadInvocations());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back goes back in the WebView while history allows, returns true and keeps the activity
        // open.
        assertTrue(screen.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(screen.activity.isFinishing());
        // At the first entry back has nowhere to go, so the key finishes the activity.
        screen.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(screen.activity.isFinishing());
        // Counts are per button, no-op clicks included: two back, two forward, one reload, no
        // close; key presses are not counted.
        assertArrayEquals(new int[] {2, 2, 1, 0}, screen.actionBarClks);
    }
}
