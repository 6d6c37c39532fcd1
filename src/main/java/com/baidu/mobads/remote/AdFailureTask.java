/*
 * Runnable that reports an ad failure to the host view's event listener, turning error code 0 or 1
 * into a fixed message, and that also reports a video error when the ad view is a video view.
 */
package com.baidu.mobads.remote;

class AdFailureTask implements  Runnable {
	final JsInterface jsInterface;
	final int errorCode;

	AdFailureTask(JsInterface jsInterface,int errorCode) {
		this.jsInterface = jsInterface;
		this.errorCode=errorCode;
	}

	@Override
	public void run() {
		// Codes other than 0 and 1 keep this empty string, so onAdFailed is still called, with "".
		String failureMsg = "";
		switch (errorCode) {
		case 0:
			failureMsg = "广告资源获取失败";
			break;
		case 1:
			failureMsg = "广告展示异常";
			break;
		}
		this.jsInterface.host.getEventListener().onAdFailed(failureMsg);
		// The reference can yield null, and in that case only the failure message is reported.
		AdView adView = this.jsInterface.adViewRef.get();
		if (adView != null && adView.isVideoSdkView()) {
			this.jsInterface.host.getEventListener().onVideoError();
		}
	}
	
}
