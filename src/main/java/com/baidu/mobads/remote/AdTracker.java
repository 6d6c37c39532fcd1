package com.baidu.mobads.remote;

import android.content.Context;

import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.RemoteUtils;

import java.net.HttpURLConnection;

/**
 * Reports an icon ad: the show calls its show URL (winurl) and keeps its click-log URL, which a
 * click of the shown ad calls. The calls run off the main thread.
 */
class AdTracker {
	String clickLogUrl;

	void trackShow(Context context, String clickLogUrl, String winUrl) {
		this.clickLogUrl = clickLogUrl;
		call(context, winUrl);
	}

	static void call(final Context context, final String url) {
		if (url == null || url.equals("")) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = RemoteUtils.openConnection(context, url, 10000, 10000);
					Logger.debug(url + " " + conn.getResponseCode());
					conn.disconnect();
				} catch (Exception e) {
					Logger.error(e);
				}
			}
		}.start();
	}
}
