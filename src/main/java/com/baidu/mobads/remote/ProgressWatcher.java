/*
 * Checks an ApkDownloader's page load: if the ProgressWebView is below 100 percent, the tunnel is
 * 3 and no download is running for the package, it sets the owner's status to -3, calls fail with
 * a message and stops the page loading.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.download.DownloadHelper;
import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.ProgressWebView;

class ProgressWatcher implements Runnable {
	final ApkDownloader owner;
	final ProgressWebView webView;

	ProgressWatcher(ApkDownloader owner,
			ProgressWebView webView) {
		this.owner = owner;
		this.webView = webView;
	}

	@Override
	public void run() {
		try {
			int progress = this.webView.getProgress();
			Logger.debug("DownloaderTask", owner.pkgName + " dlTunnel="
					+ owner.tunnel + " web view load progress = "
					+ progress);
			if ((progress < 100)
					&& (owner.tunnel == 3)
					&& (!DownloadHelper
							.isDownloading(owner.pkgName))) {
				owner.status = -3;
				owner.fail("下载失败");
				this.webView.stopLoading();
			}
		} catch (Exception e) {
		}
	}
}
