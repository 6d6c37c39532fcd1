/*
 * Holds download details and, when run, constructs an ApkDownloader from them. The instance is not
 * stored, and no method is called on it afterwards.
 */
package com.baidu.mobads.remote;

import android.content.Context;

class RichMediaLaunchTask implements Runnable
{
	final JsInterface jsInterface;
	final Context context;
	final String url;
	final String title;
	final String pkgName;
	final String extra;

	RichMediaLaunchTask(JsInterface jsInterface, Context context, String url, String title, String pkgName, String extra)
	{
		this.jsInterface = jsInterface;
		this.context = context;
		this.url = url;
		this.title = title;
		this.pkgName = pkgName;
		this.extra = extra;
	}

	public void run()
	{
		new ApkDownloader(
				this.context,
				this.url,
				this.title,
				this.pkgName,
				this.extra);
	}
}
