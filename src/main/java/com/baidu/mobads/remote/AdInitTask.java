/*
 * Runs once JavaScript initialisation finishes. It asks the remote ExtraQuery class to start
 * monitoring, stores the ready flag on the host, and fires onAdReady on success. For a video SDK
 * view it then applies the real background color.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.util.RemoteUtils;

class AdInitTask implements Runnable
{
	final JsInterface jsInterface;
	final boolean inited;

	AdInitTask(JsInterface jsInterface, boolean inited)
	{
		this.jsInterface = jsInterface;
		this.inited = inited;
	}

	public void run()
	{
		RemoteUtils.invokeRemote(
				this.jsInterface.host.getContext(),
				"com.baidu.mobads.patch.ExtraQuery",
				"initMonitor",
				"{activity}|||{}");

		// The ready flag is stored before onAdReady fires, and it is stored even when
		// initialisation failed.
		this.jsInterface.host.setJsReady(this.inited);

		if (this.inited)
		{
			this.jsInterface.host.getEventListener()
					.onAdReady(this.jsInterface.adViewRef.get());
		}
		try
		{
			if (
					(this.jsInterface.adViewRef != null)
							&& (this.jsInterface.adViewRef.get() != null)
							&& (this.jsInterface.adViewRef.get().isVideoSdkView()))
			{

				// Uses the AdView's own color when colorSeted is true, otherwise a fixed default;
				// any exception in this step is swallowed, so it never escapes the task.
				if (this.jsInterface.adViewRef.get().colorSeted)
				{
					this.jsInterface.adViewRef.get().setRealBackColor(this.jsInterface.adViewRef
							.get().color);
				} else {
					this.jsInterface.adViewRef.get().setRealBackColor(0x7F000000);
				}
			}
		}
        catch (Exception e){
        }
	}
}
