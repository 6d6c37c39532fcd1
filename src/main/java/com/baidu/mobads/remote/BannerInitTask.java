package com.baidu.mobads.remote;

import android.content.Context;

import com.baidu.mobads.remote.util.RemoteUtils;

import org.json.JSONObject;

/**
 * Runs off the main thread when a banner is made: loads the cached ad list.
 */
class BannerInitTask implements Runnable {
	final AdView adView;
	final Context context;

	BannerInitTask(AdView adView, Context context) {
		this.adView = adView;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			String cached = RemoteUtils.readCache(context, RemoteUtils.adListCacheKey);
			if (cached != null && !cached.equals("")) {
				RemoteUtils.adListJson = cached;
				RemoteUtils.parseAdList(new JSONObject(cached).optJSONArray("ad"));
			}
		} catch (Exception e) {
		}
	}
}
