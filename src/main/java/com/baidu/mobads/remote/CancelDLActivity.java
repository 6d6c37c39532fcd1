/*
 * Runs a download-manager page inside a host Activity. onCreate reads intent extras and the ad
 * list, then either closes at once (on Wi-Fi when opened from a notification) or calls initView to
 * build an expandable list with three groups: running downloads (0), finished ones (1) and
 * recommendations (2). initView puts each live item in taskList and a copy in taskMap, so that
 * DownloadReporter can compare current and initial state after back is pressed. Child clicks
 * cancel or resume, open, or start downloads, and long clicks offer deletion. The static active
 * flag keeps a second page from opening, and reportEvent sends analytics on background threads.
 */
package com.baidu.mobads.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.baidu.mobads.remote.download.AppItem;
import com.baidu.mobads.remote.download.DownloadHelper;
import com.baidu.mobads.remote.download.DownloadListAdapter;
import com.baidu.mobads.remote.download.DownloadStore;
import com.baidu.mobads.remote.util.RemoteUtils;
import com.baidu.mobads.remote.util.SdkInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Not an Activity itself: the host forwards onCreate, onKeyDown and onDestroy, and every UI call
 * goes through the held activity.
 */
public class CancelDLActivity {
	Activity activity;
	private RelativeLayout rootLayout;
	ExpandableListView listView;
	DownloadListAdapter adapter;

	/**
	 * Replaced by the "from" extra in onCreate, where the value "notif" on Wi-Fi makes the page
	 * close without showing.
	 */
	private String fromSource = "notif";
	/**
	 * Read from the "canDelete" extra and sent in queryParams and, offset by one, in the
	 * activation payload.
	 */
	private int canDelete = 0;

	private String appSid = "naked";
	private String appSec = "naked";

	String dlPkg = "unknown";

	/**
	 * Array index equals the group number that AppItem.getGroup returns and that both click
	 * listeners switch on.
	 */
	public static final String[] groups = { "   正在下载", "   下载完成", "   精品推荐" };
	/**
	 * Static, set in onCreate and used by onKeyDown to report how many seconds the page stayed
	 * open.
	 */
	static long startTime;
	boolean hasDownloading = false;
	String queryParams;
	int recommendCount = 0;
	/**
	 * Index of the one open group, or -1 when all are collapsed; it starts at 2, so initView opens
	 * the recommendations.
	 */
	int expandedGroup = 2;
	/**
	 * Static so that a second instance sees the open one and finishes at once in onCreate.
	 */
	static boolean active = false;

	Handler handler = new CancelDLHandler(this);

	/**
	 * taskMap holds per-package copies of each item's initial state, while taskList holds the
	 * items themselves, whose state the click handlers change.
	 */
	HashMap<String, AppItem> taskMap = new HashMap<String, AppItem>();
	JSONArray taskList = new JSONArray();

	public CancelDLActivity(Activity activity) {
		this.activity = activity;
	}

	class ChildClickListener implements ExpandableListView.OnChildClickListener {
		final CancelDLActivity outer = CancelDLActivity.this;

		/**
		 * A DOWNLOADED item opens the system installer on its saved APK; an INSTALLED or DONE item
		 * launches the app. Every click, whatever the state, also reports an activation.
		 */
		private void openTask(Context context, AppItem item) {
			if (item.getState().equals("DOWNLOADED")) {
				File file = new File(DownloadHelper.getDownloadDir(context)
						+ item.getFileName());
				Uri uri = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				activity.startActivity(intent);
			} else if ((item.getState().equals("INSTALLED"))
					|| (item.getState().equals("DONE"))) {
				AdSettings.openApp(activity, item.getPackageName());
			}
			reportActivation(item);
		}

