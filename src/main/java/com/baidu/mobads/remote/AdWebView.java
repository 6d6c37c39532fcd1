package com.baidu.mobads.remote;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;

import com.baidu.mobads.remote.common.BaseWebView;
import com.baidu.mobads.remote.common.CommonUtils;
import com.baidu.mobads.remote.common.Logger;

import java.lang.reflect.Method;
import java.util.Timer;

import org.json.JSONObject;

/**
 * 承载广告页面的WebView，负责加载广告页面及与页面javascript的交互
 */
public final class AdWebView extends BaseWebView {
	
	protected  static String indexPath = "/ads/index.htm";
	// indexPath { "/ads/index.htm", "/ads/index2.htm" }
	
	protected static boolean cdnChecked = false;
	
	protected String url = "http://adserver.example" + indexPath;

	public interface PageFinishListener {
		void onPageFinished();
	}

	private Handler.Callback messageCallback;

	static JSONObject emptyParams = new JSONObject();

	private final Handler handler = new Handler();

	private boolean ready;
	
	private int bgColor = 0xff555555;

	private int opacity = 0xff;

	private int backColor = 0xffffffff;

	private final boolean preloaded;

	int adType = 0;

	private int startPos = -1;

	private int endPos = -1;

	private int totalPos = -1;

	boolean destroyed = false;

	private Timer timer = null;

	boolean loading = false;

	boolean errorShown = false;

	PageFinishListener pageListener;

	private boolean hidden = false;

	AdView adView;

	final JsInterface jsInterface;
	
	AdController controller = new AdControllerImpl(this);

	/**
	 * @param context
	 * @param preloaded 是否预加载
	 * @param url  广告页面地址
	 * @param adView  父级view
	 */
	public AdWebView(Context context,boolean preloaded, String url, AdView adView) {
		super(context, true, true);
		if (adView.isBannerSdkView()) {
			try {
				if (!cdnChecked) {
					cdnChecked = true;
					indexPath = adView.isHitCDN(SdkUtils.getSn(context))?"/ads/index2.htm":"/ads/index.htm";
				}
				this.url = "http://adserver.example" + indexPath;
			} catch (Exception e) {
				Logger.printException(e);
			}
		}
		this.adType = adView.type;
		this.pageListener = adView;
		this.preloaded = preloaded;
		if (url != null && !"".equals(url))
			this.url = url;
		this.adView = adView;
		super.setBackgroundColor(0);
		try {
			if (Integer.parseInt(Build.VERSION.SDK) >= 14) {
				Method localMethod = Class.forName("android.view.View")
						.getDeclaredMethod("setLayerType",
								new Class[] { Integer.TYPE, Paint.class });
				localMethod.setAccessible(true);
				localMethod.invoke(this, 1, null);
			}
		} catch (Exception e) {
		}
		jsInterface = new JsInterface(this);
		this.jsInterface.setAdView(adView);
		addJavascriptInterface(jsInterface, "MobadsSdk");
		setWebViewClient(new AdWebViewClient(this));
		if (adView.isPreLoad) {
			loadUrl(this, this.url);
		}
	}
	
