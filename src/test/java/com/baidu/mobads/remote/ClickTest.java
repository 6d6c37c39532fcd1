/*
 * Simulates clicks from the ad page on a banner AdView under Robolectric and checks what each
 * click starts. A click has two steps: AdPage sends setActionUrl with the ad JSON wrapped as
 * jsonPar, and then the test pops the next activity the host activity started. The act field picks
 * the outcome. With act 1 and a declared host activity, an in-app screen opens. Other acts, or an
 * undeclared activity, open the URL with ACTION_VIEW, and act 2 starts a download, possibly behind
 * a confirm dialog. The second-confirm flag and RemoteUtils.dialog are statics shared by all
 * tests.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mobads.page.AdPage;
import com.baidu.mobads.remote.download.DownloadStore;
import com.baidu.mobads.remote.util.RemoteUtils;
import com.baidu.mobads.server.AdServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClickTest {
    /**
     * JUnit builds a fresh instance per test method, so each test gets its own set-up activity,
     * and click reads that activity's queue of started activities.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A banner; declared: the host declares its activity that runs remote screens. */
    static AdView banner(Activity activity, boolean declared) {
        if (declared) {
            // Registering the component lets it resolve in the shadow package manager. The second
            // test leaves it out, so act 1 falls back to an outside ACTION_VIEW.
            Shadows.shadowOf(activity.getPackageManager()).addActivityIfNotPresent(
                    new ComponentName(activity, RemoteUtils.getAppActivityName()));
        }
        return new AdView(activity, null, true, 0, "id");
    }

    /** The page hands ad over and clicks it; returns the activity the click started. */
    static Intent click(AdView adView, String ad) {
        // JSONObject.quote escapes the ad JSON so that it nests as one string value under jsonPar.
        new AdPage(adView).send("setActionUrl", "{\"jsonPar\":" + JSONObject.quote(ad) + "}");
        // This pops the queue, so it yields null when the click started nothing, as the first
        // download click does.
        return Shadows.shadowOf((Activity) adView.getContext()).getNextStartedActivity();
    }

    @Test
    public void aLandingPageOpensInTheBrowserAndTheHostHearsTheClick() {
        AdView adView = banner(activity, true);
        Bundle[] heard = new Bundle[1];
        // A one-element array is used because the lambda can only capture an effectively final
        // local. The listener returns true whenever the message carries data.
        adView.setListener(msg -> (heard[0] = msg.getData()) != null);
        String ad = "{\"act\":1,\"url\":\"http://land.example/p\"}";
        Intent in = click(adView, ad);
        assertEquals(RemoteUtils.getAppActivityName(), in.getComponent().getClassName());
        assertEquals(App2Activity.class.getName(), in.getStringExtra("remote_activity"));
        assertEquals("http://land.example/p", in.getStringExtra("curl"));
        new AdPage(adView).send("onAdClick", "{}");
        assertEquals("onAdClick", heard[0].getString("method"));
        // The host hears the ad JSON given by the earlier setActionUrl, not the empty object sent
        // with onAdClick.
        assertEquals(ad, heard[0].getString("p_jsonInfo"));
    }

    @Test
    public void otherActionsAndAnUndeclaredBrowserOpenTheUrlOutside() {
        AdView adView = banner(activity, false);
        String[] cases = {"1http://land.example/", "3sms:10086", "4tel:10086", "5mailto:a@b.example", "9http://o.example/"};
        for (String c : cases) {
            // The first character is the act code and the rest is the URL: "3sms:10086" gives act
            // 3 with url sms:10086. Every case must come back as ACTION_VIEW on that URL.
            Intent in = click(adView, "{\"act\":" + c.charAt(0) + ",\"url\":\"" + c.substring(1) + "\"}");
            assertEquals(Intent.ACTION_VIEW, in.getAction());
            assertEquals(c.substring(1), in.getDataString());
        }
    }

    @Test
    public void aDownloadStartsAtOnceOrOnlyOnTheSecondConfirm() throws Exception {
        AdServer server = new AdServer();
        AdView adView = banner(activity, true);
        String ad = "{\"act\":2,\"url\":\"" + server.url() + "/a\",\"tit\":\"App\",\"pk\":\"a\"}";
        AdView.needSecondConfirmWhenDownloadApp(true);
        // With second confirm on, the first download click starts no activity and stores no
        // record.
        assertNull(click(adView, ad));
        new AdPage(adView).send("onInited", "{\"inited\":true}");
        // 8 is View.GONE; once the banner is hidden, the confirm dialog must not be showing.
        adView.setVisibility(8);
        assertFalse(RemoteUtils.dialog.isShowing());
        assertFalse(DownloadStore.loadAll(activity).has("a"));
        // Clicking again and pressing the positive button of RemoteUtils.dialog starts the
        // download, whose record is keyed by pk and keeps tit as its title.
        click(adView, ad);
        ((AlertDialog) RemoteUtils.dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("App", DownloadStore.loadAll(activity).getJSONObject("a").getString("title"));
        AdView.needSecondConfirmWhenDownloadApp(false); // b runs unasked
        // String.replace swaps every a that is followed by a quote, so both the path /a and the pk
        // "a" become b.
        click(adView, ad.replace("a\"", "b\""));
        // Polls up to 500 rounds of 10 ms, running the main looper each round, until two toasts
        // have been shown.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() < 2; i++) { // both fail on the 404s
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        server.stop();
        // Both download paths must have reached the server before it was stopped.
        assertTrue(server.requests.containsAll(List.of("/a", "/b")));
    }
}
