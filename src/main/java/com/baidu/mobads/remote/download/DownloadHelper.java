/*
 * Combines three parts: the download directory on disk, an in-memory map of running ApkDownloader
 * tasks keyed by package, and the records kept by DownloadStore. Pausing drops a task from the
 * map, and resuming starts tasks for stored records that have no running task.
 */
package com.baidu.mobads.remote.download;

import android.content.Context;

import com.baidu.mobads.remote.AdSettings;
import com.baidu.mobads.remote.ApkDownloader;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 下载目录与正在进行的下载（包名 -> 下载任务）
 */
public class DownloadHelper {
	/**
	 * This is a synchronized map, so single calls are atomic across threads, but iterating over it
	 * still needs the map's own lock.
	 */
	public static final Map<String, ApkDownloader> downloads = Collections.synchronizedMap(new HashMap<String, ApkDownloader>());

	public static String getDownloadDir(Context context) {
		return AdSettings.getDownloadDir(context).getAbsolutePath() + "/bddownload/";
	}

	public static boolean isDownloading(String pkg) {
		return downloads.containsKey(pkg);
	}

	// 停止该包正在进行的下载，记录保持“下载中”以便之后继续
	public static void pauseDownload(AppItem item) {
		// Removing the task first makes isDownloading false at once, so a later resumeDownloads
		// can start a new task for the package.
		ApkDownloader task = downloads.remove(item.getPackageName());
		if (task != null) {
			task.status = -2;
		}
	}

	// 启动每个应在下载却未在运行的记录
	public static void resumeDownloads(Context context) {
		try {
			boolean wifi = "wifi".equals(AdSettings.getNetworkType(context));
			JSONObject all = DownloadStore.loadAll(context);
			Iterator<String> keys = all.keys();
			while (keys.hasNext()) {
				String pkg = keys.next();
				JSONObject record = all.optJSONObject(pkg);
				// A dlWay other than 0 waits for Wi-Fi; a missing cancelState counts as "1", so it
				// doesn't block the restart.
				if (record != null && record.optInt("dl", 0) == 1 && !record.optString("cancelState", "1").equals("3")
						&& !isDownloading(pkg) && (record.optInt("dlWay", 0) == 0 || wifi)) {
					new ApkDownloader(context, record.optString("url", ""), record.optString("title"), pkg,
							new JSONObject().put("adid", record.optInt("adid")).toString());
				}
			}
		} catch (Exception e) {
		}
	}

	public static int getProgress(Context context, AppItem item) {
		if (item.getContentLength() <= 0) {
			return 0;
		}
		long done = new File(getDownloadDir(context) + item.getFileName()).length();
		// For example, 2,500,000 bytes on disk out of 10,000,000 gives 25. A missing file has
		// length 0, and a file larger than contentLength is capped at 100.
		return (int) Math.min(100, done * 100 / item.getContentLength());
	}
}
