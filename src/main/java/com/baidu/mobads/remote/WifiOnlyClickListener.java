/*
 * Handles the Wi-Fi-only button of the cancel dialog. Off Wi-Fi it pauses the download; on Wi-Fi
 * the download keeps running. In both cases it saves dlWay=1 to the store and the item and reports
 * a DOWNLOADING to WIFI_ONLY event.
 */
package com.baidu.mobads.remote;

import android.content.DialogInterface;

import com.baidu.mobads.remote.download.AppItem;
import com.baidu.mobads.remote.download.DownloadHelper;
import com.baidu.mobads.remote.download.DownloadStore;

import java.util.HashMap;

class WifiOnlyClickListener implements
		DialogInterface.OnClickListener {
	final CancelDLActivity.ChildClickListener outer;
	final AppItem task;

	WifiOnlyClickListener(CancelDLActivity.ChildClickListener outer,
			AppItem task) {
		this.outer = outer;
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog,
			int which) {
		if (!"wifi".equals(AdSettings.getNetworkType(outer.outer.activity)))
			DownloadHelper
					.pauseDownload(this.task);
		HashMap<String, String> values = new HashMap<>();
		values.put("dlWay", "1");
		DownloadStore.update(
				outer.outer.activity, task.getPackageName(),
				values);
		// Changing the live item also lets DownloadReporter see a dlWay change from 0 to 1 when
		// the page closes.
		task.setDlWay(1);
		String params = "&contentLength=" + task.getContentLength() + "&adid="
				+ task.getAdId() + "&pkg=" + task.getPackageName()
				+ "&progress=" + task.getProgress() + "&dlCnt="
				+ task.getDlCnt() + "&dlWay=" + task.getDlWay()
				+ "&from=DOWNLOADING" + "&to=WIFI_ONLY" + "&rcmdCnt="
				+ outer.outer.recommendCount;
		outer.outer.reportEvent(outer.outer.queryParams
				+ params);
	}
}
