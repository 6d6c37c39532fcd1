/*
 * Makes sure a recommended app's icon is saved as a PNG under the download directory. It fetches
 * the image from the ad's "icon" URL only when the file is missing, then sends message 0 to the
 * page's handler so the list redraws. A failed fetch or write is logged, and no message is sent.
 */
package com.baidu.mobads.remote;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.mobads.remote.download.AppItem;
import com.baidu.mobads.remote.download.DownloadHelper;
import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.RemoteUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * 取推荐应用的图标（广告的 "icon"），存为下载目录下的 icon 文件，然后刷新列表
 */
class IconLoadRunnable implements Runnable {
	final CancelDLActivity host;
	final Context context;
	final String icon;
	final JSONObject ad;

	// task: 该图标所属的行，列表按其 iconName 读图标
	IconLoadRunnable(CancelDLActivity host, Context context, String icon, JSONObject ad, AppItem task) {
		this.host = host;
		this.context = context;
		this.icon = icon;
		this.ad = ad;
	}

	@Override
	public void run() {
		// icon is a file name under the download directory.
		File file = new File(DownloadHelper.getDownloadDir(context) + icon);
		try {
			// An existing file is reused without a network call.
			if (!file.exists()) {
				Bitmap bitmap = RemoteUtils.loadBitmap(new URL(ad.optString("icon")), true);
				// 先写临时文件再改名，列表不会读到写了一半的图标
				File tmp = new File(file.getPath() + ".tmp");
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(tmp)) {
					// The quality value 100 has no effect on lossless PNG output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				tmp.renameTo(file);
			}
			// Sent whether the icon was just saved or was already there.
			host.handler.sendEmptyMessage(0);
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
