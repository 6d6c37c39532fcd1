/*
 * Lays out four buttons in one horizontal row, in the order back, forward, refresh, close. Each
 * button gets its own NavClickListener, built with this bar, the overlay view and the host
 * activity.
 */
package com.baidu.mobads.remote.browser;

import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mobads.remote.App2Activity;

/**
 * The in-app browser's bar: back, forward, refresh and close.
 */
public class BrowserActionBar extends LinearLayout {
	final App2Activity host;
	final Button backButton;
	final Button forwardButton;
	final Button refreshButton;
	final Button closeButton;

	public BrowserActionBar(App2Activity host, OverlayView overlayView) {
		super(host.activity);
		this.host = host;
		backButton = addButton("后退", overlayView);
		forwardButton = addButton("前进", overlayView);
		refreshButton = addButton("刷新", overlayView);
		closeButton = addButton("关闭", overlayView);
	}

	private Button addButton(String text, OverlayView overlayView) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new NavClickListener(this, overlayView, host.activity));
		// A width of 0 with weight 1 gives each of the four buttons an equal share of the bar's
		// width.
		addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		return button;
	}
}
