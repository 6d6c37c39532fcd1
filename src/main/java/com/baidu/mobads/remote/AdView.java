/*
 * An Android ad view that wraps an AdWebView and uses an integer size code to decide whether it
 * acts as a banner, interstitial, video or preload view. The constructor takes the size and id
 * from its arguments or XML attributes, sets the type and preload flags, builds the web view and
 * records itself in a static map of weak references keyed by context, with at most one registered
 * view per context. Visibility changes from callers and from the window pass through
 * getInvisibleReason before they take effect, and are forwarded to the web view as play or pause
 * calls. Interstitials are placed on screen by showInterstitialAd, and prepareForInterstitial
 * switches the preload flag and triggers the matching web view call. The proxy class loader,
 * package name and instance map are static, so every AdView in the process shares them.
 */
package com.baidu.mobads.remote;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.RemoteUtils;
import com.baidu.mobads.remote.util.ViewMonitor;
import com.baidu.mobads.remote.download.DownloadHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AdView extends RelativeLayout implements AdWebView.PageFinishedListener {
    protected static final int AD_TYPE_MEANINGLESS = -1;
    /**
     * These usage values are stored in type. Size 5 sets type 2 and interstitial sizes set type 4;
     * otherwise type comes from the constructor argument, and only 5 (lite) there also turns on
     * preloading.
     */
    public static final int ADVIEW_USAGE_TYPE_BANNER = 0;
    public static final int ADVIEW_USAGE_TYPE_IGNORE = -1;
    public static final int ADVIEW_USAGE_TYPE_INTERSTITIAL = 4;
    public static final int ADVIEW_USAGE_TYPE_LITE = 5;
    public static final int ADVIEW_USAGE_TYPE_MIDDLE_PAGE = 3;
    public static final int ADVIEW_USAGE_TYPE_PRELOAD = 2;
    public static final int ADVIEW_USAGE_TYPE_RM = 1;
    /**
     * These size codes are compared against adSize. Sizes 2, 3 and 4 have no constant here, and
     * onLayout rejects them.
     */
    protected static final int BANNER_ADS = 0;
    protected static final int ICONS_ADS = 5;
    protected static final int INTERSTITIAL_FOR_VIDEO_BEFORE_PLAY_ADS = 12;
    protected static final int INTERSTITIAL_FOR_VIDEO_PAUSE_PLAY_ADS = 13;
    protected static final int INTERSTITIAL_GAME_ADS = 6;
    protected static final int INTERSTITIAL_LAUNCH_ADS = 8;
    protected static final int INTERSTITIAL_OTHER_ADS = 10;
    protected static final int INTERSTITIAL_READER_ADS = 7;
    protected static final int INTERSTITIAL_REFRESH_ADS = 9;
    protected static final int SQUARE_ADS = 1;
    protected static final int VIDEO_ADS = 14;
    protected static final int WALL_ADS = 11;
    static String tag = "";
    private static List<AnimationSet> animationSets = new ArrayList<>();
    /**
     * WeakReference does not override equals, so a freshly made key never matches a stored one.
     * Every method here therefore scans the keys and compares referents with ==. Entries whose
     * context or view has been collected are dropped lazily by getInstance and
     * removeStaleInstances.
     */
    private static Map<WeakReference<Context>, WeakReference<AdView>> adViewsByContext = new HashMap<>();
    /**
     * When this is null, getProxyLoader falls back to the parent of this class's own loader.
     */
    private static ClassLoader proxyLoader = null;
    private static String proxyPackName = "com.baidu.mobads";
    AdWebView adContainer;
    protected String adId;
    protected int adSize;
    long createTime;
    private CountDownTimer countDownTimer;
    protected int color;
    protected boolean colorSeted;
    public int iconAdCloseId;
    public int iconAdResId;
    protected boolean isPreLoad;
    /**
     * Ensures reloadPage runs at most once, whether loadAdForVideoApp or loadVideoAd is called
     * first.
     */
    private boolean loaded;
    private RelativeLayout overlayLayout;
    /**
     * setVisibility sets this to false so that its own call into onWindowVisibilityChanged does
     * not overwrite windowVisibility; that method sets it back to true.
     */
    private boolean recordWindowVisibility;
    boolean slideIn;
    boolean slideLeft;
    private boolean stopped;
    TextView timerText;
    protected int type;
    /**
     * Holds -1 until the first visibility event. getVisibility returns it in place of View's own
     * flag, and getInvisibleReason treats -1 as never shown.
     */
    private int visibilityState;
    /**
     * Last visibility reported by the window itself. GONE here yields "remoteGone".
     */
    private int windowVisibility;

    /**
     * This constructor and the next one pass slideIn as false, so the view is registered and a
     * second AdView for the same context throws SecurityException.
     */
    public AdView(Context context, AttributeSet attributeset, final boolean writePermOk, int adSize) {
        this(context, attributeset, writePermOk, false, null, adSize, "", 0);
    }

    public AdView(Context context, AttributeSet attributeset, final boolean writePermOk, int adSize, String adId) {
        this(context, attributeset, writePermOk, false, null, adSize, adId, 0);
    }

    protected AdView(Context context, AttributeSet attributeset, final boolean writePermOk, boolean slideIn, String urlId, int adSize, String adId, int type) {
        super(context, attributeset);
        // The fields are reset here, after the super constructor, so every field holds its default
        // before the arguments are applied.
        this.stopped = false;
        this.adSize = 0;
        this.adId = "";
        this.isPreLoad = false;
        this.iconAdResId = 0;
        this.iconAdCloseId = 0;
        this.type = 0;
        this.slideIn = false;
        this.slideLeft = false;
        this.colorSeted = false;
        this.visibilityState = -1;
        this.windowVisibility = View.INVISIBLE;
        this.recordWindowVisibility = true;
        this.loaded = false;
        this.createTime = System.currentTimeMillis();
        // A type of 0 keeps the default. Only the lite type also marks the view for preloading.
        if (type != 0) {
            this.type = type;
            if (this.type == ADVIEW_USAGE_TYPE_LITE) {
                this.isPreLoad = true;
            }
        }
        this.createTime = System.currentTimeMillis();
        this.adSize = adSize;
        if (adId != null) {
            this.adId = adId;
        }
        if (attributeset != null) {
            Logger.info("AdView.attributeset=" + attributeset + "  attributeset.getIdAttribute=" + attributeset.getIdAttribute());
            // Attributes are read from the app's own resource namespace. A missing adSize gives -1
            // and keeps the argument, and a missing adId gives null and keeps the argument. Any
            // parse exception is ignored, so the argument values stand.
            String ANDROID_XML_NS = "http://schemas.android.com/apk/res/" + context.getPackageName();
            try {
                int i = attributeset.getAttributeUnsignedIntValue(ANDROID_XML_NS, "adSize", -1);
                if (i != -1) {
                    this.adSize = i;
                }
            } catch (Exception e) {
            }
            try {
                String str = attributeset.getAttributeValue(ANDROID_XML_NS, "adId");
                if (str != null) {
                    this.adId = str;
                }
            } catch (Exception e2) {
            }
        }
        // Interstitial sizes 6, 7, 9, 10, 12 and 13 force type 4, and they preload unless they are
        // video-app sizes. For example, adSize 12 gives type 4 with isPreLoad false, adSize 14
        // gives isPreLoad false, and adSize 5 gives type 2 with isPreLoad true. Launch size 8
        // falls into none of these branches.
        if (isInterstitialSdkView()) {
            this.type = ADVIEW_USAGE_TYPE_INTERSTITIAL;
            this.slideIn = slideIn;
            this.isPreLoad = !isInterstitialSdkViewForVideoApp();
        } else if (isVideoSdkView()) {
            this.isPreLoad = false;
        } else if (this.adSize == ICONS_ADS) {
            this.type = ADVIEW_USAGE_TYPE_PRELOAD;
            this.isPreLoad = true;
        }
        // Sizes 0 and 1 start BannerInitTask on a new thread. createInstance uses size 1, so it
        // starts the thread too.
        if (isBannerSdkView()) {
            new Thread(new BannerInitTask(this, context)).start();
        }
        AdSettings.initialize(context);
        // The setVisibility override only acts once adContainer exists and its JS is ready, so at
        // this point the call does not change the View's visibility.
        setVisibility(View.INVISIBLE);
        this.adContainer = new AdWebView(context, writePermOk, urlId, this);
        DownloadHelper.resumeDownloads(context);
        // Slide-in views, which createInstance builds, are kept out of the registry and do not
        // count toward the one-per-context limit.
        if (!slideIn) {
            registerInstance(context, true);
        }
        this.adContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(this.adContainer);
    }

    /**
     * Builds an unregistered slide-in square view with write permission and an empty id.
     */
    static AdView createInstance(Context applicationContext, String urlId, int type) {
        return new AdView(applicationContext, null, true, true, urlId, SQUARE_ADS, "", type);
    }

    /**
     * Moves this view into a new transparent full-screen container on the activity's decor view.
     * If the old parent was itself a child of the decor view, such as a container from an earlier
     * call, that container is removed as well. prepareForInterstitial(true) clears preloading and
     * calls invokeInterPresent.
     */
    private void attachToDecorView(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (getParent() != null) {
            for (int i = 0; i < decorView.getChildCount(); i++) {
                if (decorView.getChildAt(i) == getParent()) {
                    decorView.removeView((View) getParent());
                }
            }
            ((ViewGroup) getParent()).removeView(this);
        }
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the visible display frame is the height taken by the status bar. Using it as
        // a margin keeps the ad below that bar.
        int statusBarHeight = rect.top;
        prepareForInterstitial(true);
        RelativeLayout containRL = new RelativeLayout(activity);
        containRL.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.topMargin = statusBarHeight;
        containRL.addView(this, params);
        decorView.addView(containRL, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts the view into a transparent container inside the caller's layout. The web view stays
     * hidden until onPageFinished makes it visible.
     */
    private void attachToLayout(Activity activity, RelativeLayout rl) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout containRL = new RelativeLayout(activity);
        containRL.setBackgroundColor(Color.TRANSPARENT);
        rl.addView(containRL, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        containRL.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        getAdContainer().setVisibility(View.INVISIBLE);
    }

    /**
     * Drops entries whose context or view was collected, and every entry for the given context.
     * onDetachedFromWindow calls this for video views, which frees the slot so a new AdView can
     * register for that context.
     */
    static void removeStaleInstances(Context context) {
        Iterator<WeakReference<Context>> iterator = adViewsByContext.keySet().iterator();
        while (iterator.hasNext()) {
            WeakReference<Context> next = iterator.next();
            WeakReference<AdView> wa = adViewsByContext.get(next);
            if (next.get() == null || wa.get() == null || next.get() == context) {
                iterator.remove();
            }
        }
    }

    /**
     * With checkUnique false, only AdSettings.checkContext runs. The uniqueness check compares
     * contexts only, so an entry whose view was collected but whose context is alive still causes
     * the SecurityException.
     */
    private void registerInstance(Context context, boolean checkUnique) {
        AdSettings.checkContext(context);
        if (checkUnique) {
            boolean exists = false;
            Iterator<WeakReference<Context>> iterator = adViewsByContext.keySet().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().get() == context) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                throw new SecurityException("More than one AdView instance in an activity!");
            }
            adViewsByContext.put(new WeakReference<>(context), new WeakReference<>(this));
        }
    }

    private boolean isBeforePlayMaskNeeded() {
        return isInterstitialForVideoBeforePlayAds();
    }

    /**
     * Returns the first live view registered for this context, or null if there is none. Dead
     * entries are pruned during the scan, and an exception on one entry skips that entry without
     * ending the scan.
     */
    public static AdView getInstance(Context context) {
        Iterator<WeakReference<Context>> iterator = adViewsByContext.keySet().iterator();
        while (iterator.hasNext()) {
            try {
                WeakReference<Context> next = iterator.next();
                AdView adView = adViewsByContext.get(next).get();
                if (next.get() == null || adView == null) {
                    iterator.remove();
                    continue;
                }
                if (next.get() == context) {
                    return adView;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static boolean getLogable() {
        return false;
    }

    /**
     * Calls PowerManager.isScreenOn by reflection and unboxes the result. Reflection failures
     * propagate, and both callers catch them and fall back to their default answer.
     */
    private boolean isScreenOn() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        PowerManager pm = (PowerManager) this.adContainer.getContext().getSystemService(Context.POWER_SERVICE);
        return (Boolean) pm.getClass().getMethod("isScreenOn").invoke(pm);
    }

    public static ClassLoader getProxyLoader() {
        return proxyLoader == null ? AdView.class.getClassLoader().getParent() : proxyLoader;
    }

    public static String getProxyPackName() {
        return proxyPackName;
    }

    private boolean isStopped() {
        return this.stopped;
    }

    public static void needSecondConfirmWhenDownloadApp(Boolean needSecondConfirm) {
        JsInterface.setNeedSecondConfirmWhenDL(needSecondConfirm);
    }

    /**
     * Empty or missing appSid and appSec values are ignored, so earlier settings stay in place.
     */
    public static void onPreLoad(Context context, JSONObject json) {
        if (json != null) {
            String appSid = json.optString("appSid", "");
            String appSec = json.optString("appSec", "");
            if (appSid != null && !appSid.equals("")) {
                AdSettings.setAppSid(appSid);
            }
            if (appSec != null && !appSec.equals("")) {
                AdSettings.setAppSec(appSec);
            }
            json.optInt("loadTimes");
        }
    }

    /**
     * o must be an AdView; any other object causes a ClassCastException, which the outer catch
     * swallows, and nothing is removed. Only the entry matching both the context and this exact
     * view is removed, after the view is detached from its parent, and the scan stops at the first
     * match.
     */
    public static void removeInstance(Context context, Object o) {
        Iterator<WeakReference<Context>> iterator = adViewsByContext.keySet().iterator();
        try {
            AdView adView = (AdView) o;
            while (iterator.hasNext()) {
                try {
                    WeakReference<Context> next = iterator.next();
                    AdView tmp = adViewsByContext.get(next).get();
                    if (next.get() == context && tmp == adView) {
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        iterator.remove();
                        return;
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Can be called repeatedly. The overlay layout object is kept so createOverlay can reuse it,
     * and the countdown is cancelled.
     */
    void removeOverlay() {
        if (this.overlayLayout != null && this.overlayLayout.getParent() != null) {
            ((ViewGroup) this.overlayLayout.getParent()).removeView(this.overlayLayout);
        }
        if (this.countDownTimer != null) {
            try {
                this.countDownTimer.cancel();
            } catch (Exception e) {
            }
        }
    }

    public static void setAppSec(String appSec) {
        AdSettings.setAppSec(appSec);
    }

    public static void setAppSid(String appSid) {
        AdSettings.setAppSid(appSid);
    }

    public static void setPackageName(String packageName) {
        proxyPackName = packageName;
    }

    public static void setProxyLoader(ClassLoader proxyLoader) {
        AdView.proxyLoader = proxyLoader;
    }

    /**
     * Only the key "tag" is handled. MSSP is turned on when the value contains "MSSP" and off
     * otherwise, and empty keys or values change nothing.
     */
    public static void setProxySetting(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && "tag".equals(key)) {
            AdSettings.setMsspEnabled(value.contains("MSSP"));
        }
    }

    void activateAdContainer() {
        getAdContainer().invokePreLoad();
    }

    void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Tests the centre of the web view against the screen bounds, with the edges counting as
     * outside. On a 1080-pixel-wide screen, a view at x=1000 that is 200 wide has its centre at
     * 1100, which is at least 1080, so the result is "outside".
     */
    private boolean isOutsideWindow() {
        int[] pos = new int[2];
        this.adContainer.getLocationOnScreen(pos);
        int screenWidth = AdSettings.getScreenWidth(this.adContainer.getContext());
        int screenHeight = AdSettings.getScreenHeight(this.adContainer.getContext());
        int x = pos[0] + (this.adContainer.getWidth() / 2);
        int y = pos[1] + (this.adContainer.getHeight() / 2);
        return x <= 0 || x >= screenWidth || y <= 0 || y >= screenHeight;
    }

    /**
     * The overlay and its timer text are built once and reused. Each call starts a new
     * OverlayCountDownTimer of 6000 ms that ticks every 1000 ms. The background alpha of 42 out of
     * 255 gives a faint dark tint.
     */
    private View createOverlay() {
        if (this.overlayLayout == null) {
            this.overlayLayout = new RelativeLayout(getContext());
            this.overlayLayout.setBackgroundColor(Color.argb(42, 0, 0, 0));
            this.timerText = new TextView(getContext());
            this.timerText.setTextColor(Color.RED);
            LayoutParams rlParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlParams.addRule(CENTER_IN_PARENT);
            this.overlayLayout.addView(this.timerText, rlParams);
        }
        this.countDownTimer = new OverlayCountDownTimer(this, 6000, 1000).start();
        return this.overlayLayout;
    }

    private RelativeLayout.LayoutParams createOverlayParams() {
        // The size is 40 by 40 pixels, not dp, and the box is pinned to the top-right corner.
        RelativeLayout.LayoutParams overlaidButtonParams = new RelativeLayout.LayoutParams(40, 40);
        overlaidButtonParams.addRule(ALIGN_PARENT_RIGHT);
        overlaidButtonParams.addRule(ALIGN_PARENT_TOP);
        return overlaidButtonParams;
    }

    void deactivateAdContainer() {
        getAdContainer().invokeInterPresent();
    }

    // Explains why the view must not be shown right now; "false" means it may be shown.
    String getInvisibleReason() {
        try {
            // The checks run in order and the first match wins, so a stopped view reports
            // "stopped" even when other reasons also hold.
            if (isStopped()) {
                return "stopped";
            }
            if (this.adContainer != null && this.adContainer.isJsReady() && this.windowVisibility == View.GONE) {
                return "remoteGone";
            }
            // "firstInvisible" means the parent is INVISIBLE and no visibility event has arrived
            // yet. The parent is cast to RelativeLayout; any other parent type throws, and the
            // catch returns "false".
            if (this.adContainer != null && getParent() != null && this.adContainer.isJsReady() && ((RelativeLayout) getParent()).getVisibility() == View.INVISIBLE && this.visibilityState == -1) {
                return "firstInvisible";
            }
            // "proxyInvisible" means this view last became VISIBLE but its parent is now
            // INVISIBLE.
            if (this.adContainer != null && getParent() != null && this.adContainer.isJsReady() && this.visibilityState == View.VISIBLE && ((RelativeLayout) getParent()).getVisibility() == View.INVISIBLE) {
                return "proxyInvisible";
            }
            // The geometry and screen checks need only the web view and do not wait for JS to be
            // ready.
            if (this.adContainer != null) {
                if (isOutsideWindow()) {
                    return "outsideWindow";
                }
                if (!isScreenOn()) {
                    return "screenOff";
                }
            }
            return "false";
        } catch (Exception e) {
            return "false";
        }
    }

    public void destroy() {
        if (this.adContainer != null) {
            try {
                // DestroyTask runs on the main thread 2000 ms later. Nothing is scheduled when
                // there is no web view.
                new Handler(Looper.getMainLooper()).postDelayed(new DestroyTask(this), 2000);
            } catch (Exception e) {
            }
        }
    }

    public AdWebView getAdContainer() {
        return this.adContainer;
    }

    /**
     * Unlike getInvisibleReason, "proxyInvisible" here relies on isShown, which is false if the
     * web view or any of its ancestors is hidden. This method also flags views under 10 pixels on
     * either side as too small. Any exception returns "normal".
     */
    protected String getAdViewSpamReason() {
        try {
            if (this.adContainer == null) {
                return "webviewIsNull";
            }
            if (isStopped()) {
                return "stopped";
            }
            if (!isScreenOn()) {
                return "screenOff";
            }
            if (!isAdViewShown()) {
                return "proxyInvisible";
            }
            if (isAdViewTooSmall()) {
                return "tooSmall";
            }
            if (isOutsideWindow()) {
                return "outsideWindow";
            }
            return "normal";
        } catch (Exception e) {
            return "normal";
        }
    }

    public AdEventListener getListener() {
        return this.adContainer.getEventListener();
    }

    @Override
    public int getVisibility() {
        return this.visibilityState;
    }

    protected boolean isAdViewShown() {
        return this.adContainer != null && this.adContainer.isShown();
    }

    protected boolean isAdViewTooSmall() {
        return this.adContainer != null && (this.adContainer.getWidth() < 10 || this.adContainer.getHeight() < 10);
    }

    protected boolean isBannerSdkView() {
        return this.adSize == BANNER_ADS || SQUARE_ADS == this.adSize;
    }

    // Picks a stable share of ids by their digest: only digests starting with 0-7 and within 200 of every 10000.
    protected boolean isHitCDN(String appId) {
        boolean ret = false;
        try {
            String h = RemoteUtils.hashName(appId);
            // A digest longer than 24 characters is cut to 16 hex digits. A 16-digit hex value
            // fits in a signed long only when its first digit is at most 7, which explains the
            // check that follows. For example, a slice worth 199 gives true, while one worth 200
            // gives false. Non-hex text throws and returns false.
            if (h.length() > 24) {
                h = h.substring(8, 24);
            }
            if (h.charAt(0) <= '7') {
                ret = Long.parseLong(h, 16) % 10000 < 200;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    protected boolean isInterstitialForVideoBeforePlayAds() {
        return INTERSTITIAL_FOR_VIDEO_BEFORE_PLAY_ADS == this.adSize;
    }

    protected boolean isInterstitialSdkView() {
        return INTERSTITIAL_GAME_ADS == this.adSize || INTERSTITIAL_READER_ADS == this.adSize || INTERSTITIAL_REFRESH_ADS == this.adSize || INTERSTITIAL_OTHER_ADS == this.adSize || isInterstitialSdkViewForVideoApp();
    }

    protected boolean isInterstitialSdkViewForVideoApp() {
        return INTERSTITIAL_FOR_VIDEO_BEFORE_PLAY_ADS == this.adSize || INTERSTITIAL_FOR_VIDEO_PAUSE_PLAY_ADS == this.adSize;
    }

    protected boolean isSplashSdkView() {
        return INTERSTITIAL_LAUNCH_ADS == this.adSize;
    }

    @Deprecated
    protected boolean isVideoOrInterstitialSdkView() {
        return INTERSTITIAL_GAME_ADS == this.adSize || INTERSTITIAL_READER_ADS == this.adSize || INTERSTITIAL_LAUNCH_ADS == this.adSize || INTERSTITIAL_REFRESH_ADS == this.adSize || INTERSTITIAL_OTHER_ADS == this.adSize;
    }

    protected boolean isVideoSdkView() {
        return VIDEO_ADS == this.adSize;
    }

    protected boolean isWallSdkView() {
        return WALL_ADS == this.adSize;
    }

    /**
     * The play and pause counts go to the web view on every call, but the page reloads only once.
     * prepareForInterstitial(false) then sets preloading and calls invokePreLoad.
     */
    public void loadAdForVideoApp(Integer playTimes, Integer pauseTimes) {
        this.adContainer.setPlayState(playTimes);
        this.adContainer.setPauseState(pauseTimes);
        if (!this.loaded) {
            this.loaded = true;
            this.adContainer.reloadPage();
        }
        prepareForInterstitial(false);
    }

    /**
     * frequency becomes the play state and delayTime becomes the pause state. Unlike
     * loadAdForVideoApp, this method clears isPreLoad before invokePreLoad runs.
     */
    public void loadVideoAd(int frequency, int delayTime, boolean showClose, int closeTime) {
        Logger.info(String.format("remote loadVideoAd frequency:%d delayTime:%d closeTime:%d showClose:%b", frequency, delayTime, closeTime, showClose));
        this.adContainer.setPlayState(frequency);
        this.adContainer.setPauseState(delayTime);
        this.adContainer.setCloseState(closeTime);
        this.adContainer.setVideoCountdown(showClose);
        if (!this.loaded) {
            this.loaded = true;
            this.adContainer.reloadPage();
        }
        this.isPreLoad = false;
        activateAdContainer();
    }

    @Override
    protected void onAttachedToWindow() {
        // Banner sizes register with ViewMonitor here and unregister in onDetachedFromWindow, so
        // the two calls stay paired.
        if (isBannerSdkView()) {
            ViewMonitor.getInstance(getContext()).register(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (isBannerSdkView()) {
            ViewMonitor.getInstance(getContext()).unregister(this);
        }
        // Every type notifies the web view. Video views also give up their registry slot, which
        // drops all entries for this context.
        getAdContainer().notifyDetached();
        if (isVideoSdkView()) {
            removeStaleInstances(getContext());
        }
        super.onDetachedFromWindow();
    }

    public void onLPFinish(String arg) {
        this.adContainer.notifyActionFinish(arg);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The pending flag is used up on the first layout after it is set. The area must be at
        // least 100dp in each direction; at density 2.0 that is 200 pixels. A smaller area reports
        // failure to the listener, and a large enough one presents the interstitial.
        if (isInterstitialSdkViewForVideoApp() && this.adContainer.isPending()) {
            this.adContainer.setPending(false);
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            if (right - left < 100.0f * metrics.density || bottom - top < 100.0f * metrics.density) {
                Logger.error(AdMessages.format(AdMessages.SHOW_STANDARD_UNFIT, "插屏显示区域太小,宽度至少100dp,高度至少100dp"));
                getListener().onAdFailed("广告展现区域过小");
            } else {
                prepareForInterstitial(true);
            }
        }
        // These retired sizes report failure and remove all children on every layout pass.
        if (this.adSize == 2 || this.adSize == 3 || this.adSize == 4) {
            try {
                this.adContainer.getEventListener().onAdFailed("this AdSize is no longer supported");
                removeAllViews();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPageFinished() {
        if (isInterstitialForVideoBeforePlayAds()) {
            // super is called because the overridden setBackgroundColor ignores colours for
            // video-app interstitials, which include this before-play size.
            super.setBackgroundColor(Color.argb(51, 0, 0, 0));
        }
        if (getAdContainer() != null) {
            getAdContainer().setVisibility(View.VISIBLE);
        }
        if (isBeforePlayMaskNeeded()) {
            // The old overlay is removed first so its timer is cancelled and addView does not fail
            // on a child that already has a parent.
            removeOverlay();
            addView(createOverlay(), createOverlayParams());
        }
    }

    public void onVideoPlayEnd(String result) {
        this.adContainer.reportVideoDuration(-1);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // The window's own visibility is recorded only when the call did not come from
        // setVisibility.
        if (this.recordWindowVisibility) {
            this.windowVisibility = visibility;
        }
        // Becoming visible is ignored until the page's JS is ready, while hiding is always
        // handled.
        if (visibility != View.VISIBLE || (getAdContainer() != null && getAdContainer().isJsReady())) {
            super.onWindowVisibilityChanged(visibility);
            this.visibilityState = visibility;
            Logger.info("AdView.onWindowVisibilityChanged", String.format("visibility: %s dim(%d, %d)", visibility, getWidth(), getHeight()));
            // Clears the parent's background for non-video views. A missing or non-ViewGroup
            // parent throws, and the exception is ignored.
            if (!isVideoSdkView()) {
                try {
                    ((ViewGroup) getParent()).setBackgroundColor(Color.TRANSPARENT);
                } catch (Exception e) {
                }
            }
            if (visibility == View.VISIBLE) {
                if (getAdContainer() != null) {
                    getAdContainer().invokePlay();
                }
            } else {
                // Hiding dismisses any shared dialog in RemoteUtils and pauses the web view, while
                // showing makes it play.
                if (RemoteUtils.dialog != null) {
                    RemoteUtils.dialog.dismiss();
                }
                if (getAdContainer() != null) {
                    getAdContainer().invokePause();
                }
            }
            this.recordWindowVisibility = true;
        }
    }

    /**
     * Either argument ends in invokePreLoad. In contrast, prepareForInterstitial(true) calls
     * invokeInterPresent.
     */
    public void prepareForInnerInterstitial(boolean innerInterstitial) {
        if (innerInterstitial) {
            this.isPreLoad = false;
        } else {
            this.isPreLoad = true;
        }
        activateAdContainer();
    }

    public void prepareForInterstitial(boolean activateBannerWhenInterstitial) {
        if (activateBannerWhenInterstitial) {
            this.isPreLoad = false;
            deactivateAdContainer();
            return;
        }
        this.isPreLoad = true;
        activateAdContainer();
    }

    /**
     * Expects the parent to be a container made by attachToDecorView whose context is an Activity.
     * With any other parent, this view is still detached, and the later cast error is swallowed.
     */
    public void removeInterstitialAd() {
        removeOverlay();
        try {
            ViewGroup containRL = (ViewGroup) getParent();
            containRL.removeView(this);
            ((ViewGroup) ((Activity) containRL.getContext()).getWindow().getDecorView()).removeView(containRL);
        } catch (Exception e) {
        }
    }

    public void requestAd() {
        getAdContainer().requestAd();
    }

    /**
     * Alpha changes are ignored entirely.
     */
    @Override
    public void setAlpha(float alpha) {
    }

    @Override
    public void setBackgroundColor(int color) {
        // Video-app interstitials ignore outside colours. Video views only record that one was
        // set, and which; setRealBackColor applies it to video views once the page is ready.
        if (!isInterstitialSdkViewForVideoApp()) {
            if (isVideoSdkView()) {
                this.colorSeted = true;
                this.color = color;
                return;
            }
            super.setBackgroundColor(color);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams p) {
        // Only banner size 0 is adjusted, and the caller's params object is changed in place. On a
        // 1080x1920 screen at density 3, MATCH_PARENT width becomes 1080 and WRAP_CONTENT height
        // becomes 162 (15% of 1080). A width of 300 is raised to 600 (200dp), and a height of 50
        // is raised to 90 (30dp).
        if (this.adSize == BANNER_ADS) {
            int width = p.width;
            int height = p.height;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            int maxLengthPixels = displayMetrics.widthPixels;
            int minLengthPixels = displayMetrics.heightPixels;
            float density = displayMetrics.density;
            int newWidth = width;
            if (width <= 0) {
                newWidth = Math.min(maxLengthPixels, minLengthPixels);
            } else if (width > 0 && width < 200.0f * density) {
                newWidth = (int) (200.0f * density);
            }
            int newHeight = height;
            if (height <= 0) {
                newHeight = (int) (Math.min(maxLengthPixels, minLengthPixels) * 0.15f);
            } else if (height > 0 && height < 30.0f * density) {
                newHeight = (int) (30.0f * density);
            }
            p.width = newWidth;
            p.height = newHeight;
        }
        super.setLayoutParams(p);
    }

    public void setListener(Handler.Callback callback) {
        getAdContainer().setMessageCallback(callback);
    }

    /**
     * Applies the colour that setBackgroundColor only recorded, and only for video views.
     */
    protected void setRealBackColor(int color) {
        if (isVideoSdkView()) {
            super.setBackgroundColor(color);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Video views ignore this call completely, and other views ignore it until the page's JS
        // is ready.
        if (!isVideoSdkView() && getAdContainer() != null && getAdContainer().isJsReady()) {
            String invisibleReason = getInvisibleReason();
            // VISIBLE passes only when the reason is "false" or "firstInvisible". INVISIBLE is
            // blocked for proxyInvisible, outsideWindow, screenOff and firstInvisible, and GONE
            // always passes. For example, INVISIBLE passes with reason "stopped", while VISIBLE
            // with "stopped" is dropped.
            if ((visibility != View.VISIBLE || invisibleReason.equals("false") || invisibleReason.equals("firstInvisible")) && ((View.INVISIBLE != visibility || !invisibleReason.equals("proxyInvisible")) && ((View.INVISIBLE != visibility || !invisibleReason.equals("outsideWindow")) && ((View.INVISIBLE != visibility || !invisibleReason.equals("screenOff")) && (View.INVISIBLE != visibility || !invisibleReason.equals("firstInvisible")))))) {
                super.setVisibility(visibility);
                this.visibilityState = visibility;
                this.recordWindowVisibility = false;
                // JS is ready at this point, so onWindowVisibilityChanged takes its main branch
                // and sets recordWindowVisibility back to true.
                onWindowVisibilityChanged(visibility);
                if (!isInterstitialSdkView() || visibility != View.VISIBLE) {
                    return;
                }
                getAdContainer().requestFocus();
                // Slides in over 200 ms with acceleration, either from just past the left edge or
                // from the right side of the screen.
                if (this.slideIn) {
                    TranslateAnimation inAnimation;
                    if (this.slideLeft) {
                        inAnimation = new TranslateAnimation(-getRight(), 0.0f, 0.0f, 0.0f);
                    } else {
                        inAnimation = new TranslateAnimation(AdSettings.getScreenWidth(getContext()) - getLeft(), 0.0f, 0.0f, 0.0f);
                    }
                    inAnimation.setDuration(200);
                    inAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
                    startAnimation(inAnimation);
                }
            }
        }
    }

    public void showInterstitialAd(Activity activity, RelativeLayout parentRL) {
        try {
            // A null layout places the ad over the whole activity window. Any failure is logged
            // and not rethrown.
            if (parentRL == null) {
                attachToDecorView(activity);
            } else {
                attachToLayout(activity, parentRL);
            }
        } catch (Exception e) {
            Logger.error(AdMessages.format(AdMessages.SHOW_PROCESS_FAILED, e.getMessage()));
        }
    }

    public void startVideo() {
        if (this.adContainer != null) {
            this.adContainer.startVideoPlayback();
        }
    }
}
