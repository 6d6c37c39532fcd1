package com.baidu.mobads.remote;

/**
 * Passes the icon ad's events to the host's callback (message data "method").
 */
class IconAdListener implements RecommendAd.AdListener {
	private final RecommendAd ad;

	IconAdListener(RecommendAd ad) {
		this.ad = ad;
	}

	public void onClose() {
		ad.sendMethod("onAdClose");
	}

	public void onShow() {
		ad.sendMethod("onAdShow");
	}

	public void onEvent(String method) {
		ad.sendMethod(method);
	}
}
