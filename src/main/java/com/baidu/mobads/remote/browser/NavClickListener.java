/*
 * Handles taps on the browser action bar's back, forward, refresh and close buttons, acting on the
 * host's current web view and counting each button's taps in owner.host.actionBarClks. Any tap
 * first hides the overlay view when one is given. Exceptions are swallowed, so a failing web view
 * call never reaches the caller.
 */
package com.baidu.mobads.remote.browser;

import android.app.Activity;
import android.view.View;

import com.baidu.mobads.remote.util.BaseWebView;

class NavClickListener implements View.OnClickListener{

	final BrowserActionBar owner;
	final OverlayView hiddenView;
	final Activity activity;
	NavClickListener(BrowserActionBar owner,OverlayView hiddenView, Activity activity){
		this.owner=owner;
		this.hiddenView=hiddenView;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		BaseWebView webView = owner.host.curWebview;
		// With no current web view nothing happens: the overlay stays visible and no counter
		// moves.
		if (webView==null) return;
		try {
			if (hiddenView!=null) {
				hiddenView.setVisibility(View.GONE);
			}
			if (v.equals(owner.backButton)){
				// Slot 0 counts back taps even when there is no history to go back to. Slots 1 to
				// 3 count forward, refresh and close.
				owner.host.actionBarClks[0]++;
				if (webView.canGoBack()){
					webView.goBack();
				}
			} else if(v.equals(owner.forwardButton)){
				if (webView.canGoForward()){
					webView.goForward();
				}
				owner.host.actionBarClks[1]++;
			} else if(v.equals(owner.refreshButton)){
				webView.reload();
				owner.host.actionBarClks[2]++;
			} else if (v.equals(owner.closeButton)){
				activity.finish();
				owner.host.actionBarClks[3]++;
			}
		} catch (Exception e) {
		}
	}
	
}
