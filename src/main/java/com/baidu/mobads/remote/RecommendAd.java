/*
 * Binds an icon ad to a host view. bindIcon stores the callback, makes a main-looper handler, sets
 * the click listener, queues a visibility check for 500 ms later and starts IconLoadThread. The
 * show is tracked once, only when the view is visible (message 1) and the tracking URLs have
 * arrived (message 2), whichever comes second. destroy stops the checks and drops the view and
 * callback.
 */
package com.baidu.mobads.remote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.RemoteUtils;

import java.lang.ref.WeakReference;

public class RecommendAd {
	private Handler.Callback callback;
	WeakReference<View> viewRef;
	Handler uiHandler;
	protected static final String AD_ID = "adId";
	boolean visible = false;
	boolean reported = false;
	boolean loaded = false;
	private boolean hasUrls = false;
	private String winUrl;
	private String clickLogUrl;
	String clickUrl;
	boolean destroyed = false;
	private String bindId;
	AdTracker tracker = new AdTracker();

	AdListener listener = new IconAdListener(this);

	final void sendMethod(String method) {
		dispatchMessage(method, new Bundle());
	}

	/**
	 * Puts the method name under "method" in the bundle; this does nothing when no callback is
	 * bound or after destroy.
	 */
	final void dispatchMessage(String method, Bundle data) {
		if (this.callback != null)
			try {
				Message message = new Message();
				data.putString("method", method);
				message.setData(data);
				this.callback.handleMessage(message);
			} catch (Exception e) {
			}
	}

	public void bindIcon(final Context context, String id, View view,
			Handler.Callback callback) {
		try {
			this.callback = callback;
			this.uiHandler = new MessageHandler(Looper.getMainLooper());
			this.bindId = id;
			this.viewRef = new WeakReference<View>(view);
			view.setOnClickListener(new IconClickListener(this, context, id));
			final Message firstCheckVisibMsg = new Message();
			firstCheckVisibMsg.what = 1;
			this.uiHandler.sendMessageDelayed(firstCheckVisibMsg, 500L);
			new IconLoadThread(this, id, context).start();
		} catch (Exception e) {
		}

	}

	/**
	 * A non-empty appSid is set globally on AdView before the usual bind.
	 */
	public void bindIcon(Context context, String appSid, String id,
			View view, Handler.Callback callback) {
		if (appSid != null && !appSid.equals("")) {
			AdView.setAppSid(appSid);
			AdView.setAppSec(appSid);
		}
		bindIcon(context, id, view, callback);
	}

	public void destroy() {
		try {
			this.destroyed = true;
			if (this.uiHandler != null)
				this.uiHandler.removeMessages(1);
			if (this.viewRef != null)
				this.viewRef.clear();
			this.callback = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Starts the host's activity with an extra naming WallActivity; if the launch throws, it logs
	 * the manifest entry that is needed.
	 */
	public void showWall(Context context, String adId) {
		try {
			Intent intent = new Intent();
			intent.setClassName(context, RemoteUtils.getAppActivityName());
			intent.putExtra("remote_activity", WallActivity.class.getName());
			intent.putExtra(AD_ID, adId);
			intent.putExtra("orientation", context.getResources()
					.getConfiguration().orientation);
			context.startActivity(intent);
		} catch (Exception e) {
			Logger
					.error("You must add '<activity android:name=\"com.baidu.mobads.AppActivity\" android:configChanges=\"keyboard|keyboardHidden|orientation\"/>' in your AndroidManifest.xml");
		}
	}

	/**
	 * Message 1 polls visibility every 3000 ms until the view is visible; message 2 stores the
	 * URLs. If the view is visible at the first check but the URLs arrive later, message 2 makes
	 * the report.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Once the weakly held view is gone, messages are ignored and polling stops.
				View view = viewRef.get();
				if (view != null) {
					switch (msg.what) {
					case 1:
						if (visible || reported)
							break;
						if (VisibilityChecker.isVisibleEnough(view, 10)) {
							visible = true;
							if (hasUrls && !reported) {
								tracker.trackShow(view.getContext(), clickLogUrl, winUrl);
								reported = true;
								listener.onShow();
							}
							break;
						}
						Message message = new Message();
						message.what = 1;
						sendMessageDelayed(message, 3000L);
						break;

					case 2:
						Bundle data = msg.getData();
						hasUrls = true;
						clickLogUrl = data.getString("clklogurl");
						winUrl = data.getString("winurl");
						clickUrl = data.getString("curl");
						if (!visible || reported)
							break;
						tracker.trackShow(view.getContext(), clickLogUrl, winUrl);
						reported = true;
						listener.onShow();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public interface AdListener {
		void onClose();

		void onShow();

		void onEvent(String method);
	}
}
