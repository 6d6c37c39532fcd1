package com.baidu.mobads.remote;

import com.baidu.mobads.remote.download.DownloadHelper;
import com.baidu.mobads.remote.util.LogUtils;
import com.baidu.mobads.remote.util.RemoteWebView;

class ProgressWatcher implements Runnable {
	final DownloaderTask owner;
	final RemoteWebView webView;

	ProgressWatcher(DownloaderTask paramOwner,
			RemoteWebView paramWebView) {
		this.owner = paramOwner;
		this.webView = paramWebView;
	}

	@Override
	public void run() {
		try {
			int i = this.webView.getProgress();
			Object[] arrayOfObject = new Object[2];
			arrayOfObject[0] = "DownloaderTask";
			arrayOfObject[1] = owner.packageName + " dlTunnel="
					+ owner.dlTunnel + " web view load progress = "
					+ i;
			LogUtils.debug(arrayOfObject);
			if ((i < 100)
					&& (owner.dlTunnel == 3)
					&& (!DownloadHelper
							.isDownloading(owner.packageName))) {
				owner.status = -3;
				owner.showStatus("下载失败");
				this.webView.stopLoading();
			}
		} catch (Exception localException) {
		}
	}
}
