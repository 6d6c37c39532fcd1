/*
 * Builds one report query from the page's stored query parameters, tagged from=notif, and adds the
 * recommendation count, the ad list state, the package and whether a download is running, then
 * passes it to reportEvent.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.util.RemoteUtils;

/**
 * 在 WiFi 下点通知栏时页面即关闭，只报告这次打开
 */
class WifiNotifRunnable implements Runnable {
	final CancelDLActivity host;

	WifiNotifRunnable(CancelDLActivity host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.reportEvent(host.queryParams + "&from=notif&rcmdCnt=" + host.recommendCount + "&adListState="
				+ RemoteUtils.adListState + "&pkg=" + host.dlPkg + "&isDownloading=" + host.hasDownloading);
	}
}
