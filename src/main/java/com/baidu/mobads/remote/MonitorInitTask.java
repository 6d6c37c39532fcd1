/*
 * Runnable run after the page reports init. It calls the remote initMonitor, sets the view's
 * jsReady from the flag and reports onAdReady when it is true, and for video views applies a
 * background color to the ad view.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.util.RemoteUtils;

class MonitorInitTask implements  Runnable {
	final JsInterface jsInterface;
	final boolean inited;

	MonitorInitTask(JsInterface jsInterface,boolean inited){
		this.jsInterface=jsInterface;
		this.inited=inited;
	}

	@Override
	public void run() {
		RemoteUtils.invokeRemote(this.jsInterface.host.getContext(), "com.baidu.mobads.patch.ExtraQuery", "initMonitor", "{activity}|||{}");
		// jsReady gates most of AdWebView's script calls, so false keeps them dropped.
		this.jsInterface.host.setJsReady(inited);
		if (inited) {
			// The ad view passed here can be null, because the reference is only checked
			// afterwards.
			this.jsInterface.host.getEventListener().onAdReady(jsInterface.adViewRef.get());
		}
		try {
			if (this.jsInterface.adViewRef == null || jsInterface.adViewRef.get() == null) return;
			if (this.jsInterface.adViewRef.get().isVideoSdkView()){
				// Uses the ad view's own color when one was set, and otherwise the fixed default
				// below.
				if (this.jsInterface.adViewRef.get().colorSeted) {
					this.jsInterface.adViewRef.get().setRealBackColor(this.jsInterface.adViewRef.get().color);
				} else {
					this.jsInterface.adViewRef.get().setRealBackColor(0x7f000000);
				}
			}
		} catch (Exception e) {
		}
	}
	
}
