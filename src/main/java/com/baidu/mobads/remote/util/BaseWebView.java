package com.baidu.mobads.remote.util;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView of the ad page and of the in-app browser: JavaScript on, DOM storage for pages that keep
 * state, pinch zoom (without the on-screen buttons) for pages wider than the view.
 */
public class BaseWebView extends WebView {
	public BaseWebView(Context context, boolean domStorage, boolean zoom) {
		super(context);
		WebSettings s = getSettings();
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(domStorage);
		s.setSupportZoom(zoom);
		s.setBuiltInZoomControls(zoom);
		s.setDisplayZoomControls(false);
	}
}
