/*
 * Answers the delete confirmation. It stops the download, deletes the APK file, removes the
 * package's record from DownloadStore, takes the row out of the list and leaves the row's state
 * NONE.
 */
package com.baidu.mobads.remote;

import android.content.DialogInterface;

import com.baidu.mobads.remote.download.AppItem;
import com.baidu.mobads.remote.download.DownloadHelper;
import com.baidu.mobads.remote.download.DownloadStore;

import java.io.File;

/**
 * “删除”：停下下载，删去文件与记录，该行从列表中去掉
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final CancelDLActivity.LongClickListener outer;
	final AppItem task;

	DeleteConfirmListener(CancelDLActivity.LongClickListener outer, AppItem task) {
		this.outer = outer;
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CancelDLActivity host = outer.outer;
		// Stopped first, so the download thread is told to stop before its file is deleted.
		DownloadHelper.pauseDownload(task);
		new File(DownloadHelper.getDownloadDir(host.activity) + task.getFileName()).delete();
		DownloadStore.remove(host.activity, task.getPackageName());
		host.adapter.removeItem(task);
		task.setState("NONE");
	}
}
