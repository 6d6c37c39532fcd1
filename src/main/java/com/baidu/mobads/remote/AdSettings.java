/*
 * Holds the SDK's process-wide settings in static fields and reads device facts from the platform:
 * ids, brand, network, screen size and a download directory. The app id and secret come from their
 * setters, and the context passed to their getters is not read. Network queries turn any exception
 * into "none" or false, and the install and launch helpers log failures rather than throw them.
 */
package com.baidu.mobads.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.baidu.mobads.remote.download.DownloadStore;
import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.RemoteUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The SDK's static settings and the device facts it reports.
 */
public class AdSettings {
	/**
	 * Set only by initialize and null until it runs.
	 */
	static Context appContext;
	private static String appSid = "";
	private static String appSec = "";
	static boolean msspEnabled = false;

	public static void initialize(Context c) {
		// Keeps the application context, not the one passed in, so an Activity given here is not
		// held by this static field.
		appContext = c.getApplicationContext();
	}

	// ad views live in an Activity only
	public static void checkContext(Context c) {
		if (!(c instanceof Activity)) {
			throw new SecurityException("AdView must be created with an Activity context");
		}
	}

	public static void setAppSid(String sid) {
		appSid = sid;
	}

	public static void setAppSec(String sec) {
		appSec = sec;
	}

	public static void setMsspEnabled(boolean enabled) {
		msspEnabled = enabled;
	}

	public static String getAppId(Context c) {
		return appSid;
	}

	public static String getAppSecret(Context c) {
		return appSec;
	}

	public static String getPackName(Context c) {
		return c.getPackageName();
	}

	public static String getCdnRegion(Context c) {
		// Derived from the device id, so the same id always yields the same region string.
		return RemoteUtils.hashName(getDeviceId(c));
	}

	public static String getDeviceId(Context c) {
		String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null; mapping it to an empty string keeps callers such as getCdnRegion
		// from getting null.
		return id == null ? "" : id;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	private static NetworkInfo getNetworkInfo(Context c) {
		return ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	// "wifi", "mobile" or "none"
	public static String getNetworkType(Context c) {
		try {
			NetworkInfo ni = getNetworkInfo(c);
			// Any active network that is not Wi-Fi, ethernet included, counts as "mobile".
			return ni == null ? "none" : ni.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
		} catch (Exception e) {
			return "none";
		}
	}

	public static boolean isNetworkAvailable(Context c) {
		try {
			NetworkInfo ni = getNetworkInfo(c);
			// An active network that is still connecting counts as unavailable.
			return ni != null && ni.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	public static DisplayMetrics getDisplayMetrics(Context c) {
		return c.getResources().getDisplayMetrics();
	}

	public static int getScreenWidth(Context c) {
		return getDisplayMetrics(c).widthPixels;
	}

	public static int getScreenHeight(Context c) {
		return getDisplayMetrics(c).heightPixels;
	}

	public static int dipToPx(Context c, int dip) {
		// Rounds to the nearest pixel: with density 2.75, 10 dip is 27.5 + 0.5 = 28 px.
		return (int) (dip * getDisplayMetrics(c).density + 0.5f);
	}

	public static File getDownloadDir(Context c) {
		File dir = c.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is not available; the internal
		// files directory is the fallback.
		return dir == null ? c.getFilesDir() : dir;
	}

	// opens the system installer on the APK
	public static void installApk(Context c, String pkg, File apk, boolean newTask) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			if (newTask) {
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			c.startActivity(i);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	// the installation of pkg is handled: RemoteUtils.getDownloadState says DONE
	public static void markInstalled(Context c, String pkg) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("status", "DONE");
		DownloadStore.update(c, pkg, values);
	}

	public static void openApp(Context c, String pkg) {
		try {
			Intent i = c.getPackageManager().getLaunchIntentForPackage(pkg);
			// getLaunchIntentForPackage returns null for a package with no launch activity; the
			// exception that follows is caught and logged below.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			c.startActivity(i);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	// the page's ad list as a JSON object text; "{}" when it is missing or does not parse
	public static String normalizeJson(String json) {
		try {
			// Reserialising through JSONObject drops the input's formatting; a JSON array, null or
			// malformed text goes to the catch and gives "{}".
			return new JSONObject(json).toString();
		} catch (Exception e) {
			return "{}";
		}
	}
}
