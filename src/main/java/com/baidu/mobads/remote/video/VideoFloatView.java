/*
 * Hosts a VideoContainer and sends playback events out through a PlayerCallback. The constructor
 * rejects a null material, then creates the container, attaches it and prepares it, and
 * startPlay() later forwards to the container. The playback position reaches the callback at most
 * once, guarded by markAttached(). Becoming GONE, being detached or a layout change after the
 * first one releases the container and material.
 */
package com.baidu.mobads.remote.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mobads.remote.AdView;
import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.RemoteUtils;

/**
 * 视频浮层视图：承载 VideoContainer，并通过回调反馈播放状态。
 */
public class VideoFloatView extends RelativeLayout {
    private EmbedListener material = null;
    protected int mode = 0;

    /**
     * The container reaches this object through getCallback() for onTrack and onComplete.
     */
    private PlayerCallback callback = new FloatViewCallback(this);
    /**
     * Turns true on the first markAttached() call and never goes back.
     */
    private boolean isRegistered = false;

    /**
     * Stays 0 until the first changed layout, which onLayout uses to tell the first layout from
     * later ones.
     */
    private int lastRight = 0;
    private VideoContainer videoContainer;
    AdView adView;

    public VideoFloatView(Context context, EmbedListener material, AdView adView) throws Exception {
        super(context);
        this.adView = adView;
        this.material = material;
        if (this.material == null) {
            Logger.error("baidu videoAd width/height is not enough: minWidth=120;minHeight=90");
            // The container does not exist yet here, so this only clears the material and removes
            // views before the exception is thrown.
            releaseResources();
            throw new Exception("width/height is not enough");
        }
        // 创建视频容器，并挂在本视图
        videoContainer = new VideoContainer(this);
        // attach() runs before prepare(), so the video view is already in the layout when loading
        // starts.
        videoContainer.attach();
        videoContainer.prepare(material); // 预先准备材料的准备工作
    }

    /**
     * Clearing the material makes hasMaterial() false, which stops later visibility reports and
     * release calls. Calling this again only removes views again.
     */
    private void releaseResources() {
        material = null;
        if (videoContainer != null) {
            videoContainer.release();
            videoContainer = null;
        }
        removeAllViews();
    }

    protected PlayerCallback getCallback() {
        return callback;
    }

    // 播放视频：参数为 true 时显示倒计时条
    public void startPlay(boolean showCountdown) {
        // After releaseResources the container is null, so the call only logs a warning.
        if (videoContainer != null) {
            videoContainer.startPlayback(showCountdown);
        } else {
            Logger.warn("videoContainer is null when called startPlay()");
        }
    }

    protected boolean hasMaterial() {
        return (this.material != null);
    }

    /**
     * The position is read first and is -1 when there is no video. Only the first call passes the
     * markAttached() guard and reaches onProgress.
     */
    protected void reportPlaybackPosition() {
        int playback = videoContainer.getCurrentPosition();
        if (markAttached()) {
            this.getCallback().onProgress(playback);
        }
    }

    /**
     * 仅首次调用时登记并返回 true，之后返回 false
     */
    public boolean markAttached() {
        // Registers this view through RemoteUtils once. Any later call returns false.
        if (!this.isRegistered) {
            isRegistered = true;
            RemoteUtils.register(this);
            return true;
        }
        return false;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResources();
    }

    // 布局发生变化且之前已布局过时隐藏本视图
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The first changed layout only records r. Any later changed layout hides the view, for
        // example r moving from 720 to 1280, and the overridden setVisibility then releases
        // everything.
        if (changed) {
            if (lastRight != 0) {
                this.setVisibility(GONE);
            }
            lastRight = r;
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Logger.debug("VideoFloatView.onWindowVisibilityChanged", String.format(
                "visibility: %s dim(%d, %d)", visibility, this.getWidth(), this.getHeight()
        ));
        // Reports only when the new visibility is GONE and the container still exists.
        if (hasMaterial() && videoContainer != null && visibility != View.VISIBLE && visibility == View.GONE) {
            reportPlaybackPosition();
        }
    }

    /**
     * All three background setters ignore their argument, so the background cannot be changed
     * through them.
     */
    @Override
    public void setBackgroundColor(int color) {
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
    }

    @Override
    public void setBackgroundResource(int resid) {
    }

    @Override
    public void setVisibility(int visibility) {
        // Acts only on a real change. On GONE, the position is reported before releaseResources
        // clears the container it reads from.
        if (this.getVisibility() != visibility) {
            super.setVisibility(visibility);
            if (hasMaterial()) {
                onWindowVisibilityChanged(visibility);
                if (visibility == View.GONE) {
                    releaseResources();
                }
            }
        }
    }

    /**
     * 用以随时反馈播放状态的回调接口
     */
    interface PlayerCallback {
        void onStart();

        /**
         * The position in milliseconds, which is -1 when no video is available.
         */
        void onProgress(int milliseconds);

        /**
         * Gets the JSON built by the container, or an empty string when it has no material.
         */
        void onTrack(String trackingJson);

        void onComplete();

        void onFail(String reason);

        void onDismiss();
    }
}
