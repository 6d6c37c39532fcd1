package com.baidu.mobads.remote;

/**
 * Main-thread step after the banner's page failed: report the failure once.
 */
class BannerErrorTask implements Runnable {
	final AdWebViewClient client;
	final int errorCode;

	BannerErrorTask(AdWebViewClient client, int errorCode) {
		this.client = client;
		this.errorCode = errorCode;
	}

	@Override
	public void run() {
		// The listener reports only the first failure (failureReported).
		client.host.getEventListener().onAdFailed("广告资源获取失败(" + errorCode + ")");
	}
}
