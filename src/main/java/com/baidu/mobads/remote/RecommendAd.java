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

	final void sendMethod(String paramString) {
		dispatchMessage(paramString, new Bundle());
	}

	final void dispatchMessage(String paramString, Bundle paramBundle) {
		if (this.callback != null)
			try {
				Message localMessage = new Message();
				paramBundle.putString("method", paramString);
				localMessage.setData(paramBundle);
				this.callback.handleMessage(localMessage);
			} catch (Exception localException) {
			}
	}

	public void bindIcon(final Context context, String paramString1, View paramView,
			Handler.Callback paramCallback) {
		try {
			this.callback = paramCallback;
			this.uiHandler = new MessageHandler(Looper.getMainLooper());
			this.bindId = paramString1;
			this.viewRef = new WeakReference<View>(paramView);
			paramView.setOnClickListener(new IconClickListener(this, context, paramString1));
			final Message firstCheckVisibMsg = new Message();
			firstCheckVisibMsg.what = 1;
			this.uiHandler.sendMessageDelayed(firstCheckVisibMsg, 500L);
			new IconLoadThread(this, paramString1, context).start();
		} catch (Exception localException) {
		}

	}

	public void bindIcon(Context context, String paramString1, String paramString2,
			View paramView, Handler.Callback paramCallback) {
		if (paramString1 != null && !paramString1.equals("")) {
			AdView.setAppSid(paramString1);
			AdView.setAppSec(paramString1);
		}
		bindIcon(context, paramString2, paramView, paramCallback);
	}

	public void destroy() {
		try {
			this.destroyed = true;
			if (this.uiHandler != null)
				this.uiHandler.removeMessages(1);
			if (this.viewRef != null)
				this.viewRef.clear();
			this.callback = null;
		} catch (Exception localException) {
		}
	}

	public void showWall(Context paramContext, String paramString) {
		try {
			Intent localIntent = new Intent();
			localIntent.setClassName(paramContext, RemoteUtils.getAppActivityName());
			localIntent.putExtra("remote_activity", WallActivity.class.getName());
			localIntent.putExtra("adId", paramString);
			localIntent.putExtra("orientation", paramContext.getResources()
					.getConfiguration().orientation);
			paramContext.startActivity(localIntent);
		} catch (Exception localException) {
			Logger
					.error("You must add '<activity android:name=\"com.baidu.mobads.AppActivity\" android:configChanges=\"keyboard|keyboardHidden|orientation\"/>' in your AndroidManifest.xml");
		}
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper paramLooper) {
			super(paramLooper);
		}

		@Override
		public void handleMessage(Message paramMessage) {
			super.handleMessage(paramMessage);
			try {
				View localView = viewRef.get();
				if (localView != null) {
					switch (paramMessage.what) {
					case 1:
						if (visible || reported)
							break;
						if (VisibilityChecker.isVisibleEnough(localView, 10)) {
							visible = true;
							if (hasUrls && !reported) {
								tracker.trackShow(localView.getContext(), clickLogUrl, winUrl);
								reported = true;
								listener.onShow();
							}
							break;
						}
						Message localMessage2 = new Message();
						localMessage2.what = 1;
						sendMessageDelayed(localMessage2, 3000L);
						break;

					case 2:
						Bundle localBundle = paramMessage.getData();
						hasUrls = true;
						clickLogUrl = localBundle.getString("clklogurl");
						winUrl = localBundle.getString("winurl");
						clickUrl = localBundle.getString("curl");
						if (!visible || reported)
							break;
						tracker.trackShow(localView.getContext(), clickLogUrl, winUrl);
						reported = true;
						listener.onShow();
					}
				}
			} catch (Exception localException) {
			}
		}
	}

	public interface AdListener {
		void onClose();

		void onShow();

		void onEvent(String paramString);
	}
}
