package com.baidu.mobads.remote;

/**
 * The teardown that AdView.destroy() schedules: the web view leaves the view and is destroyed.
 */
class DestroyTask implements Runnable {
	final AdView adView;

	DestroyTask(AdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		try {
			AdWebView webView = adView.getAdContainer();
			adView.removeView(webView);
			webView.destroy();
		} catch (Exception e) {
		}
	}
}
