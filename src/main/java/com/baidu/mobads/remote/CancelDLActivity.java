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

public class CancelDLActivity {
	Activity activity;
	private RelativeLayout rootLayout;
	ExpandableListView listView;
	DownloadListAdapter adapter;

	private String fromSource = "notif";
	private int canDelete = 0;

	private String appSid = "naked";
	private String appSec = "naked";

	String dlPkg = "unknown";

	public static final String[] groups = { "   正在下载", "   下载完成", "   精品推荐" };
	static long startTime;
	boolean hasDownloading = false;
	String queryParams;
	int recommendCount = 0;
	int expandedGroup = 2;
	static boolean active = false;

	Handler handler = new CancelDLHandler(this);

	HashMap<String, AppItem> taskMap = new HashMap<String, AppItem>();
	JSONArray taskList = new JSONArray();

	public CancelDLActivity(Activity paramActivity) {
		this.activity = paramActivity;
	}

	class ChildClickListener implements ExpandableListView.OnChildClickListener {
		final CancelDLActivity outer = CancelDLActivity.this;

		private void openTask(Context paramContext, AppItem paramItem) {
			if (paramItem.getState().equals("DOWNLOADED")) {
				File localFile = new File(DownloadHelper.getDownloadDir(paramContext)
						+ paramItem.getFileName());
				Uri localUri = Uri.fromFile(localFile);
				Intent localIntent = new Intent(Intent.ACTION_VIEW);
				localIntent.addCategory(Intent.CATEGORY_DEFAULT);
				localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				localIntent.setDataAndType(localUri,
						"application/vnd.android.package-archive");
				activity.startActivity(localIntent);
			} else if ((paramItem.getState().equals("INSTALLED"))
					|| (paramItem.getState().equals("DONE"))) {
				AdSettings.openApp(activity, paramItem.getPackageName());
			}
			reportActivation(paramItem);
		}

