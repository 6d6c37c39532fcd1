/*
 * Loads the icon ad on its own thread. It asks the ad server for the ad JSON for this id, fetches
 * the icon bitmap, then hands the rest to the ad's uiHandler. The view update is posted as a
 * Runnable and the URLs follow as message 2 through the same handler, so they are handled in that
 * order. A null icon, a destroyed ad or any exception ends the load before anything is handed
 * over.
 */
package com.baidu.mobads.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.RemoteUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Gets the icon ad for an id from the ad server (serverUrl + "/icon?appsid=..&id=..", an ad JSON
 * with "icon", "clklogurl", "winurl", "curl"), shows the icon on the bound view and hands the
 * ad's URLs to the view's handler (message 2).
 */
class IconLoadThread extends Thread {
	private final RecommendAd ad;
	private final String id;
	private final Context context;

	IconLoadThread(RecommendAd ad, String id, Context context) {
		this.ad = ad;
		this.id = id;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			String url = RemoteUtils.serverUrl + "/icon?appsid=" + RemoteUtils.encode(AdSettings.getAppId(context))
					+ "&id=" + RemoteUtils.encode(id);
			HttpURLConnection conn = RemoteUtils.openConnection(context, url, 10000, 10000);
			JSONObject json;
			try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
				// "\\A" matches only at the start of input, so next() returns the whole response
				// body as one token.
				json = new JSONObject(in.useDelimiter("\\A").next());
			}
			final Bitmap icon = RemoteUtils.loadBitmap(new URL(json.getString("icon")), true);
			// destroyed is checked only here; an ad destroyed after this point still gets the
			// posted update and message.
			if (icon == null || ad.destroyed) {
				return;
			}
			ad.uiHandler.post(new Runnable() {
				public void run() {
					// The view is held weakly; if it has been collected, nothing is drawn and
					// loaded is set false.
					View view = ad.viewRef.get();
					if (view instanceof ImageView) {
						((ImageView) view).setImageBitmap(icon);
					} else if (view != null) {
						// A view that is not an ImageView gets the icon as its background.
						view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), icon));
					}
					ad.loaded = view != null;
				}
			});
			// The URLs reach the handler even when the view is gone, and after the posted update,
			// since both use one queue.
			Message msg = ad.uiHandler.obtainMessage(2);
			msg.getData().putString("clklogurl", json.optString("clklogurl"));
			msg.getData().putString("winurl", json.optString("winurl"));
			msg.getData().putString("curl", json.optString("curl"));
			ad.uiHandler.sendMessage(msg);
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
