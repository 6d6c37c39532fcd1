package com.baidu.mobads.remote.browser;

import android.content.Context;
import android.view.View;

/**
 * A plain view over the browser's page; a click on the bar hides it.
 */
public class OverlayView extends View {
	public OverlayView(Context context) {
		super(context);
	}
}
