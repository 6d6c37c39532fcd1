/*
 * Runnable that replaces the ad view's video player. It calls markAttached on any existing
 * VideoFloatView controller, creates a new one with the listener, and adds it to the ad view. Any
 * exception, including one from a null ad view, is reported as onVideoError.
 */
package com.baidu.mobads.remote;

import android.content.Context;
import android.widget.RelativeLayout;

import com.baidu.mobads.remote.video.VideoFloatView;
import com.baidu.mobads.remote.video.EmbedListener;

class ViewCreateTask implements  Runnable {
	final JsInterface jsInterface;
	final Context context;
	final EmbedListener listener;

	ViewCreateTask(JsInterface jsInterface,Context context,EmbedListener listener) {
		this.jsInterface = jsInterface;
		this.context=context;
		this.listener=listener;
	}

	@Override
	public void run() {
		try {
			if (this.jsInterface.videoController != null) {
				this.jsInterface.videoController.markAttached();
			}
			// The new controller is stored before addView, so it stays in jsInterface even if
			// adding it fails.
			this.jsInterface.videoController = new VideoFloatView(context, listener, jsInterface.adViewRef.get());
			jsInterface.adViewRef.get().addView(this.jsInterface.videoController,
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		} catch (Exception e) {
			jsInterface.host.getEventListener().onVideoError();
		}
	}
	
}
