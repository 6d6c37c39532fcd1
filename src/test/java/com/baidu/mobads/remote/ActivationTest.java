/*
 * Robolectric tests that calls from the ad page and from RemoteUtils.invokeRemote reach the host
 * class ExtraQuery, whose static calls list and context the tests read; setUp empties both and
 * points the proxy loader at the test's own loader before each test.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.baidu.mobads.page.AdPage;
import com.baidu.mobads.patch.ExtraQuery;
import com.baidu.mobads.remote.util.RemoteUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    static final String PATCH = "com.baidu.mobads.patch.ExtraQuery";
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        ExtraQuery.calls.clear();
        ExtraQuery.context = null;
        AdView.setProxyLoader(getClass().getClassLoader());
    }

    @Test
    public void pageActivationAndInitReachTheHostPatch() {
        AdPage page = new AdPage(new AdView(activity, null, true, 0, "id"));
        page.send("invoke.sendActivation", "{\"pk\":\"a.b\"}");
        page.send("onInited", "{\"inited\":true}");
        // onInited is expected to reach the host as initMonitor with an empty JSON object, after
        // sendActivation with the page's parameters.
        assertEquals(List.of("sendActivation {\"pk\":\"a.b\"}", "initMonitor {}"), ExtraQuery.calls);
        assertSame(activity, ExtraQuery.context);
    }

    @Test
    public void argumentsSplitAtBarsThroughTheHostLoader() {
        RemoteUtils.invokeRemote(activity, PATCH, "sendActivation", "{activity}|||x");
        assertSame(activity, ExtraQuery.context);
        // no method with three parameters; "y" is no Context
        RemoteUtils.invokeRemote(activity, PATCH, "sendActivation", "{activity}|||x|||y");
        RemoteUtils.invokeRemote(activity, PATCH, "sendActivation", "y|||x");
        // the host's loader does not hold the class
        AdView.setProxyLoader(new ClassLoader(null) {
        });
        RemoteUtils.invokeRemote(activity, PATCH, "sendActivation", "{activity}|||z");
        // The three later calls end in invokeRemote's warning or its catch, so only the first
        // call, with the context and "x", is recorded.
        assertEquals(List.of("sendActivation x"), ExtraQuery.calls);
    }
}
