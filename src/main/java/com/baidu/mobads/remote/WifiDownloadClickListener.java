package com.baidu.mobads.remote;

import android.content.DialogInterface;

import com.baidu.mobads.remote.download.DownloadStore;
import com.baidu.mobads.remote.download.DownloadHelper;
import com.baidu.mobads.remote.download.AppItem;

import java.util.HashMap;

class WifiDownloadClickListener implements android.content.DialogInterface.OnClickListener
{
    final AppItem downloadInfo;
    final CancelDLActivity.ChildClickListener dialog;

	WifiDownloadClickListener(CancelDLActivity.ChildClickListener dialog, AppItem downloadInfo)
	{
		this.dialog = dialog;
		this.downloadInfo = downloadInfo;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		if (!"wifi".equals(AdSettings.getNetworkType(this.dialog.outer.activity)))
			DownloadHelper.pauseDownload(this.downloadInfo);
		HashMap<String, String> upload = new HashMap<String, String>();
		upload.put("dlWay", "1");
		DownloadStore.update(this.dialog.outer.activity, this.downloadInfo
						.getPackageName(), upload);
		this.downloadInfo.setDlWay(1);
		final String str = "&contentLength=" + this.downloadInfo.getContentLength()
				+ "&adid=" + this.downloadInfo.getAdId() + "&pkg="
				+ downloadInfo.getPackageName() + "&progress="
				+ downloadInfo.getProgress() + "&dlCnt="
				+ downloadInfo.getDlCnt()
				+ "&dlWay=" + this.downloadInfo.getDlWay()
				+ "&from=DOWNLOADING"
				+ "&to=WIFI_ONLY" + "&rcmdCnt="
				+ this.dialog.outer.recommendCount;
		this.dialog.outer.reportEvent(this.dialog.outer.queryParams + str);
	}
}
