/*
 * One object acts as the player's touch, completion, error and prepared listener, reaching the ad
 * view, its JS interface and the parent's callback through the container, so setContainer must run
 * before the first event. Within onPrepared, the callback's onStart runs before startPlay.
 */
package com.baidu.mobads.remote.video;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mobads.remote.AdView;

/**
 * 播放器的触摸、完成、出错、准备完成监听器
 */
class VideoEventListener implements View.OnTouchListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private VideoContainer container;

    public void setContainer(VideoContainer container) {
        this.container = container;
    }

    // 点击视频即广告点击
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            AdView adView = container.parent.adView;
            adView.getListener().onVideoClickAd(adView.getAdContainer().getJsInterface().getCurrentAd());
        }
        // Returning true consumes every touch event, not only the ACTION_UP that counts as the
        // click.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        container.onPlaybackComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        boolean handled = container.onPlaybackError();
        container.parent.getCallback().onFail("what=" + what + " extra=" + extra);
        // If this is false, MediaPlayer then calls onCompletion, so the container also gets
        // onPlaybackComplete.
        return handled;
    }

    // 准备完成后开始播放，按要求显示倒计时条
    @Override
    public void onPrepared(MediaPlayer mp) {
        container.parent.getCallback().onStart();
        container.parent.startPlay(container.parent.adView.getAdContainer().getJsInterface().isVideoShowCountdown());
    }
}
