package com.baidu.mobads.remote;

/**
 * The ad view's events; AdWebViewEventRelay passes them on to the host's callback.
 */
public interface AdEventListener
{
    void onAdSwitch();

    void onVideoFinish(int milliseconds);

    void onAdReady(AdView view);

    void onAdShow(String jsonInfo);

    void onVideoPrepared();

    void onAdClick(String jsonInfo);

    void onVideoError();

    void onAdFailed(String reason);

    void onVideoClickClose();

    void onVideoStart(String jsonInfo);

    void onInterstitialPreloadEnd();

    void onVideoClickAd(String deeplink);

    void onAdDismissed();

    void onAdListReady(String json);
}