		/**
		 * Builds the activation JSON and hands it to RemoteUtils.invokeRemote, which names the
		 * target class and method, with the payload prefixed by "{activity}|||". Any exception is
		 * swallowed, so a failed report never breaks the click that triggered it.
		 */
		private void reportActivation(AppItem item) {
			try {
				JSONObject json = new JSONObject();
				json.put("appsec", appSec);
				json.put("appsid", appSid);
				json.put("pack", AdSettings.getPackName(activity));
				json.put("adid", item.getAdId());
				json.put("pkg", item.getPackageName());
				json.put("pk", item.getPackageName());
				json.put("qk", item.getQk());
				json.put("autoOpen", false);
				json.put("url2", "");
				json.put("exp_id", "");
				json.put("exp2", "");
				json.put("v", SdkInfo.platform + "_"
						+ SdkInfo.version);
				json.put("sn",
						((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
								.getDeviceId());
				json.put("iconfrom", "mgrPage");
				json.put("canCancel", true);
				// Offset by one, so a page opened with canDelete 0 sends 1 and one with 3 sends 4.
				json.put("canDelete", 1 + canDelete);
				json.put("dlTunnel", 3);
				json.put("popNotif", true);
				RemoteUtils.invokeRemote(
						activity,
						"com.baidu.mobads.patch.ExtraQuery",
						"sendActivation",
						"{activity}|||" + json.toString());
			} catch (Exception e) {
			}
		}

		/**
		 * Starts the download and moves the item from recommendations to running downloads. The
		 * file name is the URL hash plus ".apk", so openTask can find the file later. For adid 42
		 * the options string ends in "\"adid\":42}".
		 */
		private void startDownload(AppItem item) {
			String json = "{\"canCancel\":true,\"originUrl\":\"\",\"dlTunnel\":3,\"popNotif\":true,\"adid\":"
					+ item.getAdId() + "}";
			new ApkDownloader(activity, item.getUrl(),
					item.getTitle(), item.getPackageName(), json);
			item.setGroup(0);
			item.setState("DOWNLOADING");
			item.setFileName(RemoteUtils.hashName(item.getUrl()) + ".apk");
			adapter.moveItem(item, 2, 0);
			reportActivation(item);
		}

		/**
		 * A running item gets a three-button dialog (cancel, continue, Wi-Fi only). A canceled
		 * item is resumed instead: the store gets dl=1, cancelState=1 and dlCnt plus one (a count
		 * of 2 is stored as "3"), and then downloads are resumed.
		 */
		private void toggleCancel(AppItem item) {
			if (!item.getState().equals("CANCELED")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						activity)
						.setTitle("取消")
						.setMessage(
								item.getTitle() + " 正在下载, 是否取消?")
						.setNegativeButton("取消下载",
								new CancelDownloadListener(this, item))
						.setPositiveButton("继续下载",
								new ContinueDownloadListener(this, item));
				builder.setNeutralButton("仅WIFI下载",
						new WifiOnlyClickListener(this, item));
				// Not cancelable, so only a button or the key listener can close the dialog.
				builder.setCancelable(false);
				Dialog dialog = builder.show();
				dialog.setOnKeyListener(new ActivityDialogKeyListener(this,
						dialog));
				return;
			}
			HashMap<String, String> values = new HashMap<>();
			values.put("dl", "1");
			values.put("cancelState", "1");
			values.put("dlCnt", "" + (1 + item.getDlCnt()));
			item.setState("DOWNLOADING");
			DownloadStore.update(activity, item.getPackageName(), values);
			DownloadHelper.resumeDownloads(activity);
		}

		/**
		 * Returns true for every click so the list does no default handling; a failed lookup or
		 * action is ignored.
		 */
		@Override
		public boolean onChildClick(ExpandableListView parent,
				View view, int groupPosition, int childPosition, long id) {
			AppItem item;
			try {
				item = (AppItem) adapter.getChild(groupPosition,
						childPosition);
				if (groupPosition == 0) {
					toggleCancel(item);
				} else if (groupPosition == 1) {
					openTask(activity, item);
				} else if (groupPosition == 2) {
					startDownload(item);
				}
			} catch (Exception e) {
			}
			return true;
		}
	}

