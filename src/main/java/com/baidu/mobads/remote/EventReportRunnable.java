/*
 * Sends one event report from the download manager page as a GET to serverUrl + "/dlmgr?" with the
 * page's parameters. The response code is read only to complete the request, and any error is
 * logged.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.RemoteUtils;

import java.net.HttpURLConnection;

/**
 * 下载管理页的事件报告：带页面组好的参数 GET 广告服务器
 */
class EventReportRunnable implements Runnable {
	final CancelDLActivity host;
	final String params;

	EventReportRunnable(CancelDLActivity host, String params) {
		this.host = host;
		this.params = params;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection conn = RemoteUtils.openConnection(host.activity,
					RemoteUtils.serverUrl + "/dlmgr?" + params.replaceFirst("^&", ""), 10000, 10000);
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
