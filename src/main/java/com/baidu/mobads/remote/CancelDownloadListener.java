/*
 * Answers the cancel choice in a download row's dialog. It stops the download through
 * DownloadHelper, writes dl 2 and cancelState 3 to the package's stored record and shows the row
 * as CANCELED.
 */
package com.baidu.mobads.remote;

import android.content.DialogInterface;

import com.baidu.mobads.remote.download.AppItem;
import com.baidu.mobads.remote.download.DownloadHelper;
import com.baidu.mobads.remote.download.DownloadStore;

import java.util.HashMap;

/**
 * “取消下载”：停下这个下载，记录为已取消（dl 2，cancelState 3），点该行可继续
 */
class CancelDownloadListener implements DialogInterface.OnClickListener {
	final CancelDLActivity.ChildClickListener outer;
	final AppItem task;

	CancelDownloadListener(CancelDLActivity.ChildClickListener outer, AppItem task) {
		this.outer = outer;
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DownloadHelper.pauseDownload(task);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("dl", "2");
		values.put("cancelState", "3");
		DownloadStore.update(outer.outer.activity, task.getPackageName(), values);
		// The row's state changes in memory before the adapter redraws, so the list shows CANCELED
		// at once.
		task.setState("CANCELED");
		outer.outer.adapter.notifyDataSetChanged();
	}
}
