package com.baidu.mobads.remote;

import android.os.CountDownTimer;

/**
 * Shows the seconds left on the overlay over a video-app interstitial; at the end the overlay goes.
 */
class OverlayCountDownTimer extends CountDownTimer {
	final AdView adView;

	OverlayCountDownTimer(AdView adView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.adView = adView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (adView.timerText != null) {
			adView.timerText.setText(String.valueOf(millisUntilFinished / 1000));
		}
	}

	@Override
	public void onFinish() {
		adView.removeOverlay();
	}
}
