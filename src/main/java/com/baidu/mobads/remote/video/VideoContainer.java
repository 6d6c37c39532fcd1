/*
 * Builds the video area inside the float view: a root layout holding the video view, with a logo,
 * a close button, a promo label and an optional countdown bar pinned to the video's corners
 * through its id. The calls must come in order: attach() places the views, prepare() sets the
 * video path, and startPlayback() starts the video, sizes the text, adds the overlays, may start
 * the countdown timer and sends tracking JSON through the parent's callback. The countdown task
 * reads and writes this container's timer, duration, currentPosition, countdownTextView and
 * countdownDisplay. Playback events, close clicks and release() change the state and report the
 * position through the parent.
 */
package com.baidu.mobads.remote.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.mobads.remote.AdSettings;
import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.RemoteUtils;

import java.net.URL;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放容器，布局如下：
 * <p/>
 * parent(VideoFloatView)
 * |
 * |--- 本容器
 * |    |--- rootLayout(RelativeLayout)
 * |         |--- videoView(VideoView)
 * |         |--- countdownBar(LinearLayout)
 * |         |--- videoInsideLogo、closeLayout、推广标识
 */
class VideoContainer extends RelativeLayout implements View.OnClickListener {
    // 一、非状态：如下属性值与View范围、材料、时间等挂钩
    protected Context mContext;
    // view
    protected RelativeLayout rootLayout;

    /**
     * Stays null until addLogo creates it. A non-null value tells addLogo the logo is already
     * added.
     */
    protected ImageView videoInsideLogo;
    // rootLayout 在本容器里的布局参数
    RelativeLayout.LayoutParams videoLayoutParams;
    /**
     * Created in the constructor but shown only after addCountdownBar puts it in the bar. The
     * countdown task sets its text either way.
     */
    protected TextView countdownTextView;
    /**
     * Stays null until addCountdownBar runs, so the bar is added at most once.
     */
    protected LinearLayout countdownBar;
    /**
     * release() sets this to null. Every method that touches it, including the countdown task,
     * checks for null first.
     */
    protected VideoView videoView;
    /**
     * Sits centred inside closeLayout. The layout, not this image, receives the click that onClick
     * handles.
     */
    protected ImageView closeButton;
    protected RelativeLayout closeLayout;

    // data
    protected Timer timer;
    /**
     * One object serves as the touch, completion, error and prepared listener of the video view.
     */
    private VideoEventListener listener;
    protected VideoFloatView parent; // 父视图
    protected EmbedListener material; // 素材，提供点击追踪地址与视频路径
    /**
     * startPlayback assigns it, and must do so before addLogo builds the resource path from it.
     */
    protected String videoInsideLogoResId;
    /**
     * Format with one %s, passed through Html.fromHtml. startPlayback switches it to a pattern
     * that starts with an HTML non-breaking space, because HTML parsing would drop a plain leading
     * space.
     */
    String countdownDisplay = " %s ";
    /**
     * Updated in milliseconds by the countdown task, but only while duration is positive.
     */
    int currentPosition = 0; // 当前播放的位置
    final Handler handler = new Handler();

    /**
     * Stays -1 until startPlayback reads it from the video view. The countdown task treats zero or
     * less as unknown and shows 0.
     */
    protected int duration = -1;
    private boolean isReady = true;

    // 三、状态 ：如下属性值与 视频播放状态 、用户交互有关
    private PlayState state = PlayState.UNPLAY;
    private boolean isLoading = false;
    /**
     * startPlayback recomputes this from videoSize and the screen density.
     */
    protected int textSize = 14;
    /**
     * Set in startPlayback from the root layout's size and used only to derive textSize.
     */
    protected int videoSize = 0;
    protected boolean isCountdownEnabled = true;

    // constructors
    public VideoContainer(VideoFloatView parent) {
        // The container takes the parent's context, so every child view below is created with the
        // same context.
        super(parent.getContext()); // 父View
        this.parent = parent; // 父窗口
        mContext = this.parent.getContext(); // 隶属于父类上下文
        this.rootLayout = new RelativeLayout(mContext);
        this.countdownTextView = new TextView(mContext);
        this.videoView = new VideoView(mContext);

        // 其他视图都按此 id 相对视频定位
        this.videoView.setId(64455);
        this.countdownTextView.setText("    ");
        // Must run after the video view exists, because it registers the listener on that view.
        setupListeners(); // 加载播放器监听器
        closeButton = new ImageView(getContext());
        // Created here but put into rootLayout only by addCloseButton. Its clicks go to onClick.
        closeLayout = new RelativeLayout(getContext());
        // 添加关闭按钮点击监听事件
        closeLayout.setOnClickListener(this);
    }

