/*
 * Forwards player events to the listener of view.adView, looked up anew on every call, so
 * view.adView and its listener must be set when an event arrives. onProgress and onTrack pass
 * their argument on; onFail drops its reason, and the other calls carry none.
 */
package com.baidu.mobads.remote.video;

/**
 * 把播放事件转给广告视图的监听器
 */
class FloatViewCallback implements VideoFloatView.PlayerCallback {
    final VideoFloatView view;

    FloatViewCallback(VideoFloatView view) {
        this.view = view;
    }

    @Override
    public void onStart() {
        view.adView.getListener().onVideoPrepared();
    }

    @Override
    public void onProgress(int milliseconds) {
        view.adView.getListener().onVideoFinish(milliseconds);
    }

    @Override
    public void onTrack(String trackingJson) {
        view.adView.getListener().onVideoStart(trackingJson);
    }

    @Override
    public void onComplete() {
        view.adView.getListener().onVideoClickClose();
    }

    @Override
    public void onFail(String reason) {
        view.adView.getListener().onVideoError();
    }

    @Override
    public void onDismiss() {
        view.adView.getListener().onAdDismissed();
    }
}
