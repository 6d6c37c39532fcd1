package com.baidu.mobads.remote;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.baidu.mobads.remote.floating.FloatingController;

/**
 * Handles a tap on the host's own floating icon.
 */
public class AdManager {

	private static AdManager instance;

	final FloatingController floating;

	private AdManager(Context c) {
		floating = FloatingController.getInstance(c);
	}

	public static synchronized AdManager getInstance(Context c) {
		if (instance == null) {
			instance = new AdManager(c);
		}
		return instance;
	}

	// opens the floating dialog; with closeOnUp the icon goes once tapped
	public void handleClick(Activity activity, boolean closeOnUp) {
		FloatingController.FloatingHolder holder = floating.holder;
		floating.open(activity, holder);
		if (closeOnUp) {
			((ViewGroup) holder.view.getParent()).removeView(holder.view);
		}
	}
}