    /**
     * A plain unstyled TextView. createPromoLayoutParams pins it to the video's bottom-right
     * corner.
     */
    private View createPromoLabel(Context mContext) {
        TextView pl = new TextView(mContext);
        pl.setText("推广");
        return pl;
    }

    /**
     * The leading slash makes Class.getResource resolve from the classpath root, so "x" becomes
     * "/res/x". The result is null when no such resource exists.
     */
    public static URL getResourceUrl(String pathInRes) {
        return VideoContainer.class.getResource(
                "/res/" + pathInRes);
    }

    /**
     * Changes the video view's existing layout params in place, from the 1×1 size attach() set to
     * MATCH_PARENT. attach() must have run first, since an unattached view has no layout params.
     */
    private void matchVideoSize() {
        if ((videoView != null)) {
            ViewGroup.LayoutParams settings = videoView.getLayoutParams();
            settings.width = ViewGroup.LayoutParams.MATCH_PARENT;
            settings.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    // 增加 app close 按钮，位于视频右上角
    private void addCloseButton() {
        Bitmap closeBtnBmp = RemoteUtils.loadBitmap(getResourceUrl(
                "__videosdk_close_btn"), false);
        BitmapDrawable closeBtnDrawable = new BitmapDrawable(closeBtnBmp);
        closeBtnDrawable.setAlpha(0xAF);
        closeButton.setBackgroundDrawable(closeBtnDrawable);

        // The bitmap's pixel width is treated as dp and converted. The same square size serves
        // both the button and its clickable layout.
        int width = AdSettings.dipToPx(mContext, closeBtnBmp.getWidth());
        RelativeLayout.LayoutParams closeLayoutparams = new RelativeLayout.LayoutParams(
                width, width);
        int mar = AdSettings.dipToPx(mContext, 7);
        closeLayoutparams.setMargins(mar, mar, mar, mar);
        closeLayoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        closeLayout.addView(closeButton, closeLayoutparams);
        RelativeLayout.LayoutParams clplp = new RelativeLayout.LayoutParams(
                width, width);
        // Aligns the close area with the top and right edges of the view carrying the video's id,
        // which puts it in the video's top-right corner.
        clplp.addRule(RelativeLayout.ALIGN_TOP, 64455);
        clplp.addRule(RelativeLayout.ALIGN_RIGHT, 64455);
        rootLayout.addView(closeLayout, clplp);
    }

    /**
     * 添加推广标识
     */
    private void addPromoLabel() {
        rootLayout.addView(createPromoLabel(mContext), createPromoLayoutParams());
    }

    private RelativeLayout.LayoutParams createPromoLayoutParams() {
        RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        plp.addRule(RelativeLayout.ALIGN_BOTTOM, 64455);
        plp.addRule(RelativeLayout.ALIGN_RIGHT, 64455);
        return plp;
    }

    /**
     * 创建监控数据
     */
    private String buildTrackingJson() {
        // Returns an empty string when there is no material. Otherwise it returns an object with
        // the keys clklogurl, winurl and nwinurl. A JSONException is ignored, so the keys added
        // before the failure are still sent.
        String trackingJson = "";
        if (material != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("clklogurl", material.getClickLogUrl());
                json.put("winurl", material.getWinUrl());
                json.put("nwinurl", material.getNwinUrl());
            } catch (JSONException e) {
                // ignore
            }
            trackingJson = json.toString();
        }
        return trackingJson;
    }

    // 把视频视图放入 rootLayout，再把本容器挂到父视图上
    public void attach() {
        // The video view starts 1×1 and centred, and startPlayback enlarges it later. attach()
        // must be called only once, because adding a view that already has a parent throws
        // IllegalStateException.
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(1, 1);
        vlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(videoView, vlp);
        videoLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(rootLayout, videoLayoutParams);
        // Puts this container into the float view, so the video only appears once this line runs.
        parent.addView(this);
    }

    // 设置素材并开始加载视频
    public void prepare(EmbedListener newMaterial) {
        // newMaterial must not be null, because its video path is read right away. setVideoPath
        // starts loading, and the listeners set up in the constructor receive the player's events.
        state = PlayState.PREPARING;
        this.material = newMaterial;
        this.videoView.setVideoPath(this.material.getVideoPath());
    }

    /**
     * 开始播放并布置 logo、关闭按钮、推广标识
     * showCountdown 为 true 时添加倒计时条并启动倒计时
     */
    public void startPlayback(boolean showCountdown) {
        state = PlayState.PLAYING;
        videoView.start();
        // 视频视图充满父视图
        matchVideoSize();
        videoView.setVisibility(View.VISIBLE);
        // Read once, right after start(). The countdown task relies only on this stored value.
        duration = videoView.getDuration();
        // These are the root layout's current laid-out sizes, which are 0 before any layout pass.
        int width = rootLayout.getWidth();
        int height = rootLayout.getHeight();
        Logger.debug("VideoContainer.startPlayback", "videoView[getDuration:" + videoView.getDuration() + " getHeight:" + height + " getWidth:" + width + "]");
        // For 1280×540, 1280 > 1080, so videoSize = 540. For 800×480, 800 < 960, so videoSize =
        // 800.
        if (width > 2 * height) {
            this.videoSize = height;
        } else {
            this.videoSize = width;
        }
        // 执行添加logo
        this.videoInsideLogoResId = "__videosdk_tuiguang_logo_l";
        this.countdownDisplay = "&nbsp;%s ";
        DisplayMetrics metric = AdSettings.getDisplayMetrics(getContext());
        // Worked through with videoSize 800 and density 2.0: 800 * 28 / 960 = 23, then 23 / 2 =
        // 11. With 540 and density 3.0: 15, then 5, which is raised to the minimum of 10.
        // setTextSize treats the value as sp.
        this.textSize = videoSize * 28 / 960;
        this.textSize = (int) (this.textSize / metric.density);
        this.textSize = this.textSize >= 10 ? this.textSize : 10;
        countdownTextView.setTextSize(this.textSize);

        // add app logo
        this.addLogo();
        // 展示关闭按钮
        this.addCloseButton();
        // 展示倒计时
        if (showCountdown) {
            // 添加倒计时条
            this.addCountdownBar();
            // The countdown bar and timer exist only when showCountdown is true.
            setCountdownRunning(true);
        }
        // 添加推广标识
        this.addPromoLabel();
        // Sends the tracking JSON once for each startPlayback call, after all overlays are in
        // place.
        parent.getCallback().onTrack(buildTrackingJson());
    }

    // 启动或停止倒计时；停止时同时停止播放并移除视频视图
    public void setCountdownRunning(boolean playing) {
        // After release() only the timer is cleaned up. Playback and views are left untouched.
        if (videoView == null) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } else if (playing) { // 若开启时间监听任务，则先确保关闭先前的
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            // The first tick runs at once and then every 500 ms on the Timer's own background
            // thread, so each displayed second is refreshed about twice.
            timer.schedule(new CountdownTimerTask(this), 0, 500);
        } else { // !playing 若要关闭
            // Only PLAYING and PREPARING become PAUSE. ERROR, COMPLETE and CLOSE are kept.
            if (state.equals(PlayState.PLAYING) || state.equals(PlayState.PREPARING)) {
                state = PlayState.PAUSE;
            }
            if (timer != null) { // To cancel control duration bar
                timer.cancel();
                timer = null;
            }
            // Stopping happens before the view is removed. Once removed, the video cannot be
            // restarted without adding the view back.
            videoView.stopPlayback();
            rootLayout.removeView(videoView);
        }
    }