	class CollapseListener implements ExpandableListView.OnGroupCollapseListener {
		@Override
		public void onGroupCollapse(int groupPosition) {
		}
	}

	class ExpandListener implements ExpandableListView.OnGroupExpandListener {
		@Override
		public void onGroupExpand(int groupPosition) {
		}
	}

	/**
	 * Keeps at most one group open. For example, with group 2 open, a tap on 0 collapses 2,
	 * expands 0 and sets expandedGroup to 0; a second tap on 0 collapses it and sets -1. Returning
	 * true stops the list's own toggle from running on top.
	 */
	class GroupClickListener implements ExpandableListView.OnGroupClickListener {
		@Override
		public boolean onGroupClick(ExpandableListView parent,
				View view, int groupPosition, long id) {

			if (expandedGroup == -1) {
				parent.expandGroup(groupPosition);
				parent.setSelectedGroup(groupPosition);
				expandedGroup = groupPosition;
			} else if (expandedGroup == groupPosition) {
				parent.collapseGroup(expandedGroup);
				expandedGroup = -1;
			} else {
				parent.collapseGroup(expandedGroup);
				parent.expandGroup(groupPosition);
				parent.setSelectedGroup(groupPosition);
				expandedGroup = groupPosition;
			}

			return true;
		}
	}

