package com.baidu.mobads.remote.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.baidu.mobads.remote.AdSettings;
import com.baidu.mobads.remote.AdView;
import com.baidu.mobads.remote.download.DownloadHelper;
import com.baidu.mobads.remote.download.DownloadStore;
import com.baidu.mobads.remote.video.VideoFloatView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteUtils {
	/** The ad server's address. */
	public static String serverUrl = "http://adserver.example";

	/** The one dialog the SDK shows at a time. */
	public static Dialog dialog;

	public static final String adListCacheKey = "adList";
	/** The ad list the page last handed over (JSON object text with "ad"). */
	public static String adListJson;
	/** 0 no list parsed yet, 1 the list has apps to recommend, 2 it has none. */
	public static int adListState = 0;
	/** Package -> ad JSON, the apps the download manager screen recommends. */
	public static volatile HashMap<String, JSONObject> recommendAds = new HashMap<String, JSONObject>();
	public static final AtomicBoolean recommendLoading = new AtomicBoolean(false);

	private static final List<WeakReference<VideoFloatView>> players = new ArrayList<WeakReference<VideoFloatView>>();

	private static final String RICH_MEDIA_DIR = "RichMedia";

	public static String getAppActivityName() {
		return AdView.getProxyPackName() + ".AppActivity";
	}

	public static String getChannelClassName() {
		return AdView.getProxyPackName() + ".Channel";
	}

	public static String getFallbackChannelClassName() {
		return "com.baidu.mobads.Channel";
	}

	// whether the host declares the activity that runs a remote screen
	public static boolean isRemoteAvailable(Context c) {
		try {
			Intent i = new Intent();
			i.setClassName(c, getAppActivityName());
			return !c.getPackageManager().queryIntentActivities(i, 0).isEmpty();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Calls the public static method of the host's class with as many parameters as args has parts
	 * (split at "|||"); "{activity}" stands for c, the other parts are passed as strings.
	 */
	public static void invokeRemote(Context c, String className, String method, String args) {
		try {
			String[] parts = args.split("\\|\\|\\|");
			Object[] values = new Object[parts.length];
			for (int i = 0; i < parts.length; i++) {
				values[i] = "{activity}".equals(parts[i]) ? c : parts[i];
			}
			for (Method m : AdView.getProxyLoader().loadClass(className).getMethods()) {
				if (m.getName().equals(method) && m.getParameterTypes().length == parts.length
						&& Modifier.isStatic(m.getModifiers())) {
					m.invoke(null, values);
					return;
				}
			}
			Logger.warn("no method " + className + "." + method);
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	public static void openUrl(Context c, String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			c.startActivity(i);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	// an argument of a javascript: call, decoded by the page with decodeURIComponent
	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (Exception e) {
			return "";
		}
	}

	public static String decodeUrl(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// MD5, 32 lower-case hex digits
	public static String hashName(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			return "";
		}
	}

	public static Bitmap loadBitmap(URL url, boolean useCaches) {
		try {
			URLConnection conn = url.openConnection();
			conn.setUseCaches(useCaches);
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
	}

	// keeps the video views that have reported their playback
	public static synchronized void register(VideoFloatView view) {
		players.add(new WeakReference<VideoFloatView>(view));
	}

	public static String readCache(Context c, String key) {
		return c.getSharedPreferences("__sdk_remote_cache", Context.MODE_PRIVATE).getString(key, null);
	}

	public static void writeCache(Context c, String key, String value) {
		c.getSharedPreferences("__sdk_remote_cache", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	// the ads that name a package ("pk") become the recommended apps
	public static synchronized void parseAdList(JSONArray ads) {
		HashMap<String, JSONObject> map = new HashMap<String, JSONObject>();
		for (int i = 0; ads != null && i < ads.length(); i++) {
			JSONObject ad = ads.optJSONObject(i);
			String pk = ad == null ? "" : ad.optString("pk", "");
			if (!pk.equals("")) {
				map.put(pk, ad);
			}
		}
		recommendAds = map;
		adListState = map.isEmpty() ? 2 : 1;
	}

	/**
	 * DONE: the install was marked (AdSettings.markInstalled, record status "DONE"); INSTALLED: the
	 * package is on the device; DOWNLOADED: the record's download finished (dl 3) and its file is there;
	 * DOWNLOADING: the record's download runs (dl 1) or stopped (dl 2); otherwise NONE.
	 */
	public static String getDownloadState(Context c, String pkg, String from) {
		JSONObject r = DownloadStore.loadAll(c).optJSONObject(pkg);
		if (r != null && "DONE".equals(r.optString("status"))) {
			return "DONE";
		}
		try {
			c.getPackageManager().getPackageInfo(pkg, 0);
			return "INSTALLED";
		} catch (Exception e) {
		}
		int dl = r == null ? 0 : r.optInt("dl", 0);
		if (dl == 3) {
			return new File(DownloadHelper.getDownloadDir(c) + r.optString("name")).isFile() ? "DOWNLOADED" : "NONE";
		}
		return dl == 1 || dl == 2 ? "DOWNLOADING" : "NONE";
	}

	// the statistics URL: relative to serverUrl unless absolute, with the event type, and a '?' query
	public static String buildUrl(String url, int type) {
		if (!url.startsWith("http")) {
			url = serverUrl + url;
		}
		if (!url.matches(".*[?&]type=.*")) {
			url += "&type=" + type;
		}
		return url.indexOf('?') < 0 ? url.replaceFirst("&", "?") : url;
	}

	public static HttpURLConnection openConnection(Context c, String url, int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		return conn;
	}

	// ----- rich media packages

	// a package's address: as given when absolute, else on the ad server
	public static String resolveUrl(String resource) {
		return resource.startsWith("http") ? resource : serverUrl + (resource.startsWith("/") ? "" : "/") + resource;
	}

	// the name of the package's zip while it downloads
	public static String getFileKey(String url) {
		return hashName(url);
	}

	// the folder the package unzips to: the URL's last path segment without its extension
	public static String getDirName(String url) {
		String name = url.replaceAll("[?#].*", "");
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.indexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private static String getPath(boolean external, Context c, String dirName, String name) {
		return (external ? Environment.getExternalStorageDirectory() : c.getFilesDir()).getAbsolutePath()
				+ "/" + dirName + "/" + name;
	}

	public static String getInternalPath(Context c, String name) {
		return getPath(false, c, RICH_MEDIA_DIR, name);
	}

	public static String getExternalPath(String name) {
		return getPath(true, null, RICH_MEDIA_DIR, name);
	}

	// the file's text, null when it cannot be read
	public static String readText(String path) {
		try (InputStream in = new FileInputStream(path)) {
			return new String(readAll(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
	}

	// whether the active network is WiFi
	public static boolean isWifiEnabled(Context c) {
		return "wifi".equals(AdSettings.getNetworkType(c));
	}

	private static long getAvailableMb(File dir) {
		try {
			return new StatFs(dir.getPath()).getAvailableBytes() / 1024L / 1024L;
		} catch (Exception e) {
			return 0;
		}
	}

	public static long getInternalAvailableMb() {
		return getAvailableMb(Environment.getDataDirectory());
	}

	public static long getExternalAvailableMb() {
		return getAvailableMb(Environment.getExternalStorageDirectory());
	}

	// deletes what the folder holds
	public static void clearDir(String dir) {
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
	}

	public static long getDirSize(File f) {
		File[] files = f.listFiles();
		if (files == null) {
			return f.length();
		}
		long size = 0;
		for (File child : files) {
			size += getDirSize(child);
		}
		return size;
	}

	// deletes the file or the folder with all it holds
	public static void deleteFile(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteFile(child);
			}
		}
		f.delete();
	}

	// fetches url to the file fileName in the folder dirName of the device's (external) storage
	public static void download(boolean external, Context c, URL url, String fileName, String dirName) throws IOException {
		File file = new File(getPath(external, c, dirName, fileName));
		file.getParentFile().mkdirs();
		try (InputStream in = url.openStream(); OutputStream out = new FileOutputStream(file)) {
			copy(in, out);
		}
	}

	// unpacks the zip into destDir (ending in '/')
	public static void unzip(String zip, String destDir) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				File f = new File(destDir + e.getName());
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(f)) {
					copy(in, out);
				}
			}
		}
	}
}
