/*
 * Downloads one APK on its own thread, keeps its record in DownloadStore, shows progress in a
 * notification and opens the installer when done. The constructor reads options from the JSON
 * text, registers itself in DownloadHelper.downloads under the package name, writes the starting
 * record and starts the thread. With tunnel 3 it also loads a page in a ProgressWebView on the
 * main thread and checks it after 10 seconds. run stops copying as soon as status turns negative,
 * and fail does nothing once ended has been set.
 */
package com.baidu.mobads.remote;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.baidu.mobads.remote.download.DownloadHelper;
import com.baidu.mobads.remote.download.DownloadStore;
import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.ProgressWebView;
import com.baidu.mobads.remote.util.RemoteUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 下载 apk：记录存于 DownloadStore，通知栏显示进度，完成后安装。
 * status: 0 下载中，1 完成，-1 失败，-2 暂停，-3 网页未加载完
 */
public class ApkDownloader implements Runnable {
	public final String pkgName;
	public int tunnel;
	/**
	 * volatile because the download thread reads it before every buffer while other threads may
	 * change it.
	 */
	public volatile int status = 0;
	private final Context context;
	private final String url;
	private final String title;
	private boolean popNotif;
	private boolean canCancel;
	/**
	 * Set once the download has ended in any way; fail checks it, so a second failure, or a
	 * failure after success, writes nothing.
	 */
	private volatile boolean ended = false;
	private File file;
	private Notification.Builder notif;
	/**
	 * Toasts, the web view and its delayed check need the main thread, so they are posted through
	 * this handler.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ApkDownloader(Context context, String url, String title, String pkg, String json) {
		this.context = context;
		this.url = url;
		this.title = title;
		this.pkgName = pkg;
		JSONObject js;
		try {
			js = new JSONObject(json);
		} catch (Exception e) {
			// Null or malformed options give an empty object, so every option takes its default:
			// tunnel 0, popNotif and canCancel true.
			js = new JSONObject();
		}
		tunnel = js.optInt("dlTunnel", 0);
		popNotif = js.optBoolean("popNotif", true);
		canCancel = js.optBoolean("canCancel", true);
		// The check and the put hold one lock on the map, so two constructors for the same package
		// cannot both register.
		synchronized (DownloadHelper.downloads) {
			// 同一个包已在下载时不再启动
			if (DownloadHelper.isDownloading(pkg)) {
				// The object returned in this case has no file and starts no thread.
				return;
			}
			DownloadHelper.downloads.put(pkg, this);
		}
		// The same URL always gives the same file name, so a restarted download writes over the
		// same file.
		String name = RemoteUtils.hashName(url) + ".apk";
		file = new File(DownloadHelper.getDownloadDir(context) + name);
		// Read before the save below, because save adds pkg to the store and every package would
		// then look known.
		boolean known = DownloadStore.loadAll(context).has(pkg);
		save("url", url, "title", title, "adid", js.optString("adid", ""), "name", name, "dl", "1",
				"cancelState", "1", "status", "DOWNLOADING");
		if (!known) {
			// dlCnt is written only for a package that had no earlier record.
			save("dlCnt", "1");
		}
		if (tunnel == 3) {
			// An empty or missing originUrl falls back to the download URL.
			final String pageUrl = js.optString("originUrl", "").equals("") ? url : js.optString("originUrl");
			mainHandler.post(new Runnable() {
				public void run() {
					ProgressWebView webView = new ProgressWebView(ApkDownloader.this.context);
					webView.loadUrl(pageUrl);
					mainHandler.postDelayed(new WebLoadProgressChecker(ApkDownloader.this, webView), 10000);
				}
			});
		}
		// Started last, after the map entry and the stored record exist.
		new Thread(this).start();
	}

	private void save(String... keyValues) {
		HashMap<String, String> values = new HashMap<String, String>();
		// The arguments must come in key, value pairs, so their count must be even: save("dl",
		// "3") puts dl=3.
		for (int i = 0; i < keyValues.length; i += 2) {
			values.put(keyValues[i], keyValues[i + 1]);
		}
		DownloadStore.update(context, pkgName, values);
	}

	public void run() {
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = RemoteUtils.openConnection(context, url, 15000, 30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + conn.getResponseCode());
			}
			// -1 when the server sends no length; progress then stays 0 until the end.
			long length = conn.getContentLength();
			save("contentLength", "" + length);
			showNotification("正在下载 0%", 0);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			long done = 0;
			try {
				byte[] buf = new byte[8192];
				int n;
				int last = 0;
				// status is checked before each read, so a negative status stops the copy once the
				// current buffer has been written.
				while (status >= 0 && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// Example: 4,200,000 of 8,400,000 bytes gives 50. done is a long, so done *
					// 100 is long arithmetic and does not overflow for large files.
					int progress = length > 0 ? (int) (done * 100 / length) : 0;
					// The notification changes only when the whole percent changes, so there are
					// at most 100 updates after the first.
					if (progress != last) {
						last = progress;
						showNotification("正在下载 " + progress + "%", progress);
					}
				}
			} finally {
				// These close even when a read or write throws; the exception then reaches the
				// outer catch and fail.
				out.close();
				in.close();
				conn.disconnect();
			}
			// The partial file stays on disk and the stored record is not changed here.
			if (status < 0) { // 已暂停
				ended = true;
				cancelNotification();
				return;
			}
			status = 1;
			ended = true;
			// The stored contentLength becomes the byte count actually read, which replaces -1
			// when the server sent no length.
			save("dl", "3", "status", "DOWNLOADED", "contentLength", "" + done);
			DownloadHelper.downloads.remove(pkgName);
			// A progress of -1 removes the bar and shows the done icon.
			showNotification("下载完成", -1);
			AdSettings.installApk(context, pkgName, file, true);
		} catch (Exception e) {
			Logger.error(e);
			fail("下载失败");
		}
	}

	// 标记失败并提示
	void fail(final String message) {
		if (ended) {
			return;
		}
		ended = true;
		// A status that is already negative, such as a pause, is kept; only 0 becomes -1.
		if (status >= 0) {
			status = -1;
		}
		save("dl", "2", "status", "FAILED");
		DownloadHelper.downloads.remove(pkgName);
		cancelNotification();
		mainHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void cancelNotification() {
		if (popNotif) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(pkgName.hashCode());
		}
	}

	// progress < 0 时去掉进度条；点击打开下载管理页
	private void showNotification(String text, int progress) {
		if (!popNotif) {
			return;
		}
		try {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The builder is made once and reused, so the title and click intent are set only on
			// the first call.
			if (notif == null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// Android 8 and later need a channel before a notification can be posted on
					// it.
					nm.createNotificationChannel(new NotificationChannel("__sdk_remote_dl", "下载", NotificationManager.IMPORTANCE_LOW));
					notif = new Notification.Builder(context, "__sdk_remote_dl");
				} else {
					notif = new Notification.Builder(context);
				}
				notif.setContentTitle(title).setOnlyAlertOnce(true);
				if (canCancel) {
					Intent intent = new Intent();
					// A tap opens the host's own activity, with extras naming CancelDLActivity,
					// this package and the app's id and secret.
					intent.setClassName(context, RemoteUtils.getAppActivityName());
					intent.putExtra("remote_activity", CancelDLActivity.class.getName());
					intent.putExtra("from", "notif");
					intent.putExtra("canDelete", 0);
					intent.putExtra("appsid", AdSettings.getAppId(context));
					intent.putExtra("appsec", AdSettings.getAppSecret(context));
					intent.putExtra("dlPkg", pkgName);
					intent.putExtra("adList", RemoteUtils.adListJson == null ? "{}" : RemoteUtils.adListJson);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The package hash as request code keeps a separate PendingIntent per package,
					// and FLAG_UPDATE_CURRENT replaces its extras.
					notif.setContentIntent(PendingIntent.getActivity(context, pkgName.hashCode(), intent,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				}
			}
			notif.setSmallIcon(progress < 0 ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
					.setContentText(text).setProgress(progress < 0 ? 0 : 100, Math.max(progress, 0), false);
			nm.notify(pkgName.hashCode(), notif.build());
		} catch (Exception e) {
		}
	}
}
