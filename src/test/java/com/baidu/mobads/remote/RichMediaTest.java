/*
 * Checks how the page's updatePatch call fetches a zipped rich media package from a local AdServer
 * and unpacks it. The package is stored in internal files when there is room, else on mounted
 * external storage, else nowhere. The answer, found by its token in a fireEvent call, reports
 * storageType 1, 2 or 0 for these cases. Fetching needs wifi, and neither a package already on
 * disk nor a URL already pending is fetched. RemoteUtils.serverUrl is saved and restored, and
 * RichMediaConfig.storageType is zeroed before each test.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.baidu.mobads.page.AdPage;
import com.baidu.mobads.remote.util.RemoteUtils;
import com.baidu.mobads.remote.util.RichMediaConfig;
import com.baidu.mobads.server.AdServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class RichMediaTest {
    static final String URL = "/rm/pkg1.zip";
    static final String PKG = "{\"name\":\"pkg1\"}";
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final String oldServer = RemoteUtils.serverUrl;
    AdServer server;
    AdView adView;
    AdPage page;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // A zip holding only package.json with PKG's text, so unpacking can be checked by reading
        // it back.
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("package.json"));
            z.write(PKG.getBytes("UTF-8"));
        }
        server.put(URL, zip.toByteArray());
        RemoteUtils.serverUrl = server.url();
        RichMediaConfig.storageType = 0;
        AdView.setProxyLoader(getClass().getClassLoader());
        adView = new AdView(activity, null, true, 0, "id");
        page = new AdPage(adView);
    }

    @After
    public void tearDown() {
        server.stop();
        RemoteUtils.serverUrl = oldServer;
    }

    void wifi() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network, which fetching requires.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    // the page asks for the package and waits (bounded) for its answer with token
    String update(String token) throws Exception {
        page.send("updatePatch", "{\"v\":1,\"url\":\"" + URL + "\",\"token\":\"" + token + "\"}");
        // Up to 200 rounds of 50 ms, about 10 s, idling the main looper between checks.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            String call = page.lastCall();
            // Matching the token skips answers to earlier calls that lastCall may still show.
            if (call != null && call.contains("fireEvent('" + token + "'")) {
                return call;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void packageIsFetchedOnWifiAndUnpacked() throws Exception {
        wifi();
        // 100000 free blocks on the data directory give room for an internal copy.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        assertTrue(update("t").contains("\"storageType\":1"));
        File dir = new File(activity.getFilesDir(), "RichMedia");
        assertEquals(PKG, RemoteUtils.readText(dir + "/pkg1/package.json"));
        // Only the package's own folder is created under RichMedia.
        assertEquals(List.of("pkg1"), List.of(dir.list()));
        assertEquals(List.of(URL), server.requests);
    }

    @Test
    public void withoutInternalRoomExternalElseNowhere() throws Exception {
        wifi();
        // No stats are registered here, so internal room is lacking; with external storage removed
        // as well, nothing is fetched and storageType is 0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertTrue(update("a").contains("\"storageType\":0"));
        assertEquals(List.of(), server.requests);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Once external storage is mounted, the package goes there with storageType 2.
        assertTrue(update("b").contains("\"storageType\":2"));
        assertEquals(PKG, RemoteUtils.readText(RemoteUtils.getExternalPath("pkg1/package.json")));
    }

    @Test
    public void nothingIsFetchedOffWifiWhenThereOrPending() throws Exception {
        // Off wifi, this first call fetches nothing.
        update("a");
        wifi();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        File pkg = new File(RemoteUtils.getInternalPath(activity, "pkg1/package.json"));
        pkg.getParentFile().mkdirs();
        // A package.json already in place counts as the package being present.
        Files.writeString(pkg.toPath(), "{}");
        update("b"); // a package already there is answered each time it is asked for
        update("b2");
        assertEquals(List.of(), server.requests);
        // Answering from disk leaves the static storageType at 0.
        assertEquals(0, RichMediaConfig.storageType);

        pkg.delete();
        // With the URL marked pending, a new call gets no answer at all and makes no request.
        adView.getAdContainer().jsInterface.pendingResources.add(URL);
        String before = page.lastCall();
        page.send("updatePatch", "{\"v\":1,\"url\":\"" + URL + "\",\"token\":\"c\"}");
        assertEquals(before, page.lastCall());
        assertEquals(List.of(), server.requests);
    }
}
