package com.baidu.mobads.remote.util;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.baidu.mobads.remote.common.BaseWebViewClient;

/** The WebView a tunnel-3 APK download loads its URL in; it keeps the page's load progress. */
public class ProgressWebView extends BaseWebView {
	int progress = 0;

	public ProgressWebView(Context context) {
		super(context, true, false);
		setWebViewClient(new BaseWebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress = newProgress;
			}
		});
	}

	@Override
	public int getProgress() {
		return progress;
	}
}