    // orientation = HORIZONTAL
    public boolean addCountdownBar() {
        // Returns false when the bar already exists and true after adding it. The text view can
        // join only one bar.
        if (countdownBar != null) {
            return false;
        }
        countdownBar = new LinearLayout(getContext());
        countdownBar.setBackgroundColor(0x7F000000);
        countdownBar.addView(countdownTextView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        countdownBar.setGravity(Gravity.CENTER_VERTICAL);
        countdownBar.setId(64458);
        countdownTextView.setTextColor(0xBFFFFFFF);
        countdownTextView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the bar to the video's top-left corner. The close button takes the top-right, the
        // logo the bottom-left and the promo label the bottom-right.
        clp.addRule(RelativeLayout.ALIGN_TOP, 64455);
        clp.addRule(RelativeLayout.ALIGN_LEFT, 64455);
        rootLayout.addView(countdownBar, clp);
        return true;
    }

    /**
     * 配置播放器各维相关事件监听器
     * <pre>
     * 1. setOnTouchListener
     * 2. setOnCompletionListener
     * 3. setOnErrorListener
     * 4. setOnPreparedListener
     * </pre>
     */
    public void setupListeners() {
        // setContainer links the listener back to this container. Calling this method again
        // replaces the listener on all four events.
        listener = new VideoEventListener();
        listener.setContainer(this);
        videoView.setOnTouchListener(listener);
        videoView.setOnCompletionListener(listener);
        videoView.setOnErrorListener(listener);
        videoView.setOnPreparedListener(listener);
    }

    public EmbedListener getMaterial() {
        return material;
    }

    // 设置视频的logo，位于视频左下角
    public void addLogo() {
        // Adds the logo only once. videoInsideLogoResId must already be set, as startPlayback does
        // before calling this.
        if (videoInsideLogo != null) {
            return;
        }
        videoInsideLogo = new ImageView(getContext());
        Bitmap logoBmp = RemoteUtils.loadBitmap(getResourceUrl(
                videoInsideLogoResId), false);
        // 按图片尺寸换算宽高
        int width = AdSettings.dipToPx(mContext, logoBmp.getWidth());
        int height = AdSettings.dipToPx(mContext, logoBmp.getHeight());
        BitmapDrawable closeBtnDrawable = new BitmapDrawable(logoBmp);
        // The logo is drawn fully opaque, while the close button's drawable has a lower alpha.
        closeBtnDrawable.setAlpha(0xFF);
        videoInsideLogo.setBackgroundDrawable(closeBtnDrawable);
        RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(
                width, height);
        // 层叠在播放窗口的左下侧
        clp.addRule(RelativeLayout.ALIGN_BOTTOM, 64455);
        clp.addRule(RelativeLayout.ALIGN_LEFT, 64455);
        rootLayout.addView(videoInsideLogo, clp);
    }


    /**
     * 播放失败回调接口
     */
    public boolean onPlaybackError() {
        // Only records ERROR. No timer is cancelled and no callback is called here.
        state = PlayState.ERROR;
        return false;
    }

    /**
     * The parent forwards the position to onProgress only the first time it reports, so later
     * reports from completion or close add nothing.
     */
    public void onPlaybackComplete() {
        state = PlayState.COMPLETE;
        this.parent.reportPlaybackPosition();
    }

    public void onClose() {
        state = PlayState.CLOSE;
        this.parent.reportPlaybackPosition();
    }

    protected PlayState getState() {
        return state;
    }

    /**
     * Setting the video view to null sends later calls to the setCountdownRunning,
     * getCurrentPosition and countdown-task paths that handle a missing video. This method does
     * not stop playback or remove any view.
     */
    public void release() {
        if (this.videoView != null) {
            this.videoView = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns the position in milliseconds. It returns -1 when there is no video view or when the
     * call throws.
     */
    protected int getCurrentPosition() {
        try {
            return this.videoView != null ? this.videoView.getCurrentPosition() : -1;
        } catch (Exception e) {
            // maybe called before initializing
        }
        return -1;
    }

    /**
     * 规定关闭事件的相关处理动作
     */
    @Override
    public void onClick(View v) {
        // The host is told the ad is complete before onClose changes the state and reports the
        // position.
        parent.getCallback().onComplete();
        onClose(); // 标记关闭并上报播放位置
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    //状态记录
    enum PlayState {
        /**
         * The shown code moves UNPLAY to PREPARING in prepare() and PREPARING to PLAYING in
         * startPlayback(). It sets PAUSE when the countdown stops, and ERROR, COMPLETE and CLOSE
         * from the playback and close handlers.
         */
        UNPLAY, PREPARING, PLAYING, ERROR, PAUSE, CLOSE, COMPLETE
    }

}
