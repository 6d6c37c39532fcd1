package com.baidu.mobads.remote;

import java.util.TimerTask;

class RetryTimerTask extends TimerTask {
	final AdWebView adView;

	RetryTimerTask(AdWebView adView){
		this.adView=adView;
	}

	@Override
	public void run() {
		try {
			boolean destoryed = this.adView.destroyed;
			if (destoryed) {
				return;
			}
			boolean isN = AdSettings.isNetworkAvailable(this.adView.getContext());
			if (isN) {
				this.adView.getMainHandler().post(new RetryTask(this));
			} else {
				this.adView.startLoadTimer();
			}
		} catch (Exception e) {
		}
	}

}
