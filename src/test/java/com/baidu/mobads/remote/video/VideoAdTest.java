/*
 * Robolectric tests that drive an AdView's video ad through its whole life. play puts a view in a
 * real activity layout and loads a video ad. It then plays the page's side through AdPage by
 * handing over the ad JSON and saying onInited. Last, it calls startVideo and idles the main
 * looper so the floating player gets built. Tests act on the returned VideoContainer and the
 * shadow VideoView, then check the listener's method names and the last javascript: call the page
 * received.
 */
package com.baidu.mobads.remote.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.baidu.mobads.page.AdPage;
import com.baidu.mobads.remote.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    /**
     * vurl becomes the player's video path, url is the landing page opened on a tap, and the three
     * log fields come back in sendVideoPlayShowLog.
     */
    static final String AD = "{\"vurl\":\"http://127.0.0.1/v.mp4\",\"clklogurl\":\"c1\",\"winurl\":\"w1\",\"nwinurl\":\"n1\",\"url\":\"http://127.0.0.1/land\"}";
    /**
     * Filled in event order by the listener; tests compare the whole list, so any extra or
     * reordered callback fails them.
     */
    final List<String> methods = new ArrayList<String>();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AdPage page;

    // A host's video view with the page's ad handed over and startVideo said; the player, if embedded.
    VideoContainer play(String ad) {
        AdView.setAppSid("sid1");
        AdView.setProxyLoader(getClass().getClassLoader());
        AdView adView = new AdView(activity, null, true, 14, "id");
        adView.setListener(m -> methods.add(m.getData().getString("method")));
        RelativeLayout layout = new RelativeLayout(activity);
        layout.addView(adView, new RelativeLayout.LayoutParams(-1, -1));
        activity.setContentView(layout);
        adView.loadVideoAd(3, 5, true, 15);
        page = new AdPage(adView);
        // Before the page acts, the web view's only load must be the ad server's index address.
        assertTrue(page.lastCall().startsWith("http://adserver.example/ads/index"));
        adView.getAdContainer().getJsInterface().setActionUrl(ad, false);
        page.send("onInited", "{\"inited\":true}");
        // After onInited the view's background is black with alpha 0x7f.
        assertEquals(0x7f000000, ((android.graphics.drawable.ColorDrawable) adView.getBackground()).getColor());
        adView.startVideo();
        ShadowLooper.idleMainLooper();
        // A view with fewer than two children means startVideo built no player, as for an ad
        // without vurl; otherwise the player is the first child of the float view at index 1.
        return adView.getChildCount() < 2 ? null : (VideoContainer) ((VideoFloatView) adView.getChildAt(1)).getChildAt(0);
    }

    static String seconds(VideoContainer c) {
        // Keeps only the digits, so a label holding 8 seconds yields "08".
        return c.countdownTextView.getText().toString().replaceAll("\\D", "");
    }

    @Test
    public void videoAdPlaysFromItsStart() throws Exception {
        VideoContainer c = play(AD);
        assertEquals(-1, c.parent.getLayoutParams().height);
        ShadowVideoView v = shadowOf(c.videoView);
        assertEquals("http://127.0.0.1/v.mp4", v.getVideoPath());
        v.setDuration(15500);
        v.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
        assertEquals(5, c.rootLayout.getChildCount()); // video, logo, close, countdown bar, 推广
        assertTrue(page.lastCall(), page.lastCall().contains("sendVideoPlayShowLog('{\"clklogurl\":\"c1\",\"winurl\":\"w1\",\"nwinurl\":\"n1\"}')"));
        // The countdown ticks on a Timer thread and posts to the main looper, so this polls up to
        // 500 times, 10 ms apart, until the label reads 15.
        for (int i = 0; i < 500 && !seconds(c).equals("15"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("15", seconds(c));

        c.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("http://127.0.0.1/land", shadowOf(activity).getNextStartedActivity().getDataString());
        // Seeking to 3000 ms makes the close report {"adTotleDuration":3}.
        c.videoView.seekTo(3000);
        c.closeLayout.performClick();
        assertTrue(page.lastCall(), page.lastCall().contains("onVideoPlayEnd('{\"adTotleDuration\":3}')"));
        v.getOnErrorListener().onError(null, 1, 0);
        c.parent.setVisibility(View.GONE);
        assertNull(c.timer);
        assertEquals(List.of("onAdReady", "onVideoPrepared", "onVideoStart", "onVideoClickAd", "onVideoClickClose",
                "onVideoFinish", "onVideoError"), methods);
    }

    @Test
    public void aViewMadeWithTheThirdArgumentFalseAsksThePageToPreload() {
        // With the third constructor argument false, loading asks the page for preLoad().
        AdView adView = new AdView(activity, null, false, 14, "id");
        adView.loadVideoAd(3, 5, false, 15);
        assertTrue(new AdPage(adView).lastCall().contains("preLoad()"));
    }

    @Test
    public void anAdWithoutAVideoPathReportsAnError() {
        assertNull(play("{\"clklogurl\":\"c1\"}"));
        assertEquals(List.of("onAdReady", "onVideoError"), methods);
    }

    @Test
    public void countdownShowsWholeSecondsLeftAndStopsUnderOne() {
        VideoContainer c = play(AD);
        Runnable tick = new CountdownTask(new CountdownTimerTask(c));
        tick.run();
        // With duration still 0, the label shows 0.
        assertEquals("0", seconds(c)); // duration not known yet
        // At 3000 ms, 15500 - 3000 = 12500 ms is left and the label shows 12. At 6600 ms, 8900 ms
        // is left and it shows 08. At 14600 ms only 900 ms is left, so the timer is nulled and the
        // label keeps 08.
        c.duration = 15500;
        c.videoView.seekTo(3000);
        tick.run();
        assertEquals("12", seconds(c));
        c.videoView.seekTo(6600);
        tick.run();
        assertEquals("08", seconds(c));
        c.timer = new Timer();
        c.videoView.seekTo(14600);
        tick.run();
        assertNull(c.timer);
        assertEquals("08", seconds(c));
    }

    @Test
    public void thePositionIsReportedOnce() {
        VideoContainer c = play(AD);
        c.videoView.seekTo(2000);
        // The video completes at 2000 ms and is then closed, and the page's last call carries that
        // position as 2.
        shadowOf(c.videoView).getOnCompletionListener().onCompletion(null);
        c.closeLayout.performClick();
        c.parent.setVisibility(View.GONE);
        assertEquals(List.of("onAdReady", "onVideoFinish", "onVideoClickClose"), methods);
        assertTrue(page.lastCall().contains("{\"adTotleDuration\":2}"));
    }

    @Test
    public void aStopPausesPlaybackButKeepsAnEndState() {
        VideoContainer c = play(AD);
        VideoView view = c.videoView;
        // Stopping the countdown pauses the state, stops the video and detaches its view. After
        // onPlaybackError, the same stop keeps ERROR.
        c.setCountdownRunning(false);
        assertEquals(VideoContainer.PlayState.PAUSE, c.getState());
        assertEquals(ShadowVideoView.STOP, shadowOf(view).getCurrentVideoState());
        assertNull(view.getParent());
        c.onPlaybackError();
        c.setCountdownRunning(false);
        assertEquals(VideoContainer.PlayState.ERROR, c.getState());
    }
}
