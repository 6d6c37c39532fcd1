package com.baidu.mobads.page;

import android.webkit.WebView;

import com.baidu.mobads.remote.AdView;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the ad page that an AdView's web view runs. Robolectric runs no page, so this
 * plays the page's side: an op and its JSON become the "mobads://op?{json}" load that the view's
 * web view client handles, and the code's javascript: calls to the page are read back.
 */
public class AdPage {
    private final WebView webView;

    public AdPage(AdView adView) {
        this.webView = adView.getAdContainer();
    }

    /** The page says op with the JSON text; main-thread work it causes is run. */
    public void send(String op, String json) {
        try {
            webView.getWebViewClient().onLoadResource(webView, "mobads://" + op + "?" + URLEncoder.encode(json, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The last URL the view loaded: the page's own address, or the code's last javascript: call, decoded. */
    public String lastCall() {
        String url = Shadows.shadowOf(webView).getLastLoadedUrl();
        try {
            return url == null ? null : URLDecoder.decode(url.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }
}