	private void loadUrl(WebView wv, String url) {
		if (wv != null) {
			try {
				wv.loadUrl(url);
			} catch (Exception e) {}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (this.adType == 3) {
			if (keyCode == 4) {
				getJsInterface().closePage();
				return true;
			}
		}else if (this.adType == 1) {
			if (keyCode == 4) {
				if (canGoBack()) {
					goBack();
					return true;
				}
			}
		}else if (this.adType == 4) {
			if (keyCode == 4) {
				handleBack();
				return true;
			}
		}
		super.onKeyDown(keyCode, event);
		return false;
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (!layoutDone && !adView.isVideoSdkView() && isHiddenByParent()
				&& !adView.isPreLoad) {
			layoutDone = true;
			loadUrl(this, this.url);
		}
	}

	private void dispatchMessage(String event, Bundle data) {
		if (this.messageCallback != null) {
			try {
				Message msg = new Message();
				data.putString("method", event);
				msg.setData(data);
				this.messageCallback.handleMessage(msg);
			} catch (Exception e) {

			}
		}
	}

	private void runScript(String scriptTemplate, String argString) {
		if (isReady()) {
			loadUrl(this, String.format(scriptTemplate, CommonUtils
					.encodeJsArg(argString)));
		}
	}

	final void sendEvent(String title) {
		Bundle data = new Bundle();
		dispatchMessage(title, data);
	}

	final void startLoadTimer() {
		this.loading = true;
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		this.timer = new Timer();
		this.timer.schedule(new RetryTimerTask(this), 5000L);
	}

	public void notifyVideoPlayEnd(int s) {
		try {
			JSONObject adTotleDuration = new JSONObject();

			adTotleDuration.put("adTotleDuration", (s / 1000));

			this.runScript(
					"javascript:(function(){window.baidu&&baidu.mobads.Interface.onVideoPlayEnd('%s');})()",
					adTotleDuration.toString());
		} catch (Exception e) {
		}

	}

	@Override
	public void setBackgroundColor(int bg) {
		this.bgColor = bg;
		if (this.isReady()) {
			loadUrl(this, String
					.format("javascript:(function(){window.baidu&&baidu.mobads.Interface.setBgColor(0x%x);})()",
							bg));
		}
	}

	public void setMessageCallback(Handler.Callback callback) {
		this.messageCallback = callback;
	}

	public void notifyActionFinish(String result) {
		runScript(
				"javascript:(function(){window.baidu&&baidu.mobads.Interface.onActionFinish('%s');})()",
				result);
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	protected boolean isHiddenByParent() {
		boolean hidden = false;
		try {
			ViewParent vp = getParent();
			View pv = (View) vp;
			boolean retval = false;
			while (pv != null) {
				int visibility = pv.getVisibility();
				if (visibility == View.GONE) {
					retval = true;
					break;
				}
				pv = (View) pv.getParent();
			}
			return retval;
		} catch (Exception e) {
		}
		return hidden;
	}

	protected void reloadPage() {
		loadUrl(this, this.url);
	}

	public boolean isHidden() {
		return this.hidden;
	}

	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}

	public void sendPlayShowLog(String image) {
		runScript(
				"javascript:(function(){window.baidu&&baidu.mobads.Interface.sendVideoPlayShowLog('%s');})()",
				image);
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isPreloaded() {
		return this.preloaded;
	}

	public JsInterface getJsInterface() {
		return this.jsInterface;
	}

	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}

	protected void setCountdownVisible(boolean v) {
		this.jsInterface.setVideoShowCountdown(v);
	}

	void preLoad() {
		if (!this.isPreloaded()) {
			loadUrl(this, "javascript:(function(){window.baidu&&baidu.mobads.Interface.preLoad();})()");
		}
	}

	public void setTotalPos(int totalPos) {
		this.totalPos = totalPos;
	}

	protected void handleBack() {
		if (this.isReady()) {
			notifyAdPlayEnd();
		} else {
			controller.onBackPressed();
		}
	}

	void showInterstitial() {
		if (!this.isPreloaded()) {
			loadUrl(this, "javascript:(function(){if(window.baidu){if(baidu.mobads.Interface.interPresent){baidu.mobads.Interface.interPresent();}else{baidu.mobads.Interface.preLoad();}}})()");
		}
	}

	public int getBackColor() {
		return this.backColor;
	}

	public int getOpacity() {
		return this.opacity;
	}

	public int getMode() {
		return 0;
	}

	Handler getMainHandler() {
		return this.handler;
	}

	public boolean isReady() {
		return this.ready;
	}

	public void notifyAdPlayEnd() {
		boolean isReady = isReady();
		if (isReady) {
			loadUrl(this, "javascript:(function(){window.baidu&&baidu.mobads.Interface.onAdPlayEnd();})()");
		}
	}

	public int getStartPos() {
		return this.startPos;
	}

	public int getEndPos() {
		return this.endPos;
	}

	public void playVideo() {
		if (isReady()) {
			loadUrl(this, "javascript:(function(){window.baidu&&baidu.mobads.Interface.play();})()");
		}

	}

	public void requestAd() {
		loadUrl(this, "javascript:(function(){window.baidu&&baidu.mobads.Interface.requestAd();})()");
	}

	public int getTotalPos() {
		return this.totalPos;
	}

	public void pauseVideo() {
		if (isReady())
			loadUrl(this, "javascript:(function(){window.baidu&&baidu.mobads.Interface.pause();})()");
	}

	public void markDetached() {
		this.destroyed = true;
		if (this.isReady())
			loadUrl(this, "javascript:(function(){window.baidu&&baidu.mobads.Interface.onDetached();})()");
	}

	boolean layoutDone = false;

	protected void startVideo() {
		this.jsInterface.startVideo();
	}

	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!layoutDone && !adView.isVideoSdkView() && changed
				&& !adView.isPreLoad && !adView.isInterstitialSdkView()) {
			layoutDone = true;
			loadUrl(this, this.url);
		}
	}

	public AdController getController() {
		return this.controller;
	}

}
