package com.baidu.mobads.remote;

import android.content.Context;

class RemoteLaunchTask implements  Runnable {
	final JsInterface jsInterface;
	final Context context;
	final String name;
	final String url;
	final String savePath;
	final String extra;

	RemoteLaunchTask(JsInterface jsInterface,Context context,String name,String url,String savePath,String extra) {
		this.jsInterface = jsInterface;
		this.context=context;
		this.name=name;
		this.url=url;
		this.savePath=savePath;
		this.extra=extra;
	}

	@Override
	public void run() {
		new ApkDownloader(context, name, url, savePath, extra);
	}
	
}
