/*
 * Goes through the dialog's items in order on this thread, loading each icon URL with
 * RemoteUtils.loadBitmap. Each icon that loads is posted to the UI thread, because views may only
 * be changed there.
 */
package com.baidu.mobads.remote.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.mobads.remote.util.RemoteUtils;

import java.net.URL;

/**
 * Loads the icons of the dialog's items and shows each in its item's view.
 */
class LoadingThread extends Thread {

	final FloatingDialog dialog;
	final Context context;
	LoadingThread(FloatingDialog dialog, Context context) {
		this.dialog = dialog;
		this.context = context;
	}

	@Override
	public void run() {
		for (final FloatingController.FloatingItem fi : dialog.items) {
			try {
				// A malformed URL or a failed load skips only that item.
				final Bitmap bm = RemoteUtils.loadBitmap(new URL(fi.icon), true);
				if (bm != null) {
					((Activity) context).runOnUiThread(() -> fi.iconView.setImageBitmap(bm));
				}
			} catch (Exception e) {
			}
		}
	}
}
