package com.baidu.mobads.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.baidu.mobads.remote.util.RemoteUtils;
import com.baidu.mobads.remote.util.RichMediaConfig;
import com.baidu.mobads.remote.video.EmbedListener;
import com.baidu.mobads.remote.video.VideoFloatView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The bridge between the ad page and the view: the page's "MobadsSdk" object, whose calls
 * AdWebViewClient also makes for the page's "mobads://op?{json}" loads. What reaches the view,
 * the host or the page runs on the main thread.
 */
public class JsInterface {
	/** While set, mobads:// loads are not handled. */
	static final AtomicBoolean shouldIgnore = new AtomicBoolean(false);
	private static boolean needSecondConfirmWhenDL = false;

	final AdWebView host;
	WeakReference<AdView> adViewRef;
	VideoFloatView videoController;
	/** Rich media packages being downloaded (RichMediaDownloadTask). */
	final Set<String> pendingResources = Collections.synchronizedSet(new HashSet<String>());
	/** The ad JSON the page last handed over (setActionUrl). */
	private volatile String currentAd = "{}";
	private boolean videoShowCountdown = false;

	JsInterface(AdWebView host) {
		this.host = host;
	}

	static void setNeedSecondConfirmWhenDL(Boolean need) {
		needSecondConfirmWhenDL = Boolean.TRUE.equals(need);
	}

	void setAdView(AdView adView) {
		this.adViewRef = new WeakReference<AdView>(adView);
	}

	boolean isValidJson(String s) {
		try {
			new JSONObject(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void post(Runnable r) {
		host.getMainHandler().post(r);
	}

	@JavascriptInterface
	public void onAdSwitch() {
		post(() -> host.getEventListener().onAdSwitch());
	}

	@JavascriptInterface
	public void onAdShow() {
		final String ad = currentAd;
		post(() -> host.getEventListener().onAdShow(ad));
	}

	@JavascriptInterface
	public void onAdFailed(int failCode) {
		post(new AdErrorNotifier(this, failCode));
	}

	@JavascriptInterface
	public void onAdClick() {
		final String ad = currentAd;
		post(() -> host.getEventListener().onAdClick(ad));
	}

	/** Answers the page: runs its callback for token with json. */
	@JavascriptInterface
	public void fireEvent(String token, String json) {
		final String js = String.format("javascript:(function(){window.baidu&&baidu.mobads.Interface.fireEvent('%s','%s');})()",
				RemoteUtils.encode(token), RemoteUtils.encode(json));
		post(() -> host.loadUrl(js));
	}

	/** Keeps json as the current ad; with doAction, performs its click. */
	@JavascriptInterface
	public void setActionUrl(final String json, boolean doAction) {
		currentAd = json;
		if (doAction) {
			post(() -> performClick(json));
		}
	}

	// What FloatingDialog.handleAction and handleDownload do for a click.
	private void performClick(String json) {
		Context context = host.getContext();
		try {
			JSONObject js = new JSONObject(json);
			String url = js.optString("url", "");
			ActType type = ActType.fromCode(js.optInt("act"));
			if (type == ActType.DOWNLOAD) {
				String title = js.optString("tit", js.optString("title", "应用下载"));
				final Runnable task = new RichMediaLaunchTask(this, context, url, title, js.optString("pk", js.optString("pkg", "")), json);
				if (!needSecondConfirmWhenDL) {
					task.run();
					return;
				}
				if (RemoteUtils.dialog != null) {
					RemoteUtils.dialog.dismiss();
				}
				RemoteUtils.dialog = new AlertDialog.Builder(context).setTitle("下载")
						.setMessage("确认下载 " + title + "?")
						.setPositiveButton("确认", (d, which) -> task.run())
						.setNegativeButton("取消", null).show();
			} else if (type == ActType.LANDING_PAGE && RemoteUtils.isRemoteAvailable(context)) {
				Intent in = new Intent();
				in.setClassName(context, RemoteUtils.getAppActivityName());
				in.putExtra("remote_activity", App2Activity.class.getName());
				in.putExtra("curl", url);
				in.putExtra("isFullScreen", context instanceof Activity
						&& (((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
				in.putExtra("orientation", context.getResources().getConfiguration().orientation);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			} else {
				RemoteUtils.openUrl(context, url);
			}
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void setVisibility(final int visibility) {
		post(() -> {
			AdView adView = adViewRef.get();
			if (adView != null) {
				adView.setVisibility(visibility);
			}
		});
	}

	@JavascriptInterface
	public void onInited(boolean inited) {
		post(new AdInitTask(this, inited));
	}

	/** Downloads the rich media package at url (unless it is under way), then answers the page. */
	@JavascriptInterface
	public void updatePatch(final int v, final String url, final String token) {
		if (pendingResources.contains(url)) {
			return;
		}
		new Thread(() -> {
			new RichMediaDownloadTask(this, url).run();
			JSONObject resp = new JSONObject();
			try {
				resp.put("v", v);
				resp.put("url", url);
				resp.put("storageType", RichMediaConfig.storageType);
			} catch (Exception e) {
			}
			fireEvent(token, resp.toString());
		}).start();
	}

	@JavascriptInterface
	public void onInterstitialPreloadEnd() {
		post(() -> host.getEventListener().onInterstitialPreloadEnd());
	}

	@JavascriptInterface
	public void onAdListReady(final String json) {
		try {
			RemoteUtils.adListJson = json;
			RemoteUtils.parseAdList(new JSONObject(json).optJSONArray("ad"));
			RemoteUtils.writeCache(host.getContext(), RemoteUtils.adListCacheKey, json);
		} catch (Exception e) {
		}
		post(() -> host.getEventListener().onAdListReady(json));
	}

	/** The ad JSON the page last handed over: a click on the video passes it on. */
	public String getCurrentAd() {
		return this.currentAd;
	}

	void setVideoShowCountdown(boolean show) {
		this.videoShowCountdown = show;
	}

	/** Whether the video plays with the countdown bar (VideoFloatView.startPlay). */
	public boolean isVideoShowCountdown() {
		return this.videoShowCountdown;
	}

	/** Plays the current ad's video over the view; an ad without a video path gives no listener. */
	void startVideo() {
		try {
			final JSONObject ad = new JSONObject(currentAd);
			post(new EmbedViewTask(this, host.getContext(), ad.optString("vurl").isEmpty() ? null : new EmbedListener() {
				public String getVideoPath() {
					return ad.optString("vurl");
				}

				public String getClickLogUrl() {
					return ad.optString("clklogurl");
				}

				public String getWinUrl() {
					return ad.optString("winurl");
				}

				public String getNwinUrl() {
					return ad.optString("nwinurl");
				}
			}));
		} catch (Exception e) {
			host.getEventListener().onVideoError();
		}
	}

	/** A middle-page ad closes. */
	void closePage() {
		host.getEventListener().onAdDismissed();
	}
}
