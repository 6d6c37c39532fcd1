/*
 * Handles a dialog click that switches an app download to Wi-Fi-only. It pauses the download when
 * the current network is not Wi-Fi. It records dlWay 1 in DownloadStore and on the AppItem. It
 * then reports the change through the outer activity, with the item's size, progress and counts.
 */
package com.baidu.mobads.remote;

import android.content.DialogInterface;

import com.baidu.mobads.remote.download.DownloadStore;
import com.baidu.mobads.remote.download.DownloadHelper;
import com.baidu.mobads.remote.download.AppItem;

import java.util.HashMap;

class WifiDownloadClickListener implements DialogInterface.OnClickListener
{
    final AppItem task;
    final CancelDLActivity.ChildClickListener outer;

	WifiDownloadClickListener(CancelDLActivity.ChildClickListener outer, AppItem task)
	{
		this.outer = outer;
		this.task = task;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		// The network type is read through the outer activity; on Wi-Fi the download is left
		// running.
		if (!"wifi".equals(AdSettings.getNetworkType(this.outer.outer.activity)))
			DownloadHelper.pauseDownload(this.task);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("dlWay", "1");
		DownloadStore.update(this.outer.outer.activity, this.task
						.getPackageName(), values);
		// dlWay is set on the item before the report is built, so the dlWay parameter reads 1.
		this.task.setDlWay(1);
		final String params = "&contentLength=" + this.task.getContentLength()
				+ "&adid=" + this.task.getAdId() + "&pkg="
				+ task.getPackageName() + "&progress="
				+ task.getProgress() + "&dlCnt="
				+ task.getDlCnt()
				+ "&dlWay=" + this.task.getDlWay()
				+ "&from=DOWNLOADING"
				+ "&to=WIFI_ONLY" + "&rcmdCnt="
				+ this.outer.outer.recommendCount;
		// The parameters are appended to the activity's stored queryParams. The from and to pair
		// records the move from DOWNLOADING to WIFI_ONLY, and rcmdCnt carries the activity's
		// recommendCount.
		this.outer.outer.reportEvent(this.outer.outer.queryParams + params);
	}
}
