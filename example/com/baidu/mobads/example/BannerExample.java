/*
 * A Robolectric test that acts as the host of a banner. It builds an activity whose layout holds a
 * banner AdView, then feeds the view messages through an AdPage and prints what comes back. The
 * activity must be set up and the main looper idled before the AdPage is made, so that tasks
 * posted while the view was built have run. The listener prints each message the view forwards:
 * its "method" value, then every key and value in the message's data bundle.
 */
package com.baidu.mobads.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.baidu.mobads.page.AdPage;
import com.baidu.mobads.remote.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A host's part for a banner: an activity whose layout holds a banner AdView, a listener that
 * prints each message the view sends, and the ad page (a stand-in) that drives the view.
 * Run: mvn -q test -Dtest=BannerExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {

    public static class BannerActivity extends Activity {
        AdView adView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Static settings shared by every AdView; they are set here, before the view is built
            // below.
            AdView.setAppSid("example-appsid");
            AdView.setProxyLoader(BannerExample.class.getClassLoader());
            RelativeLayout layout = new RelativeLayout(this);
            adView = new AdView(this, null, true, 0, "example-ad-id");
            adView.setListener(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    // Example: a message whose data holds only method=onAdShow prints "host got
                    // onAdShow: method=onAdShow"; other keys follow in the bundle's key-set order.
                    StringBuilder text = new StringBuilder("host got " + data.getString("method") + ":");
                    for (String key : data.keySet()) {
                        text.append(' ').append(key).append('=').append(data.get(key));
                    }
                    System.out.println(text);
                    // Returning true marks the message as handled.
                    return true;
                }
            });
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the banner is full width and as tall
            // as its content.
            layout.addView(adView, new RelativeLayout.LayoutParams(-1, -2));
            setContentView(layout);
        }
    }

    @Test
    public void run() {
        // setup() runs create, start and resume, so onCreate has built adView before get()
        // returns.
        BannerActivity activity = Robolectric.buildActivity(BannerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        AdPage page = new AdPage(activity.adView);
        System.out.println("page loaded: " + page.lastCall());
        // The sends go in this order: init first, then a config request whose reply lastCall
        // prints, then a show and a failure with code 0.
        page.send("onInited", "{\"inited\":true}");
        page.send("getConfs", "{\"token\":\"t1\"}");
        System.out.println("page got: " + page.lastCall());
        page.send("onAdShow", "{}");
        page.send("onAdFailed", "{\"failCode\":0}");
    }
}
