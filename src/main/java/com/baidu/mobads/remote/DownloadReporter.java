/*
 * After the page closes, compares each live item in taskList with its initial copy in taskMap and
 * reports one event per changed item. A first pass counts the changes, so each event's order reads
 * "n_total". A state change reports from and to states; a switch from dlWay 0 to 1 with the same
 * state reports to=WIFI_ONLY.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.download.AppItem;

class DownloadReporter implements Runnable {
	final CancelDLActivity host;

	DownloadReporter(CancelDLActivity host) {
		this.host = host;
	}

	@Override
	public void run() {
		int order = 0;
		int changedCount = 0;
		// count items whose state changed or that were switched to WIFI-only
		for (int k = 0; k < this.host.taskList.length(); k++)
			try {
				AppItem current = (AppItem) this.host.taskList
						.get(k);
				String pkgName = current.getPackageName();
				AppItem initial = this.host.taskMap
						.get(pkgName);
				// Counted when the state differs, or when dlWay went from 0 to 1; a change from 1
				// to 0 alone is not counted.
				if ((!initial.getState().equals(
						current.getState()))
						|| ((initial.getDlWay() == 0) && (current
								.getDlWay() == 1)))
					changedCount++;
			} catch (Exception e) {
			}
		for (int m = 0; m < this.host.taskList.length(); m++)
			try {
				AppItem current = (AppItem) this.host.taskList
						.get(m);
				String pkgName = current.getPackageName();
				// An item with no copy in taskMap throws here and is skipped by the catch.
				AppItem initial = this.host.taskMap.get(pkgName);
				String fromState = initial.getState();
				String toState = current.getState();
				if (!fromState.equals(toState)) {
					long contentLength = current.getContentLength();
					int adId = current.getAdId();
					String pkg = current.getPackageName();
					int progress = current.getProgress();
					int dlCnt = current.getDlCnt();
					int dlWay = current.getDlWay();
					// With three changed items, the second one reported carries order=2_3.
					order++;
					String params = "&contentLength=" + contentLength + "&adid=" + adId + "&pkg="
							+ pkg + "&progress=" + progress + "&dlCnt=" + dlCnt
							+ "&dlWay=" + dlWay + "&from=" + fromState + "&to="
							+ toState + "&order=" + order + "_" + changedCount + "&rcmdCnt="
							+ this.host.recommendCount;
					this.host.reportEvent(host.queryParams
							+ params);
				} else if (fromState.equals(toState)
						&& (initial.getDlWay() == 0) && (current.getDlWay() == 1)) {
					long contentLength = current.getContentLength();
					int adId = current.getAdId();
					String pkg = current.getPackageName();
					int progress = current.getProgress();
					int dlCnt = current.getDlCnt();
					int dlWay = current.getDlWay();
					order++;
					String params = "&contentLength=" + contentLength + "&adid=" + adId + "&pkg="
							+ pkg + "&progress=" + progress + "&dlCnt=" + dlCnt
							+ "&dlWay=" + dlWay + "&from=" + fromState + "&to="
							+ "WIFI_ONLY" + "&order=" + order + "_" + changedCount
							+ "&rcmdCnt=" + this.host.recommendCount;
					this.host.reportEvent(host.queryParams + params);
				}
			} catch (Exception e) {
			}
	}
}
