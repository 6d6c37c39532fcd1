/*
 * Runnable that hands a download's URL, title, package name and extra data, with the given
 * context, to a new ApkDownloader.
 */
package com.baidu.mobads.remote;

import android.content.Context;

class RemoteLaunchTask implements  Runnable {
	final JsInterface jsInterface;
	final Context context;
	final String url;
	final String title;
	final String pkgName;
	final String extra;

	RemoteLaunchTask(JsInterface jsInterface,Context context,String url,String title,String pkgName,String extra) {
		this.jsInterface = jsInterface;
		this.context=context;
		this.url=url;
		this.title=title;
		this.pkgName=pkgName;
		this.extra=extra;
	}

	@Override
	public void run() {
		new ApkDownloader(context, url, title, pkgName, extra);
	}
	
}
