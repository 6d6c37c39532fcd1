package com.baidu.mobads.remote;

import com.baidu.mobads.remote.common.CommonUtils;

class MonitorInitTask implements  Runnable {
	final JsInterface jsInterface;
	final boolean flag;

	MonitorInitTask(JsInterface jsInterface,boolean flag){
		this.jsInterface=jsInterface;
		this.flag=flag;
	}

	@Override
	public void run() {
		CommonUtils.callRemoteMethod(this.jsInterface.adWebView.getContext(), "com.baidu.mobads.patch.ExtraQuery", "initMonitor", "{activity}|||{}");
		this.jsInterface.adWebView.setReady(flag);
		if (flag) {
			this.jsInterface.adWebView.getController().onReady(jsInterface.adViewRef.get());
		}
		try {
			if (this.jsInterface.adViewRef == null || jsInterface.adViewRef.get() == null) return;
			if (this.jsInterface.adViewRef.get().isVideoSdkView()){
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