	/**
	 * Must run after onCreate has created rootLayout. Each stored record's state comes from
	 * RemoteUtils.getDownloadState. Finished states go to group 1 at 100 percent, DOWNLOADING or
	 * CANCELED go to group 0 with computed progress, and any other state is skipped. Then it wires
	 * the adapter and listeners, shows the page, adds recommendations, starts PostInitRunnable and
	 * reports the page-open event.
	 */
	private void initView() {
		this.listView = new ExpandableListView(this.activity);
		this.listView.setCacheColorHint(Color.BLACK);
		try {
			JSONObject records = DownloadStore.loadAll(this.activity);
			Iterator<String> keys = records.keys();
			while (keys.hasNext()) {
				// A bad record only skips itself, not the rest of the loop.
				try {
					String pkg = keys.next();
					JSONObject record = (JSONObject) records.get(pkg);
					String state = RemoteUtils.getDownloadState(this.activity, pkg,
							"for_old_downloader");
					AppItem item = new AppItem();
					item.setPackageName(pkg);
					item.setIconName(RemoteUtils.hashName(pkg) + ".png");
					item.setUrl(record.optString("url", ""));
					item.setTitle(record.optString("title"));
					item.setAdId(record.optInt("adid"));
					// A record counts as canceled only when dl is 2 and cancelState is "3"; a
					// missing cancelState defaults to "1", so it is not canceled.
					if ((record.optInt("dl", 0) == 2)
							&& (record.optString("cancelState", "1").equals("3"))) {
						state = "CANCELED";
					}
					item.setState(state);
					item.setContentLength(record.optLong("contentLength"));
					item.setDlCnt(record.optInt("dlCnt"));
					item.setDlWay(record.optInt("dlWay"));
					item.setFileName(record.optString("name"));
					if ((state.equals("DOWNLOADED"))
							|| (state.equals("INSTALLED"))
							|| (state.equals("DONE"))) {
						item.setGroup(1);
						item.setProgress(100);
						// A copy is stored so that later changes to the listed item do not alter
						// the snapshot DownloadReporter compares against.
						this.taskMap.put(pkg, new AppItem(item));
						this.taskList.put(item);
					} else if ((state.equals("DOWNLOADING"))
							|| (state.equals("CANCELED"))) {
						item.setGroup(0);
						item.setProgress(DownloadHelper.getProgress(this.activity,
								item));
						this.taskMap.put(pkg, new AppItem(item));
						this.taskList.put(item);
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		this.adapter = new DownloadListAdapter(this.activity,
				this.handler,
				CancelDLActivity.groups,
				this.taskList);
		this.listView.setGroupIndicator(null);
		this.listView.setAdapter(this.adapter);
		this.listView
				.setOnChildClickListener(new ChildClickListener());
		this.listView.setOnGroupClickListener(new GroupClickListener());
		this.listView
				.setOnGroupCollapseListener(new CollapseListener());
		this.listView.setOnGroupExpandListener(new ExpandListener());
		this.listView
				.setOnItemLongClickListener(new LongClickListener());
		this.rootLayout.addView(this.listView);
		this.rootLayout.setBackgroundColor(Color.rgb(235, 235, 235));
		this.activity.setContentView(this.rootLayout);
		this.listView.expandGroup(this.expandedGroup);
		// Runs after the adapter exists, because it calls adapter.addItem.
		loadRecommendations(this.activity);
		new Thread(new PostInitRunnable(this)).start();
		reportEvent(this.queryParams + "&from="
				+ this.fromSource + "&rcmdCnt="
				+ this.recommendCount + "&adListState="
				+ RemoteUtils.adListState + "&pkg=" + this.dlPkg
				+ "&isDownloading=" + this.hasDownloading);
	}

	/**
	 * Turns each cached recommendation whose package is not already in taskMap into a group-2 item
	 * in state NONE. A package that is already downloading or downloaded is not listed twice. Each
	 * icon loads on its own thread. The shared recommendLoading flag is cleared once the loop
	 * ends.
	 */
	void loadRecommendations(Context context) {
		for (String key : RemoteUtils.recommendAds.keySet()) {
			if (taskMap.containsKey(key))
				continue;
			try {
				String icon = RemoteUtils.hashName(key) + ".png";
				JSONObject obj = RemoteUtils.recommendAds.get(key);
				AppItem item = new AppItem();

				item.setGroup(2);
				item.setPackageName(key);
				item.setIconName(icon);
				item.setUrl(obj.optString("url", ""));
				item.setTitle(obj.optString("tit"));
				item.setDesc(obj.optString("desc"));
				item.setState("NONE");
				item.setContentLength(obj.optLong("sz"));
				item.setAdId(obj.optInt("id"));
				// Example: isTooLarge true gives dlWay 1, and absent or false gives 0.
				item.setDlWay(obj.optBoolean("isTooLarge") ? 1 : 0);
				item.setQk(obj.optString("qk"));

				taskMap.put(key, new AppItem(item));
				// Counts only items actually added, and is reported as rcmdCnt.
				recommendCount++;
				taskList.put(item);

				adapter.addItem(item);
				new Thread(new IconLoadRunnable(this,
						context, icon, obj, item)).start();
			} catch (Exception e) {
			}
		}

		RemoteUtils.recommendLoading.set(false);
	}

	class LongClickListener implements AdapterView.OnItemLongClickListener {
		final CancelDLActivity outer = CancelDLActivity.this;

		@Override
		public boolean onItemLongClick(AdapterView<?> parent,
				View view, final int position, long id) {
			try {
				final AppItem item = (AppItem) parent
						.getItemAtPosition(position);
				// Recommendations return false, leaving the long click unconsumed.
				if (item.getGroup() == 2)
					return false;

				// bit 0 of canDelete allows deleting running downloads, bit 1 finished ones
				if (item.getGroup() == 0) {
					// With canDelete 2, a running item returns true with no dialog, while a
					// finished item passes, since (2 >> 1) % 2 is 1.
					if (canDelete % 2 != 1)
						return true;
				} else if (item.getGroup() == 1) {
					if ((canDelete >> 1) % 2 != 1)
						return false;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						activity)
						.setTitle("删除")
						.setMessage("确认删除  " + item.getTitle())
						.setNegativeButton("取消", new NoOpDialogClickListener(this))
						.setPositiveButton("删除", new DeleteConfirmListener(this, item));
				builder.setCancelable(false);
				Dialog dialog = builder.show();
				dialog.setOnKeyListener(new ExitDialogKeyListener(this, dialog));
			} catch (Exception e) {
			}
			return true;
		}
	}

	/**
	 * Finishes at once if another page is active. Otherwise the ad list comes from the "adList"
	 * extra, falling back to the cached list when the extra's "ad" array is missing or empty, and
	 * an empty cache becomes {"ad":[]}. Whichever string was used is stored in
	 * RemoteUtils.adListJson before parsing.
	 */
	public void onCreate(Bundle savedInstanceState) {
		if (active) {
			activity.finish();
		} else {
			startTime = System.currentTimeMillis();

			try {
				this.fromSource = this.activity.getIntent()
						.getStringExtra("from");
				this.canDelete = this.activity.getIntent().getIntExtra(
						"canDelete", 0);
				this.appSid = this.activity.getIntent().getStringExtra("appsid");
				this.appSec = this.activity.getIntent().getStringExtra("appsec");
				this.dlPkg = this.activity.getIntent().getStringExtra("dlPkg");
				String adListStr = this.activity.getIntent()
						.getStringExtra("adList");
				// A missing extra parses as "{}", whose absent "ad" array leads to the cache
				// fallback.
				JSONObject adListJson = new JSONObject(adListStr == null ? "{}" : adListStr);
				JSONArray adList = adListJson.optJSONArray("ad");
				if (adList == null || adList.length() == 0) {
					try {
						adListStr = RemoteUtils.readCache(this.activity,
								RemoteUtils.adListCacheKey);
						if (adListStr == null || adListStr.equals(""))
							adListJson = new JSONObject(
									"{\"ad\":[]}");
						else
							adListJson = new JSONObject(adListStr);
						adList = adListJson.optJSONArray("ad");
						RemoteUtils.adListJson = adListStr;
					} catch (Exception e) {
					}
				} else {
					RemoteUtils.adListJson = adListStr;
				}
				RemoteUtils.parseAdList(adList);
			} catch (Exception e) {
			}

			boolean isWifi = "wifi".equals(AdSettings.getNetworkType(this.activity));
			// Begins with "&" so event parameters can be appended directly; the device ID is sent
			// only as a hash.
			this.queryParams = ("&sn=" + RemoteUtils.hashName(AdSettings.getDeviceId(this.activity))
					+ "&pack=" + AdSettings.getPackName(this.activity) + "&v=android_" + SdkInfo.version
					+ "&swi=" + isWifi + "&appsid=" + this.appSid + "&brand="
					+ AdSettings.getBrand() + "&canDelete=" + this.canDelete);
			this.rootLayout = new RelativeLayout(this.activity);
			// Set before the Wi-Fi branch, which resets it after finishing the page.
			active = true;
			if (DownloadHelper.isDownloading(this.dlPkg)) {
				this.hasDownloading = true;
			}
			if (isWifi && this.fromSource.equals("notif")) {
				this.activity.finish();
				active = false;
				new Thread(new WifiNotifRunnable(this)).start();
			} else {
				// The theme is set before initView calls setContentView.
				this.activity.setTheme(android.R.style.Theme_Light);
				initView();
			}
		}
	}

	/**
	 * Back finishes the page, reports its duration in whole seconds (95,400 ms gives period=95)
	 * and starts DownloadReporter. Returns true for every key, so other keys are consumed as well.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				this.activity.finish();
				String params = "&from=endMgrPage&rcmdCnt="
						+ this.recommendCount + "&adListState=" + RemoteUtils.adListState
						+ "&period="
						+ (System.currentTimeMillis() - startTime) / 1000L
						+ "&pkg=" + this.dlPkg + "&isDownloading="
						+ this.hasDownloading;
				reportEvent(this.queryParams + params);
				active = false;
				new Thread(new DownloadReporter(this)).start();
			} catch (Exception e) {
			}
		}
		return true;
	}

	// However the page closes, it is no longer active. One that finished at once because another
	// was open (rootLayout unset) leaves the flag to that one.
	public void onDestroy() {
		if (this.rootLayout != null) {
			active = false;
		}
	}

	/**
	 * Each event gets its own thread, so callers on the UI thread do not wait on the report.
	 */
	void reportEvent(final String params) {
		new Thread(new EventReportRunnable(this, params)).start();
	}
}
