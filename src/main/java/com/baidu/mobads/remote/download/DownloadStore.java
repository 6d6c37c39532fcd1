/*
 * Stores all records as one JSON object string under a single key. Each update or remove reads the
 * whole object, edits it and writes it back with a synchronous commit.
 */
package com.baidu.mobads.remote.download;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 下载记录：包名 -> 记录，存于 shared preferences "__sdk_remote_dl" 的 "pkgs"
 */
public class DownloadStore {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("__sdk_remote_dl", Context.MODE_PRIVATE);
	}

	public static JSONObject loadAll(Context context) {
		try {
			// If the stored data is missing or can't be parsed, the result is an empty object
			// instead of an error.
			return new JSONObject(prefs(context).getString("pkgs", "{}"));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	// 把给出的键值并入该包的记录
	public static synchronized void update(Context context, String pkg, HashMap<String, String> values) {
		try {
			JSONObject all = loadAll(context);
			JSONObject record = all.optJSONObject(pkg);
			if (record == null) {
				record = new JSONObject();
			}
			for (Map.Entry<String, String> e : values.entrySet()) {
				// Values are stored as strings; readers calling optInt on them depend on
				// JSONObject converting numeric strings.
				record.put(e.getKey(), e.getValue());
			}
			all.put(pkg, record);
			prefs(context).edit().putString("pkgs", all.toString()).commit();
		} catch (Exception e) {
		}
	}

	public static synchronized void remove(Context context, String pkg) {
		JSONObject all = loadAll(context);
		all.remove(pkg);
		prefs(context).edit().putString("pkgs", all.toString()).commit();
	}
}
