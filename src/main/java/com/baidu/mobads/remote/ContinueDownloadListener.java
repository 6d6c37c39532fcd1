/*
 * Answers the continue choice. If the package has no running download, it sets dl to 1 in the
 * stored record and asks DownloadHelper to resume downloads; if one is running, it does nothing.
 */
package com.baidu.mobads.remote;

import android.content.DialogInterface;

import com.baidu.mobads.remote.download.AppItem;
import com.baidu.mobads.remote.download.DownloadHelper;
import com.baidu.mobads.remote.download.DownloadStore;

import java.util.HashMap;

/**
 * “继续下载”：下载在进行就不动；已停下（如失败）的重新开始
 */
class ContinueDownloadListener implements DialogInterface.OnClickListener {
	final CancelDLActivity.ChildClickListener outer;
	final AppItem task;

	ContinueDownloadListener(CancelDLActivity.ChildClickListener outer, AppItem task) {
		this.outer = outer;
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!DownloadHelper.isDownloading(task.getPackageName())) {
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("dl", "1");
			// dl 1 is the value ApkDownloader writes for a download in progress; it is stored
			// before resumeDownloads is called.
			DownloadStore.update(outer.outer.activity, task.getPackageName(), values);
			DownloadHelper.resumeDownloads(outer.outer.activity);
		}
	}
}
