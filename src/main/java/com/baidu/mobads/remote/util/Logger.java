/*
 * Static helpers that write to Android's log under the single tag MobadsRemote, one method per
 * level; the varargs overloads first join their parts with single spaces.
 */
package com.baidu.mobads.remote.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
	static final String TAG = "MobadsRemote";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Example: debug("pk", 3) logs the line "pk 3".
	 */
	public static void debug(Object... msg) {
		debug(TextUtils.join(" ", msg));
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void info(Object... msg) {
		info(TextUtils.join(" ", msg));
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void error(Throwable t) {
		Log.e(TAG, "", t);
	}

	public static void log(String msg) {
		Log.v(TAG, msg);
	}
}
