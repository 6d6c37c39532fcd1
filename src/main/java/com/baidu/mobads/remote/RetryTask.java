package com.baidu.mobads.remote;

/**
 * Main-thread step of a retry after a page error: reload the page.
 */
class RetryTask implements Runnable {
	final RetryTimerTask timerTask;

	RetryTask(RetryTimerTask timerTask) {
		this.timerTask = timerTask;
	}

	@Override
	public void run() {
		timerTask.adWebView.reloadPage();
	}
}
