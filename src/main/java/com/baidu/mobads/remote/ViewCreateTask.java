package com.baidu.mobads.remote;

import android.content.Context;
import android.widget.RelativeLayout;

import com.baidu.mobads.remote.view.SdkView;
import com.baidu.mobads.remote.view.SdkViewListener;

class ViewCreateTask implements  Runnable {
	final JsInterface jsInterface;
	final Context context;
	final SdkViewListener listener;

	ViewCreateTask(JsInterface jsInterface,Context context,SdkViewListener listener) {
		this.jsInterface = jsInterface;
		this.context=context;
		this.listener=listener;
	}

	@Override
	public void run() {
		try {
			if (this.jsInterface.sdkView != null) {
				this.jsInterface.sdkView.destroy();
			}
			this.jsInterface.sdkView = new SdkView(context, listener, jsInterface.adViewRef.get());
			jsInterface.adViewRef.get().addView(this.jsInterface.sdkView,
					new RelativeLayout.LayoutParams(-1, -1));
		} catch (Exception e) {
			jsInterface.adWebView.getController().onLoadFailed();
		}
	}
	
}
