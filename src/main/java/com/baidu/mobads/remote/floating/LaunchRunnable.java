/*
 * Records the window's visible frame as the controller's bounds and builds the holder's view,
 * either the SDK's bitmap with FloatingAddDragListener or the host's drawable with
 * FloatingDragListener. It then adds the view to the decor view inside a full-window layer and
 * keeps the holder on the controller, where open reads it.
 */
package com.baidu.mobads.remote.floating;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.remote.AdSettings;

/**
 * Puts the floating icon on the left edge of the activity's window, over its content.
 */
@SuppressWarnings("deprecation")
class LaunchRunnable implements Runnable {

	final LaunchThread thread;
	LaunchRunnable(LaunchThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		FloatingController owner = thread.owner;
		Activity act = thread.activity;
		View decor = act.getWindow().getDecorView();
		Rect frame = new Rect();
		decor.getWindowVisibleDisplayFrame(frame);
		// The bounds come from the visible display frame, which leaves out areas covered by system
		// windows such as the status bar.
		owner.minY = frame.top;
		owner.maxX = frame.right;
		owner.maxY = frame.bottom;

		FloatingController.FloatingHolder holder = new FloatingController.FloatingHolder();
		holder.iconType = thread.extra.optInt("icon", 0);
		holder.view = new View(act);
		Bitmap icon = owner.loadImage("floating_add_png");
		// Both icon types take the SDK bitmap's size, converted with dipToPx, so a host drawable
		// is drawn at that same size.
		int w = AdSettings.dipToPx(act, icon.getWidth());
		int h = AdSettings.dipToPx(act, icon.getHeight());
		if (holder.iconType == 0) {
			holder.view.setBackgroundDrawable(new BitmapDrawable(icon));
			holder.view.setOnTouchListener(new FloatingAddDragListener(owner, holder, act, w, h));
		} else {
			holder.view.setBackgroundResource(holder.iconType);
			holder.view.setOnTouchListener(new FloatingDragListener(owner, act, thread.extra.optBoolean("closeOnUp")));
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		// For example, minY 50, maxY 1850 and h 100 give a topMargin of 900, which centers the
		// icon vertically in the frame.
		lp.topMargin = (owner.minY + owner.maxY - h) / 2;
		RelativeLayout layer = new RelativeLayout(act);
		layer.addView(holder.view, lp);
		((ViewGroup) decor).addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		owner.holder = holder;
	}
}
