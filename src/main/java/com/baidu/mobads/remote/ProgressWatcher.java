package com.baidu.mobads.remote;

import com.baidu.mobads.remote.download.DownloadHelper;
import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.ProgressWebView;

class ProgressWatcher implements Runnable {
	final ApkDownloader owner;
	final ProgressWebView webView;

	ProgressWatcher(ApkDownloader paramOwner,
			ProgressWebView paramWebView) {
		this.owner = paramOwner;
		this.webView = paramWebView;
	}

	@Override
	public void run() {
		try {
			int i = this.webView.getProgress();
			Logger.debug("DownloaderTask", owner.pkgName + " dlTunnel="
					+ owner.tunnel + " web view load progress = "
					+ i);
			if ((i < 100)
					&& (owner.tunnel == 3)
					&& (!DownloadHelper
							.isDownloading(owner.pkgName))) {
				owner.status = -3;
				owner.fail("下载失败");
				this.webView.stopLoading();
			}
		} catch (Exception localException) {
		}
	}
}
