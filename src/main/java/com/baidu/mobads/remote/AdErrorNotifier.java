/*
 * Reports an ad failure to the host's event listener, with a fixed message chosen by failCode. It
 * also signals a video error when the referenced AdView is a video SDK view.
 */
package com.baidu.mobads.remote;

class AdErrorNotifier implements Runnable
{
    final int failCode;
    final JsInterface jsInterface;

    AdErrorNotifier(JsInterface jsInterface, int failCode)
    {
        this.jsInterface = jsInterface;
        this.failCode = failCode;
    }

    public void run()
    {
        // Any code other than 0 or 1 leaves the reason empty; case 1 is the last case, so it needs
        // no break.
        String reason = "";
        switch (this.failCode)
        {
            case 0:
                reason = "广告资源获取失败";
                break;
            case 1:
                reason = "广告展示异常";
        }

        this.jsInterface.host.getEventListener().onAdFailed(reason);

        // adViewRef can yield null, and then the video error is not sent.
        AdView adView = this.jsInterface.adViewRef.get();
        if (adView != null && adView.isVideoSdkView())
            this.jsInterface.host.getEventListener().onVideoError();
    }
}
