/*
 * WebView that loads the ad page and drives its script by loading javascript: URLs that call
 * functions on window.baidu.mobads.Interface. The page URL is chosen in the constructor and loaded
 * either at once for preload views or on the first layout change or attach. Most script calls are
 * dropped until jsReady is set, which MonitorInitTask does once the page reports init. JsInterface
 * is exposed to the page as MobadsSdk and AdWebViewClient handles page events, and both share
 * flags such as loading, failureReported and destroyed with the retry timer. Messages to the
 * embedding code go through an optional Handler.Callback.
 */
package com.baidu.mobads.remote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;

import com.baidu.mobads.remote.util.BaseWebView;
import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.RemoteUtils;

import java.lang.reflect.Method;
import java.util.Timer;

import org.json.JSONObject;

/**
 * 承载广告页面的WebView，负责加载广告页面及与页面javascript的交互
 */
public final class AdWebView extends BaseWebView {
	/**
	 * The initializer reads indexPath before the constructor body runs, so the first banner view
	 * rebuilds this after it changes indexPath.
	 */
	protected String url = "http://adserver.example" + indexPath;

	private final Handler handler = new Handler();

	private int backgroundColor = 0xFF555555;

	private int alpha = 0xFF;

	private int orientation = -1;

	int adType = 0;

	private int playState = -1;

	private int pauseState = -1;

	private int closeState = -1;

	boolean destroyed = false;

	private Timer timer = null;

	boolean loading = false;

	boolean failureReported = false;

	private boolean pending = false;

	AdEventListener eventListener = new AdWebViewEventRelay(this);
	private boolean jsReady;
	private final boolean preloaded;
	private boolean autoLoaded = false;
	private Handler.Callback messageCallback;
	PageFinishedListener pageListener;

	/**
	 * Static and shared by every instance, and AdWebViewClient compares failing URLs against its
	 * current value.
	 */
	protected static String indexPath = "/ads/index.htm";
	// indexPath { "/ads/index.htm", "/ads/index2.htm" }
	protected static boolean cdnResolved = false;
	static JSONObject jsonParams = new JSONObject();

	final JsInterface jsInterface;

	AdView adView;

	@SuppressWarnings("deprecation")
	public AdWebView(Context context, boolean preloaded, String url, AdView adView)
	{
		super(context, true, true);
		if (adView.isBannerSdkView()) {
			try {
				// Later banner views skip the region lookup and reuse the indexPath chosen by the
				// first one.
				if (!cdnResolved)
				{
					cdnResolved = true;
					String cdnRegion = AdSettings.getCdnRegion(context);
					if (adView.isHitCDN(cdnRegion)) {
						AdWebView.indexPath = "/ads/index2.htm";
					}
					else {
						AdWebView.indexPath = "/ads/index.htm";
					}

				}

				this.url = "http://adserver.example" + indexPath;
			}
			catch (Exception e) {
				Logger.error(e);
			}
		}
		this.adType = adView.type;
		this.pageListener = adView;
		this.preloaded = preloaded;
		// A non-empty url argument replaces the computed page for any ad type, and null or ""
		// keeps the default.
		if ((url != null) && (!"".equals(url)))
		{
			this.url = url;
		}
		this.adView = adView;
		super.setBackgroundColor(Color.TRANSPARENT);
		try {
			// Switches the view to a software layer on API 14 and above through reflection, and
			// any failure is ignored, leaving the default layer type.
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Class<?> clz = Class.forName("android.view.View");
				if (clz != null) {
					Method method = clz.getDeclaredMethod("setLayerType", Integer.TYPE, Paint.class);
					if (method != null) {
						method.setAccessible(true);
						method.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
					}
				}
			}
		}
		catch (Exception e) {
		}
		// AdWebViewClient registers the same object again after each page finishes.
		this.jsInterface = new JsInterface(this);
		this.jsInterface.setAdView(adView);
		addJavascriptInterface(this.jsInterface, "MobadsSdk");

