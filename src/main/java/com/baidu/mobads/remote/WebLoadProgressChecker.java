/*
 * Checks how far an ApkDownloader's web view has loaded. For tunnel 3, it fails the task when the
 * page is still incomplete and no download for the package is running.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.download.DownloadHelper;
import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.ProgressWebView;

class WebLoadProgressChecker implements Runnable
{
	final ApkDownloader task;
	final ProgressWebView webView;

	WebLoadProgressChecker(ApkDownloader task, ProgressWebView webView)
	{
		this.task = task;
		this.webView = webView;
	}

	public void run()
	{
		try
		{
			int progress = this.webView.getProgress();
			Logger.debug("DownloaderTask",
					this.task.pkgName + " dlTunnel=" + this.task.tunnel + " web view load progress = " + progress);

			if ((progress < 100) && (this.task.tunnel == 3) && (!DownloadHelper.isDownloading(this.task.pkgName)))
			{
				// Status -3 is set before fail is called, and loading is stopped only afterwards;
				// exceptions are swallowed.
				this.task.status = -3;

				this.task.fail("下载失败");

				this.webView.stopLoading();
			}
		}
		catch (Exception e) {
		}
	}
}
