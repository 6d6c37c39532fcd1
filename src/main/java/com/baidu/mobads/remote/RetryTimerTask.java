/*
 * TimerTask scheduled by startLoadTimer. It stops once the view is destroyed, posts a RetryTask to
 * the main handler when the network is available, and otherwise reschedules itself through
 * startLoadTimer.
 */
package com.baidu.mobads.remote;

import java.util.TimerTask;

class RetryTimerTask extends TimerTask {
	final AdWebView adWebView;

	RetryTimerTask(AdWebView adWebView){
		this.adWebView=adWebView;
	}

	@Override
	public void run() {
		try {
			if (this.adWebView.destroyed) {
				return;
			}
			if (AdSettings.isNetworkAvailable(this.adWebView.getContext())) {
				this.adWebView.getMainHandler().post(new RetryTask(this));
			} else {
				this.adWebView.startLoadTimer();
			}
		} catch (Exception e) {
		}
	}

}