		setWebViewClient(new AdWebViewClient(this));
		// Preload views start loading here, and the others wait for onLayout or
		// onAttachedToWindow.
		if (adView.isPreLoad){
			loadUrlSafely(this, this.url);
		}
	}

	/**
	 * Ignores a null view and swallows exceptions from loadUrl, so every script call made through
	 * this method fails silently.
	 */
	private void loadUrlSafely(WebView webView, String url) {
		if (webView != null){
			try {
				webView.loadUrl(url);
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Writes the action into the caller's bundle under "method". It does nothing when no callback
	 * is set, and exceptions thrown by the callback are swallowed.
	 */
	void sendMessage(String action, Bundle extras)
	{
		if (this.messageCallback != null)
			try {
				Message message = new Message();
				extras.putString("method", action);
				message.setData(extras);

				this.messageCallback.handleMessage(message);
			}
			catch (Exception e) {
			}
	}

	/**
	 * The argument is encoded by RemoteUtils.encode before it is put into the quoted %s, and the
	 * call is dropped while the script is not ready.
	 */
	private void callJs(String format, String arg) {
		if (isJsReady())
			loadUrlSafely(this, String.format(format, RemoteUtils.encode(arg)));
	}

	final void dispatchEvent(String event)
	{
		sendMessage(event, new Bundle());
	}

	/**
	 * Sets loading and keeps at most one retry pending by cancelling the previous timer first.
	 * RetryTimerTask calls this again while offline, which reschedules the check every 5 seconds.
	 */
	final void startLoadTimer() {
		this.loading = true;
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		this.timer = new Timer();
		this.timer.schedule(new RetryTimerTask(this), 5000L);
	}

	public void reportVideoDuration(int milliseconds)
	{
		try {
			JSONObject json = new JSONObject();
			// Integer division truncates, so 2500 ms is reported as 2.
			json.put("adTotleDuration", milliseconds / 1000);
			callJs("javascript:(function(){window.baidu&&baidu.mobads.Interface.onVideoPlayEnd('%s');})()", json.toString());
		}
		catch (Exception e) {
		}
	}

	/**
	 * For the back key, the middle page closes, the RM type goes back in history when it can, and
	 * the interstitial type runs handleBack, each consuming the key. Any other case passes the key
	 * to super but returns false whatever super returned.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (this.adType == AdView.ADVIEW_USAGE_TYPE_MIDDLE_PAGE) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				getJsInterface().closePage();
				return true;
			}
		}
		else if (this.adType == AdView.ADVIEW_USAGE_TYPE_RM) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (canGoBack())) {
				goBack();
				return true;
			}
		} else if ((this.adType == AdView.ADVIEW_USAGE_TYPE_INTERSTITIAL) &&
				(keyCode == KeyEvent.KEYCODE_BACK)) {
			handleBack();
			return true;
		}

		super.onKeyDown(keyCode, event);
		return false;
	}

	public void setMessageCallback(Handler.Callback messageCallback)
	{
		this.messageCallback = messageCallback;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Loads once, on the first layout change, for views that are not video, preload or
		// interstitial. autoLoaded also stops onAttachedToWindow from loading a second time.
		if ((!this.autoLoaded) && (!this.adView.isVideoSdkView()) && (changed) && (!this.adView.isPreLoad))
		{
			if (!this.adView.isInterstitialSdkView())
			{
				this.autoLoaded = true;
				loadUrlSafely(this, this.url);
			}
		}
	}

	public AdEventListener getEventListener()
	{
		return this.eventListener;
	}

	protected void reloadPage()
	{
		loadUrlSafely(this, this.url);
	}

	/**
	 * When the script is ready the page gets onAdPlayEnd, and otherwise dismissal is reported
	 * straight to the listener.
	 */
	protected void handleBack()
	{
		if (isJsReady())
			invokeAdPlayEnd();
		else
			this.eventListener.onAdDismissed();
	}

	/**
	 * Does not call super, so the view keeps the transparent background set in the constructor,
	 * and the color is sent to the page as a hex literal.
	 */
	public void setBackgroundColor(int color)
	{
		this.backgroundColor = color;
		if (isJsReady())
			loadUrlSafely(this, String.format("javascript:(function(){window.baidu&&baidu.mobads.Interface.setBgColor(0x%x);})()", color));
	}

	public void notifyActionFinish(String functionName)
	{
		callJs("javascript:(function(){window.baidu&&baidu.mobads.Interface.onActionFinish('%s');})()", functionName);
	}

	public void setPending(boolean pending)
	{
		this.pending = pending;
	}

	public boolean isPending()
	{
		return this.pending;
	}

	public void setPlayState(int state)
	{
		this.playState = state;
	}

	public void reportVideoPlayShow(String customInfo)
	{
		callJs("javascript:(function(){window.baidu&&baidu.mobads.Interface.sendVideoPlayShowLog('%s');})()", customInfo);
	}

	public void setJsReady(boolean ready)
	{
		this.jsReady = ready;
	}

	public boolean isPreloaded() {
		return this.preloaded;
	}

	public JsInterface getJsInterface()
	{
		return this.jsInterface;
	}

	protected void setVideoCountdown(boolean show)
	{
		this.jsInterface.setVideoShowCountdown(show);
	}

	public void setPauseState(int state)
	{
		this.pauseState = state;
	}

	protected void startVideoPlayback()
	{
		this.jsInterface.startVideo();
	}

	/**
	 * Skipped for preloaded views.
	 */
	void invokePreLoad()
	{
		if (!this.isPreloaded())
			loadUrlSafely(this, "javascript:(function(){window.baidu&&baidu.mobads.Interface.preLoad();})()");
	}

	public void setCloseState(int state)
	{
		this.closeState = state;
	}

	/**
	 * Also skipped for preloaded views, and it calls preLoad when the page has no interPresent
	 * function.
	 */
	void invokeInterPresent()
	{
		if (!this.isPreloaded())
			loadUrlSafely(this, "javascript:(function(){if(window.baidu){if(baidu.mobads.Interface.interPresent){baidu.mobads.Interface.interPresent();}else{baidu.mobads.Interface.preLoad();}}})()");
	}

	public int getOrientation()
	{
		return this.orientation;
	}

	/**
	 * Walks up the ancestors and returns true at the first GONE one. A parent that is not a View
	 * throws on the cast, and the catch turns that into false.
	 */
	protected boolean isParentHidden()
	{
		try
		{
			ViewParent parent = getParent();
			while (parent != null) {
				View view = (View)parent;
				if (view.getVisibility() == View.GONE) {
					return true;
				}
				parent = view.getParent();
			}
			return false; } catch (Exception e) {
		}
		return false;
	}

	public int getAlphaValue()
	{
		return this.alpha;
	}

	public int getDefaultType() {
		return 0;
	}

	Handler getMainHandler() {
		return this.handler;
	}

	public void invokeAdPlayEnd() {
		if (isJsReady())
			loadUrlSafely(this, "javascript:(function(){window.baidu&&baidu.mobads.Interface.onAdPlayEnd();})()");
	}

	/**
	 * destroyed is set first so that a pending RetryTimerTask stops, and the page is told only if
	 * its script is ready.
	 */
	public void notifyDetached()
	{
		this.destroyed = true;

		if (isJsReady())
			loadUrlSafely(this, "javascript:(function(){window.baidu&&baidu.mobads.Interface.onDetached();})()");
	}

	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// A second auto-load trigger, for a view attached under a GONE ancestor. Because it shares
		// autoLoaded with onLayout, only one of the two loads, and unlike onLayout it does not
		// exclude interstitial views.
		if ((!this.autoLoaded) && (!this.adView.isVideoSdkView()) && (isParentHidden()) && (!this.adView.isPreLoad))
		{
			this.autoLoaded = true;

			loadUrlSafely(this, this.url);
		}
	}

	public boolean isJsReady() {
		return this.jsReady;
	}

	public void invokePause() {
		if (isJsReady())
			loadUrlSafely(this, "javascript:(function(){window.baidu&&baidu.mobads.Interface.pause();})()");
	}

	public void invokePlay()
	{
		if (isJsReady())
			loadUrlSafely(this, "javascript:(function(){window.baidu&&baidu.mobads.Interface.play();})()");
	}

	/**
	 * Unlike most calls here, this one is not gated on jsReady.
	 */
	public void requestAd()
	{
		loadUrlSafely(this, "javascript:(function(){window.baidu&&baidu.mobads.Interface.requestAd();})()");
	}

	public int getPlayState()
	{
		return this.playState;
	}

	public int getPauseState()
	{
		return this.pauseState;
	}

	public int getCloseState()
	{
		return this.closeState;
	}

	/**
	 * AdView implements this, since the constructor stores the ad view as the listener.
	 */
	public interface PageFinishedListener
	{
		void onPageFinished();
	}
}