		private void reportActivation(AppItem paramItem) {
			try {
				JSONObject localJSONObject = new JSONObject();
				localJSONObject.put("appsec", appSec);
				localJSONObject.put("appsid", appSid);
				localJSONObject.put("pack", AdSettings.getPackName(activity));
				localJSONObject.put("adid", paramItem.getAdId());
				localJSONObject.put("pkg", paramItem.getPackageName());
				localJSONObject.put("pk", paramItem.getPackageName());
				localJSONObject.put("qk", paramItem.getQk());
				localJSONObject.put("autoOpen", false);
				localJSONObject.put("url2", "");
				localJSONObject.put("exp_id", "");
				localJSONObject.put("exp2", "");
				localJSONObject.put("v", SdkInfo.platform + "_"
						+ SdkInfo.version);
				localJSONObject.put("sn",
						((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
								.getDeviceId());
				localJSONObject.put("iconfrom", "mgrPage");
				localJSONObject.put("canCancel", true);
				localJSONObject.put("canDelete", 1 + canDelete);
				localJSONObject.put("dlTunnel", 3);
				localJSONObject.put("popNotif", true);
				RemoteUtils.invokeRemote(
						activity,
						"com.baidu.mobads.patch.ExtraQuery",
						"sendActivation",
						"{activity}|||" + localJSONObject.toString());
			} catch (Exception localException) {
			}
		}

		private void startDownload(AppItem paramItem) {
			String str = "{\"canCancel\":true,\"originUrl\":\"\",\"dlTunnel\":3,\"popNotif\":true,\"adid\":"
					+ paramItem.getAdId() + "}";
			new ApkDownloader(activity, paramItem.getUrl(),
					paramItem.getTitle(), paramItem.getPackageName(), str);
			paramItem.setGroup(0);
			paramItem.setState("DOWNLOADING");
			paramItem.setFileName(RemoteUtils.hashName(paramItem.getUrl()) + ".apk");
			adapter.moveItem(paramItem, 2, 0);
			reportActivation(paramItem);
		}

		private void toggleCancel(AppItem paramItem) {
			if (!paramItem.getState().equals("CANCELED")) {
				AlertDialog.Builder localBuilder = new AlertDialog.Builder(
						activity)
						.setTitle("取消")
						.setMessage(
								paramItem.getTitle() + " 正在下载, 是否取消?")
						.setNegativeButton("取消下载",
								new CancelDownloadListener(this, paramItem))
						.setPositiveButton("继续下载",
								new ContinueDownloadListener(this, paramItem));
				localBuilder.setNeutralButton("仅WIFI下载",
						new WifiOnlyClickListener(this, paramItem));
				localBuilder.setCancelable(false);
				Dialog localDialog = localBuilder.show();
				localDialog.setOnKeyListener(new ActivityDialogKeyListener(this,
						localDialog));
				return;
			}
			HashMap<String, String> localHashMap = new HashMap<>();
			localHashMap.put("dl", "1");
			localHashMap.put("cancelState", "1");
			localHashMap.put("dlCnt", "" + (1 + paramItem.getDlCnt()));
			paramItem.setState("DOWNLOADING");
			DownloadStore.update(activity, paramItem.getPackageName(), localHashMap);
			DownloadHelper.resumeDownloads(activity);
		}

		@Override
		public boolean onChildClick(ExpandableListView paramExpandableListView,
				View paramView, int groupPosition, int childPosition, long paramLong) {
			AppItem localItem;
			try {
				localItem = (AppItem) adapter.getChild(groupPosition,
						childPosition);
				if (groupPosition == 0) {
					toggleCancel(localItem);
				} else if (groupPosition == 1) {
					openTask(activity, localItem);
				} else if (groupPosition == 2) {
					startDownload(localItem);
				}
			} catch (Exception localException) {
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

	class GroupClickListener implements ExpandableListView.OnGroupClickListener {
		@Override
		public boolean onGroupClick(ExpandableListView paramExpandableListView,
				View paramView, int groupPosition, long paramLong) {

			if (expandedGroup == -1) {
				paramExpandableListView.expandGroup(groupPosition);
				paramExpandableListView.setSelectedGroup(groupPosition);
				expandedGroup = groupPosition;
			} else if (expandedGroup == groupPosition) {
				paramExpandableListView.collapseGroup(expandedGroup);
				expandedGroup = -1;
			} else {
				paramExpandableListView.collapseGroup(expandedGroup);
				paramExpandableListView.expandGroup(groupPosition);
				paramExpandableListView.setSelectedGroup(groupPosition);
				expandedGroup = groupPosition;
			}

			return true;
		}
	}

	private void initView() {
		this.listView = new ExpandableListView(this.activity);
		this.listView.setCacheColorHint(Color.BLACK);
		try {
			JSONObject localJSONObject = DownloadStore.loadAll(this.activity);
			Iterator<String> localIterator = localJSONObject.keys();
			while (localIterator.hasNext()) {
				try {
					String str = localIterator.next();
					JSONObject record = (JSONObject) localJSONObject.get(str);
					String state = RemoteUtils.getDownloadState(this.activity, str,
							"for_old_downloader");
					AppItem localItem = new AppItem();
					localItem.setPackageName(str);
					localItem.setIconName(RemoteUtils.hashName(str) + ".png");
					localItem.setUrl(record.optString("url", ""));
					localItem.setTitle(record.optString("title"));
					localItem.setAdId(record.optInt("adid"));
					if ((record.optInt("dl", 0) == 2)
							&& (record.optString("cancelState", "1").equals("3"))) {
						state = "CANCELED";
					}
					localItem.setState(state);
					localItem.setContentLength(record.optLong("contentLength"));
					localItem.setDlCnt(record.optInt("dlCnt"));
					localItem.setDlWay(record.optInt("dlWay"));
					localItem.setFileName(record.optString("name"));
					if ((state.equals("DOWNLOADED"))
							|| (state.equals("INSTALLED"))
							|| (state.equals("DONE"))) {
						localItem.setGroup(1);
						localItem.setProgress(100);
						this.taskMap.put(str, new AppItem(localItem));
						this.taskList.put(localItem);
					} else if ((state.equals("DOWNLOADING"))
							|| (state.equals("CANCELED"))) {
						localItem.setGroup(0);
						localItem.setProgress(DownloadHelper.getProgress(this.activity,
								localItem));
						this.taskMap.put(str, new AppItem(localItem));
						this.taskList.put(localItem);
					}
				} catch (Exception localException1) {
				}
			}
		} catch (Exception localException2) {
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
		loadRecommendations(this.activity);
		new Thread(new PostInitRunnable(this)).start();
		reportEvent(this.queryParams + "&from="
				+ this.fromSource + "&rcmdCnt="
				+ this.recommendCount + "&adListState="
				+ RemoteUtils.adListState + "&pkg=" + this.dlPkg
				+ "&isDownloading=" + this.hasDownloading);
	}

	void loadRecommendations(Context paramContext) {
		for (String key : RemoteUtils.recommendAds.keySet()) {
			if (taskMap.containsKey(key))
				continue;
			try {
				String icon = RemoteUtils.hashName(key) + ".png";
				JSONObject obj = RemoteUtils.recommendAds.get(key);
				AppItem tmpTask = new AppItem();

				tmpTask.setGroup(2);
				tmpTask.setPackageName(key);
				tmpTask.setIconName(icon);
				String th = obj.optString("url", "");
				tmpTask.setUrl(th);
				tmpTask.setTitle(obj.optString("tit"));
				tmpTask.setDesc(obj.optString("desc"));
				tmpTask.setState("NONE");
				tmpTask.setContentLength(obj.optLong("sz"));
				tmpTask.setAdId(obj.optInt("id"));
				tmpTask.setDlWay(obj.optBoolean("isTooLarge") ? 1 : 0);
				tmpTask.setQk(obj.optString("qk"));

				taskMap.put(key, new AppItem(tmpTask));
				recommendCount++;
				taskList.put(tmpTask);

				adapter.addItem(tmpTask);
				new Thread(new IconLoadRunnable(this,
						paramContext, icon, obj, tmpTask)).start();
			} catch (Exception localException) {
			}
		}

		RemoteUtils.recommendLoading.set(false);
	}

	class LongClickListener implements AdapterView.OnItemLongClickListener {
		final CancelDLActivity outer = CancelDLActivity.this;

		@Override
		public boolean onItemLongClick(AdapterView<?> paramAdapterView,
				View paramView, final int position, long paramLong) {
			try {
				final AppItem tmpTask = (AppItem) paramAdapterView
						.getItemAtPosition(position);
				if (tmpTask.getGroup() == 2)
					return false;

				// bit 0 of canDelete allows deleting running downloads, bit 1 finished ones
				if (tmpTask.getGroup() == 0) {
					if (canDelete % 2 != 1)
						return true;
				} else if (tmpTask.getGroup() == 1) {
					if ((canDelete >> 1) % 2 != 1)
						return false;
				}

				AlertDialog.Builder localBuilder = new AlertDialog.Builder(
						activity)
						.setTitle("删除")
						.setMessage("确认删除  " + tmpTask.getTitle())
						.setNegativeButton("取消", new NoOpDialogClickListener(this))
						.setPositiveButton("删除", new DeleteConfirmListener(this, tmpTask));
				localBuilder.setCancelable(false);
				Dialog localDialog = localBuilder.show();
				localDialog.setOnKeyListener(new ExitDialogKeyListener(this, localDialog));
			} catch (Exception localException) {
			}
			return true;
		}
	}

	public void onCreate(Bundle paramBundle) {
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
			this.queryParams = ("&sn=" + RemoteUtils.hashName(AdSettings.getDeviceId(this.activity))
					+ "&pack=" + AdSettings.getPackName(this.activity) + "&v=android_" + SdkInfo.version
					+ "&swi=" + isWifi + "&appsid=" + this.appSid + "&brand="
					+ AdSettings.getBrand() + "&canDelete=" + this.canDelete);
			this.rootLayout = new RelativeLayout(this.activity);
			active = true;
			if (DownloadHelper.isDownloading(this.dlPkg)) {
				this.hasDownloading = true;
			}
			if (isWifi && this.fromSource.equals("notif")) {
				this.activity.finish();
				active = false;
				new Thread(new WifiNotifRunnable(this)).start();
			} else {
				this.activity.setTheme(android.R.style.Theme_Light);
				initView();
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent paramKeyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				this.activity.finish();
				String str2 = "&from=endMgrPage&rcmdCnt="
						+ this.recommendCount + "&adListState=" + RemoteUtils.adListState
						+ "&period="
						+ (System.currentTimeMillis() - startTime) / 1000L
						+ "&pkg=" + this.dlPkg + "&isDownloading="
						+ this.hasDownloading;
				reportEvent(this.queryParams + str2);
				active = false;
				new Thread(new DownloadReporter(this)).start();
			} catch (Exception localException) {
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

	void reportEvent(final String params) {
		new Thread(new EventReportRunnable(this, params)).start();
	}
}
