package com.baidu.mobads.remote;

import android.content.Context;

class RichMediaLaunchTask implements Runnable
{
	final JsInterface jsInterface;
	final Context context;
	final String url;
	final String fileName;
	final String dirName;
	final String extra;

	RichMediaLaunchTask(JsInterface jsInterface, Context context, String url, String fileName, String dirName, String extra)
	{
		this.jsInterface = jsInterface;
		this.context = context;
		this.url = url;
		this.fileName = fileName;
		this.dirName = dirName;
		this.extra = extra;
	}

	public void run()
	{
		new ApkDownloader(
				this.context,
				this.url,
				this.fileName,
				this.dirName,
				this.extra);
	}
}
