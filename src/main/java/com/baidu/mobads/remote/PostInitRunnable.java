/*
 * Checks both conditions before each message and sleeps one second after it, so the handler gets
 * message 0 about once a second.
 */
package com.baidu.mobads.remote;

/**
 * 页面显示后，直到它关闭，每秒让 CancelDLHandler 刷新一次
 */
class PostInitRunnable implements Runnable {
	final CancelDLActivity host;

	PostInitRunnable(CancelDLActivity host) {
		this.host = host;
	}

	@Override
	public void run() {
		while (CancelDLActivity.active && !host.activity.isFinishing()) {
			host.handler.sendEmptyMessage(0);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt during the sleep ends the loop at once.
				return;
			}
		}
	}
}
