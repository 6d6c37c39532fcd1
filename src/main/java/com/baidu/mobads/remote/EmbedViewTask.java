/*
 * Replaces the JsInterface's video controller with a new VideoFloatView and lays it over the whole
 * AdView.
 */
package com.baidu.mobads.remote;

import android.content.Context;
import android.widget.RelativeLayout;

import com.baidu.mobads.remote.video.EmbedListener;
import com.baidu.mobads.remote.video.VideoFloatView;

class EmbedViewTask implements Runnable
{
	final EmbedListener listener;
	final JsInterface jsInterface;
	final Context context;

	EmbedViewTask(JsInterface jsInterface, Context context, EmbedListener listener)
	{
		this.jsInterface = jsInterface;
		this.context = context;
		this.listener = listener;
	}

	public void run()
	{
		try
		{
			// A previous controller, if there is one, gets markAttached before its reference is
			// overwritten.
			if (this.jsInterface.videoController != null) {
				this.jsInterface.videoController.markAttached();
			}

			this.jsInterface.videoController = new VideoFloatView(this.context, this.listener, this.jsInterface.adViewRef.get());

			// If adViewRef yields null, this line throws and the catch reports a video error
			// instead of adding the view.
			this.jsInterface.adViewRef.get().addView(this.jsInterface.videoController, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		} catch (Exception e) {
			// Any failure while building or adding the view is reported only as onVideoError.
			this.jsInterface.host.getEventListener().onVideoError();
		}
	}
}
