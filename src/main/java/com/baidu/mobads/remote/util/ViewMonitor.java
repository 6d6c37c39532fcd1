/*
 * One shared monitor holds weak references to banners and, while any remain, reruns itself on the
 * main looper every 1000 ms. register first drops any older entry for the same view, then restarts
 * the delay; unregister also prunes collected views and cancels the pending run once the list is
 * empty. run works on a copy taken under the lock, so setVisibility calls made outside it may
 * register or unregister views without breaking the iteration.
 */
package com.baidu.mobads.remote.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mobads.remote.AdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * While banners are attached, re-applies each one's visibility every second on the main thread, so that
 * AdView.setVisibility's own rules decide whether the view shows.
 */
public class ViewMonitor implements Runnable {
	private static ViewMonitor instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<WeakReference<AdView>> views = new ArrayList<WeakReference<AdView>>();

	public static synchronized ViewMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new ViewMonitor();
		}
		return instance;
	}

	public synchronized void register(AdView adView) {
		unregister(adView);
		views.add(new WeakReference<AdView>(adView));
		handler.removeCallbacks(this);
		handler.postDelayed(this, 1000);
	}

	public synchronized void unregister(AdView adView) {
		Iterator<WeakReference<AdView>> it = views.iterator();
		while (it.hasNext()) {
			AdView v = it.next().get();
			if (v == null || v == adView) {
				it.remove();
			}
		}
		if (views.isEmpty()) {
			handler.removeCallbacks(this);
		}
	}

	@Override
	public void run() {
		List<WeakReference<AdView>> copy;
		synchronized (this) {
			copy = new ArrayList<WeakReference<AdView>>(views);
		}
		for (WeakReference<AdView> ref : copy) {
			AdView v = ref.get();
			try {
				// -1: nothing decided yet, nothing to re-apply
				if (v != null && v.getVisibility() >= 0) {
					v.setVisibility(v.getVisibility());
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		synchronized (this) {
			// Passing null removes only the collected references, since no live view equals null.
			unregister(null);
			if (!views.isEmpty()) {
				handler.postDelayed(this, 1000);
			}
		}
	}
}
