package com.baidu.mobads.remote;

import android.content.Context;
import android.view.View;

import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.RemoteUtils;

/**
 * A tap on the icon is the ad's click: the click-log URL is called (once the show was reported),
 * curl opens and the host's callback gets "onAdClick". A destroyed ad or one not loaded yet does nothing.
 */
class IconClickListener implements View.OnClickListener {
	private final RecommendAd ad;
	private final Context context;
	private final String id;

	IconClickListener(RecommendAd ad, Context context, String id) {
		this.ad = ad;
		this.context = context;
		this.id = id;
	}

	public void onClick(View view) {
		if (ad.destroyed || ad.clickUrl == null) {
			return;
		}
		Logger.debug("icon ad click, id " + id);
		AdTracker.call(context, ad.tracker.clickLogUrl);
		RemoteUtils.openUrl(context, ad.clickUrl);
		ad.listener.onEvent("onAdClick");
	}
}
