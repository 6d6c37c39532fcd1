/*
 * Builds and runs the in-app browser screen inside an activity it is given, acting only through
 * that activity. onCreate reads the intent's flags and lays out a thin loading bar, then the page
 * with an overlay above it, then the action bar, and finally loads the URL. The public fields let
 * the action bar and the loading holder reach the web view and each other. curWebview, actionBar
 * and loadingHolder stay null until onCreate runs.
 */
package com.baidu.mobads.remote;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.mobads.remote.browser.BrowserActionBar;
import com.baidu.mobads.remote.browser.LoadingHolder;
import com.baidu.mobads.remote.browser.OverlayView;
import com.baidu.mobads.remote.util.BaseWebView;

/**
 * The in-app browser screen, run by the host's activity: the page at extra "curl" with a loading
 * bar above and a back/forward/refresh/close bar below.
 */
public class App2Activity {
	public final Activity activity;
	public BaseWebView curWebview;
	public BrowserActionBar actionBar;
	public LoadingHolder loadingHolder;
	/** Clicks on back, forward, refresh and close. */
	public final int[] actionBarClks = new int[4];

	public App2Activity(Activity activity) {
		this.activity = activity;
	}

	// the screen turns as the intent's "orientation" (a Configuration value) says
	static void applyOrientation(Activity activity) {
		// Defaults to ORIENTATION_UNDEFINED; any value other than landscape or portrait leaves the
		// requested orientation unchanged.
		int orientation = activity.getIntent().getIntExtra("orientation", Configuration.ORIENTATION_UNDEFINED);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		Intent intent = activity.getIntent();
		if (intent.getBooleanExtra("isFullScreen", false)) {
			// Only a true isFullScreen extra hides the status bar; without the extra the window
			// keeps it.
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		applyOrientation(activity);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		FrameLayout loadingBar = new FrameLayout(activity);
		loadingHolder = new LoadingHolder(activity);
		loadingBar.addView(loadingHolder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// The loading bar is 3 dp high: with density 2 that is 6 px.
		root.addView(loadingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (3 * activity.getResources().getDisplayMetrics().density)));
		FrameLayout page = new FrameLayout(activity);
		curWebview = new BaseWebView(activity, true, true);
		// Setting a plain WebViewClient makes links load inside this web view instead of going to
		// another app.
		curWebview.setWebViewClient(new WebViewClient());
		curWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Message what 0 carries the progress in arg1 and 100 in arg2, and goes through
				// the holder's own handler.
				loadingHolder.handler.obtainMessage(0, newProgress, 100).sendToTarget();
			}
		});
		page.addView(curWebview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		OverlayView overlayView = new OverlayView(activity);
		// Added after the web view, so the overlay is drawn on top of the page.
		page.addView(overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Height 0 with weight 1 lets the page take all the space left between the loading bar and
		// the action bar.
		root.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		// Made after curWebview and the overlay exist, since it is given this object and the
		// overlay.
		actionBar = new BrowserActionBar(this, overlayView);
		root.addView(actionBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		activity.setContentView(root);
		curWebview.loadUrl(intent.getStringExtra("curl"));
	}

	/** Back goes back in the page's history, else closes the screen. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys return false, so the activity handles them as usual.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// The null check covers a key press that comes before onCreate.
		if (curWebview != null && curWebview.canGoBack()) {
			curWebview.goBack();
		} else {
			activity.finish();
		}
		return true;
	}
}
