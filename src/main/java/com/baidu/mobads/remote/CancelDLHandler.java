/*
 * Refreshes the download manager list whenever any message arrives; the message itself is not
 * read. It reads all stored records once. Then, for each row in group 0 whose state is
 * DOWNLOADING, it copies length, file name and progress from that row's record and asks
 * RemoteUtils for the current state. A row whose state is now neither DOWNLOADING nor NONE is set
 * to 100% and moved to group 1.
 */
package com.baidu.mobads.remote;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.mobads.remote.download.AppItem;
import com.baidu.mobads.remote.download.DownloadHelper;
import com.baidu.mobads.remote.download.DownloadStore;
import com.baidu.mobads.remote.util.RemoteUtils;

import org.json.JSONObject;

/**
 * 下载管理页的刷新（主线程）：下载中的行更新进度，下载完的移到“下载完成”
 */
class CancelDLHandler extends Handler {
	final CancelDLActivity host;

	CancelDLHandler(CancelDLActivity host) {
		// Bound to the main looper, so the list and adapter are touched only on the UI thread,
		// whatever thread sends the message.
		super(Looper.getMainLooper());
		this.host = host;
	}

	@Override
	public void handleMessage(Message msg) {
		JSONObject all = DownloadStore.loadAll(host.activity);
		for (int i = 0; i < host.taskList.length(); i++) {
			AppItem item = (AppItem) host.taskList.opt(i);
			JSONObject record = all.optJSONObject(item.getPackageName());
			if (item.getGroup() != 0 || record == null || !item.getState().equals("DOWNLOADING")) {
				continue;
			}
			item.setContentLength(record.optLong("contentLength"));
			item.setFileName(record.optString("name"));
			item.setProgress(DownloadHelper.getProgress(host.activity, item));
			String state = RemoteUtils.getDownloadState(host.activity, item.getPackageName(), "for_old_downloader");
			if (!state.equals("DOWNLOADING") && !state.equals("NONE")) {
				item.setState(state);
				item.setProgress(100);
				host.adapter.moveItem(item, 0, 1);
			}
		}
		host.adapter.notifyDataSetChanged();
	}
}
