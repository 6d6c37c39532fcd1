package com.baidu.mobads.remote;

/**
 * Main-thread step after the splash's page failed: report the failure.
 */
class SplashErrorTask implements Runnable {
	final AdWebViewClient client;

	SplashErrorTask(AdWebViewClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		client.host.getEventListener().onAdFailed("广告资源获取失败");
	}
}
