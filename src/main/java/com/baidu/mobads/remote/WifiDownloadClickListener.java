package com.baidu.mobads.remote;

import android.content.DialogInterface;

import com.baidu.mobads.remote.init.AppInfoLoader;
import com.baidu.mobads.remote.init.CacheDirs;
import com.baidu.mobads.remote.init.DownloadInfo;

import java.util.HashMap;

class WifiDownloadClickListener implements android.content.DialogInterface.OnClickListener
{
    final DownloadInfo downloadInfo;
    final CancelDLActivity.DownloadCancelDialog dialog;

	WifiDownloadClickListener(CancelDLActivity.DownloadCancelDialog dialog, DownloadInfo downloadInfo)
	{
		this.dialog = dialog;
		this.downloadInfo = downloadInfo;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		if (!"wifi".equals(AdSettings.getNetworkType(this.dialog.owner.context)))
			CacheDirs.clean(this.downloadInfo);
		HashMap<String, String> upload = new HashMap<String, String>();
		upload.put("dlWay", "1");
		AppInfoLoader.report(this.dialog.owner.context, this.downloadInfo
						.getPackageName(), upload);
		this.downloadInfo.setDownloadState(1);
		final String str = "&contentLength=" + this.downloadInfo.getContentLength()
				+ "&adid=" + this.downloadInfo.getAdId() + "&pkg="
				+ downloadInfo.getPackageName() + "&progress="
				+ downloadInfo.getProgress() + "&dlCnt="
				+ downloadInfo.getDownloadCount()
				+ "&dlWay=" + this.downloadInfo.getDownloadWay()
				+ "&from=DOWNLOADING"
				+ "&to=WIFI_ONLY" + "&rcmdCnt="
				+ this.dialog.owner.recommendCount;
		this.dialog.owner.openPage(this.dialog.owner.baseUrl + str);
	}
}
