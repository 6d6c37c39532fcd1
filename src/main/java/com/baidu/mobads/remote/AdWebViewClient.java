package com.baidu.mobads.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.baidu.mobads.remote.common.BaseWebViewClient;
import com.baidu.mobads.remote.util.RemoteUtils;
import com.baidu.mobads.remote.util.SdkInfo;

import java.lang.reflect.Field;

import org.json.JSONObject;

class AdWebViewClient extends BaseWebViewClient {
	final AdWebView host;
	/** The page the view shows: the one it was made to load, then each page it starts. */
	private String pageUrl;

	AdWebViewClient(AdWebView host){
		this.host = host;
		this.pageUrl = host.url;
	}

	// Whether url is on the site of the page the view was made to load (same scheme and host).
	boolean isOwnPage(String url) {
		Uri own = Uri.parse(host.url), page = Uri.parse(url);
		return (own.getScheme() + "://" + own.getAuthority()).equals(page.getScheme() + "://" + page.getAuthority());
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Updated for each page that starts, so getConfs checks the page actually shown rather
		// than the one first requested.
		pageUrl = url;
	}
    
	@Override
    public void onLoadResource(WebView view, String url) {
        if (url.startsWith("mobads://")) {
        	if (JsInterface.shouldIgnore.get()) {
        		super.onLoadResource(view, url);
        		return;
        	}
        	url = RemoteUtils.decodeUrl(url);
        	url = url.substring("mobads://".length());
        	if (url.indexOf("?") < 0) url += "?";
        	String opString = url.substring(0, url.indexOf("?"));
        	String params = url.substring(opString.length() + 1);
        	if(opString.equals("onAdSwitch")){
        		host.jsInterface.onAdSwitch();
        	} else if (opString.equals("onAdShow")) {
        		host.jsInterface.onAdShow();
        	} else if (opString.equals("onAdFailed")) {
        		// The default of 1 is used when the params are empty, are not JSON or lack
        		// failCode, and finally makes the call run in every case.
        		int failCode = 1;
        		try {
        			JSONObject p = new JSONObject(params);
        			failCode = p.optInt("failCode", 1);
				} catch (Exception e) {
				} finally {
        			host.jsInterface.onAdFailed(failCode);
				}
        	} else if (opString.equals("onAdClick")) {
        		host.jsInterface.onAdClick();
        	} else if (opString.equals("getConfs") && isOwnPage(pageUrl)){
        		String fireId = "";
        		JSONObject resp = new JSONObject();
        		try {
        			JSONObject p = new JSONObject(params);
        			fireId = p.optString("token");
        			Context c = host.getContext();
        			resp.putOpt("BT", 3);
        			resp.putOpt("APPSID", AdSettings.getAppId(c));
        			resp.putOpt("APPSEC", AdSettings.getAppSecret(c));
        			ClassLoader ps = AdView.getProxyLoader();
        			try {
    					// Two class lookups each try to set CHID. When both succeed the second
    					// value wins, and when the second fails the first is kept.
    					Field channel = ps.loadClass(RemoteUtils.getChannelClassName()).getDeclaredField("channelId");
    					channel.setAccessible(true);
    					resp.putOpt("CHID", (String)channel.get(null));
    				} catch (Exception e) {}
        			try {
    					Field channel = ps.loadClass(RemoteUtils.getFallbackChannelClassName()).getDeclaredField("channelId");
    					channel.setAccessible(true);
    					resp.putOpt("CHID", (String)channel.get(null));
    				} catch (Exception e) {}
        			resp.putOpt("PACK", AdSettings.getPackName(c));
        			resp.putOpt("AP", host.isPreloaded());
        			resp.putOpt("WRAPPER", SdkInfo.wrapperPrefix + "bt3");
        			resp.putOpt("WRAPPER_VER", SdkInfo.version);
        			resp.putOpt("N", SdkInfo.nValue);

        			resp.putOpt("SMS",true);
        			resp.putOpt("MAI", true);
        			resp.putOpt("SN", AdSettings.getCdnRegion(c));
				} catch (Exception e) {
				}finally{
					host.jsInterface.fireEvent(fireId, resp.toString());
				}
        	} else if (opString.equals("setActionUrl")) {
        		String jsonPar = "";
        		try {
        			JSONObject p = new JSONObject(params);
        			// Defaults to "{}" when the key is missing, and stays "" when the params do
        			// not parse.
        			jsonPar = p.optString("jsonPar", "{}");
        		} catch (Exception e) {
        		} finally {
        			host.jsInterface.setActionUrl(jsonPar, true);
        		}
        	} else if (opString.equals("setVisibility")) {
        		// Defaults to INVISIBLE when v is missing or the params do not parse.
        		int vv = View.INVISIBLE;
        		try {
        			JSONObject p = new JSONObject(params);
        			vv = p.optInt("v", vv);
        		} catch (Exception e) {
        		} finally {
        			host.jsInterface.setVisibility(vv);
        		}
        	} else if (opString.equals("onInited")) {
        		
        		boolean inited = false;
        		try {
        			JSONObject p = new JSONObject(params);
        			inited = p.optBoolean("inited");
        		} catch (Exception e) {
        		} finally {
        			host.jsInterface.onInited(inited);
        		}
        	} else if (opString.equals("invoke.sendActivation")) {
        		try {
        			JSONObject param = new JSONObject(params);
        			
        			// Forwards the parsed params after a "{activity}|||" prefix, and bad JSON or a
        			// failing call is ignored.
        			RemoteUtils.invokeRemote(host.getContext(), "com.baidu.mobads.patch.ExtraQuery",
        					"sendActivation", "{activity}" + "|||"
        							+ param.toString());
        		} catch (Exception e) {
        			
        		}
        	} else if (opString.equals("updatePatch")){
        		String resourceId = "";
        		
        		int v = 0;
        		String token = "";
        		try {
        			JSONObject p = new JSONObject(params);
        			v = p.optInt("v");
        			token = p.optString("token");
        			// getString throws when url is missing, and because there is no finally here,
        			// updatePatch is then skipped entirely.
        			resourceId = p.getString("url");
        			
        			host.jsInterface.updatePatch(v, resourceId, token);
        		} catch(Exception e) {
        			
        		}
        	}
        } else {
            super.onLoadResource(view, url);
        }

    }

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Clearing loading lets the next banner index-page error post a BannerErrorTask again.
		view.addJavascriptInterface(host.jsInterface,	"MobadsSdk");
		host.loading = false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		// A video view reports an error only when its own URL fails. A splash view posts
		// SplashErrorTask for the index page or the _dp page.
		if (this.host.adView.isVideoSdkView() && this.host.url.equals(failingUrl)) {
			this.host.getEventListener().onVideoError();
		} else if (this.host.adView.isSplashSdkView()) {
			if (failingUrl.startsWith("http://adserver.example" + AdWebView.indexPath) || failingUrl.equals("http://adserver.example/ads/_dp.htm")) {
				this.host.getMainHandler().post(new SplashErrorTask(this));
			}
		} else if (host.adView.isBannerSdkView()) {
			if (failingUrl.startsWith("http://adserver.example" + AdWebView.indexPath)) {
				// startLoadTimer sets loading, so further errors before a page finishes restart
				// the timer without posting another task.
				if (!this.host.loading && !this.host.failureReported) {
					this.host.getMainHandler().post(new BannerErrorTask(this, errorCode));
				}
				this.host.startLoadTimer();
			}
		}

		// Runs in addition to the branches above: a middle page closes when its own URL fails.
		if (host.adView.type == AdView.ADVIEW_USAGE_TYPE_MIDDLE_PAGE&&host.url!=null&&host.url.equals(failingUrl)) {
			host.jsInterface.closePage();
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
    public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error){
        // Any SSL error cancels the load.
        handler.cancel();
    }
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// RM and middle-page views let the WebView navigate. Otherwise, http(s) links on the
		// view's own site load in this view, everything else goes to RemoteUtils.openUrl, and true
		// is returned in both cases.
		if (this.host.adType == AdView.ADVIEW_USAGE_TYPE_RM || this.host.adType == AdView.ADVIEW_USAGE_TYPE_MIDDLE_PAGE) {
			return false;
		}
		if ((url.startsWith("http://") || url.startsWith("https://")) && isOwnPage(url)) {
			view.loadUrl(url);
			
		} else {
			RemoteUtils.openUrl(view.getContext(), url);
		}
		return true;
	}
}
