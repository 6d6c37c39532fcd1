package com.baidu.mobads.remote;

class AdErrorNotifier implements Runnable
{
    final int type;
    final JsInterface jsInterface;

    AdErrorNotifier(JsInterface jsInterface, int type)
    {
        this.jsInterface = jsInterface;
        this.type = type;
    }

    public void run()
    {
        String reason = "";
        switch (this.type)
        {
            case 0:
                reason = "广告资源获取失败";
                break;
            case 1:
                reason = "广告展示异常";
        }

        this.jsInterface.host.getEventListener().onAdFailed(reason);

        AdView adView = this.jsInterface.adViewRef.get();
        if (adView != null && adView.isVideoSdkView())
            this.jsInterface.host.getEventListener().onVideoError();
    }
}
