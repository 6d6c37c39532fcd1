/*
 * Turns AdEventListener callbacks into messages for its AdWebView. Most callbacks dispatch an
 * event by name. Callbacks that carry data pack it into a Bundle and send it through sendMessage.
 * Some first update the web view's state, such as the video duration, the pending flag or the
 * action URL, before dispatching.
 */
package com.baidu.mobads.remote;

import android.os.Bundle;

class AdWebViewEventRelay implements AdEventListener
{
    final AdWebView adWebView;

    AdWebViewEventRelay(AdWebView adWebView)
    {
        this.adWebView = adWebView;
    }

    public void onAdSwitch()
    {
        this.adWebView.dispatchEvent("onAdSwitch");
    }

    public void onVideoFinish(int milliseconds)
    {
        // The duration is reported before the finish event is dispatched.
        this.adWebView.reportVideoDuration(milliseconds);
        this.adWebView.dispatchEvent("onVideoFinish");
    }

    public void onAdReady(AdView view)
    {
        this.adWebView.dispatchEvent("onAdReady");
    }

    public void onAdShow(String jsonInfo)
    {
        Bundle bundle = new Bundle();
        bundle.putString("p_jsonInfo", jsonInfo);
        this.adWebView.sendMessage("onAdShow", bundle);

        // The interstitial present event fires only when the view is not preloading; otherwise a
        // splash view gets the splash present event. A preloading interstitial gets neither unless
        // it is also a splash view.
        if ((!this.adWebView.adView.isPreLoad) && (this.adWebView.adView.isInterstitialSdkView()))
        {
            this.adWebView.dispatchEvent("onInterstitialAdPresent");
        } else if (this.adWebView.adView.isSplashSdkView())
        {
            this.adWebView.dispatchEvent("onSplashAdPresent");
        }

        // pageListener may be null; when set, it is told the page finished after the show message
        // has gone out.
        if (this.adWebView.pageListener != null)
            this.adWebView.pageListener.onPageFinished();
    }

    public void onVideoPrepared()
    {
        this.adWebView.dispatchEvent("onVideoPrepared");
    }

    public void onAdClick(String jsonInfo)
    {
        Bundle bundle = new Bundle();
        bundle.putString("p_jsonInfo", jsonInfo);
        this.adWebView.sendMessage("onAdClick", bundle);
    }

    public void onVideoError()
    {
        this.adWebView.dispatchEvent("onVideoError");
    }

    public void onAdFailed(String reason)
    {
        // failureReported lets each AdWebView send at most one failure message; later calls are
        // dropped silently.
        if (!this.adWebView.failureReported)
        {
            this.adWebView.failureReported = true;
            Bundle bundle = new Bundle();

            bundle.putString("p_reason", reason);
            this.adWebView.sendMessage("onAdFailed", bundle);
        }
    }

    public void onVideoClickClose()
    {
        this.adWebView.dispatchEvent("onVideoClickClose");
    }

    public void onVideoStart(String jsonInfo)
    {
        this.adWebView.reportVideoPlayShow(jsonInfo);
        this.adWebView.dispatchEvent("onVideoStart");
    }

    public void onInterstitialPreloadEnd()
    {
        // For an interstitial in a video app, the view is marked pending before the preload-end
        // event goes out.
        if (this.adWebView.adView.isInterstitialSdkViewForVideoApp())
            this.adWebView.setPending(true);
        this.adWebView.dispatchEvent("onInterstitialPreloadEnd");
    }

    public void onVideoClickAd(String deeplink)
    {
        // The deeplink is stored as the action URL before the event, so handlers of onVideoClickAd
        // can read it.
        this.adWebView.jsInterface.setActionUrl(deeplink, true);
        this.adWebView.dispatchEvent("onVideoClickAd");
    }

    public void onAdDismissed()
    {
        this.adWebView.dispatchEvent("onAdDismissed");
    }

    public void onAdListReady(String json)
    {
        // The list JSON is passed through AdSettings.normalizeJson before it is bundled under the
        // key json.
        json = AdSettings.normalizeJson(json);

        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        this.adWebView.sendMessage("onAdListReady", bundle);
    }
}
