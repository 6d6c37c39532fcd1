package com.baidu.mobads.remote.browser;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.baidu.mobads.remote.util.BaseWebView;

class NavClickListener implements View.OnClickListener{

	final BrowserActionBar owner;
	final OverlayView hiddenView;
	final Context activity;
	NavClickListener(BrowserActionBar owner,OverlayView hiddenView, Context act){
		this.owner=owner;
		this.hiddenView=hiddenView;
		this.activity = act;
	}
	
	@Override
	public void onClick(View v) {
		BaseWebView actv = owner.host.curWebview;
		if (actv==null) return;
		try {
			if (hiddenView!=null) {
				hiddenView.setVisibility(View.GONE);
			}
			if (v.equals(owner.backButton)){
				owner.host.actionBarClks[0]++;
				if (actv.canGoBack()){
					actv.goBack();
				}
			} else if(v.equals(owner.forwardButton)){
				if (actv.canGoForward()){
					actv.goForward();
				}
				owner.host.actionBarClks[1]++;
			} else if(v.equals(owner.refreshButton)){
				actv.reload();
				owner.host.actionBarClks[2]++;
			} else if (v.equals(owner.closeButton)){
				((Activity) activity).finish();
				owner.host.actionBarClks[3]++;
			}
		} catch (Exception e) {
		}
	}
	
}
