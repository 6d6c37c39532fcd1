package com.baidu.mobads.remote.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobads.remote.AdSettings;
import com.baidu.mobads.remote.util.RemoteUtils;
import com.baidu.mobads.remote.util.SdkInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The floating icon: an icon on the edge of the host's activity that opens a dialog of apps and links.
 */
public class FloatingController {

	private static FloatingController instance;

	final Context context;
	final String version;
	final String serialNumber;
	// the statistics URL, on RemoteUtils.serverUrl; {type} is the event's type
	final String baseUrl;
	// the icon moves within these (the window's visible frame)
	int maxX;
	int maxY;
	int minY;
	volatile boolean launching = false;
	volatile List<FloatingItem> items = new ArrayList<FloatingItem>();
	// the icon type, sent as "from"/"iconfrom"; the host's extra JSON, sent as "tag"
	String source = "";
	String extra = "";
	public FloatingHolder holder;

	static class FloatingItem {
		int type;
		String json;
		String pkg;
		// a download item's state: 0 to download, 1 downloaded, 2 installed
		int action;
		int adId;
		int typeSrc;
		String title;
		String icon;
		ImageView iconView;
	}

	public static class FloatingHolder {
		public View view;
		// 0: the SDK's icon (floating_add_png); else the host's drawable resource
		int iconType;
		boolean onLeft = true;
	}

	private FloatingController(Context c) {
		context = c;
		version = SdkInfo.platform + "_" + SdkInfo.version;
		serialNumber = AdSettings.getDeviceId(c);
		baseUrl = "/stat?type={type}&appsid=" + AdSettings.getAppId(c) + "&pack=" + AdSettings.getPackName(c)
				+ "&v=" + version + "&sn=" + serialNumber;
	}

	public static synchronized FloatingController getInstance(Context c) {
		if (instance == null) {
			instance = new FloatingController(c.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Shows the floating icon on activity with the items of array (ad JSON objects); iconType
	 * "icon_duli" is the icon the SDK shows. extra: "icon" (the host's drawable for the icon, which
	 * then only slides along the edge), "closeOnUp" (that icon goes once tapped).
	 */
	public static void start(Activity activity, JSONArray array, String iconType, JSONObject extra) {
		FloatingController fc = getInstance(activity);
		if (fc.launching) {
			return;
		}
		fc.launching = true;
		fc.source = iconType;
		fc.extra = RemoteUtils.encode(extra.toString());
		new LaunchThread(fc, array, iconType, activity, extra).start();
	}

	// the items of array; with checkState, a download item's action is its download's state
	void launch(JSONArray array, boolean checkState) {
		List<FloatingItem> list = new ArrayList<FloatingItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject js = array.optJSONObject(i);
			if (js == null) {
				continue;
			}
			FloatingItem fi = new FloatingItem();
			fi.json = js.toString();
			fi.type = js.optInt("act");
			fi.pkg = js.optString("pk", "");
			fi.adId = js.optInt("adid", -1);
			fi.typeSrc = js.optInt("typesrc");
			fi.title = js.optString("tit", "");
			fi.icon = js.optString("icon", "");
			if (checkState && fi.type == 2) {
				String state = RemoteUtils.getDownloadState(context, fi.pkg, source);
				fi.action = state.equals("DOWNLOADED") ? 1 : state.equals("INSTALLED") || state.equals("DONE") ? 2 : 0;
			}
			list.add(fi);
		}
		items = list;
	}

	// the art: class-path resources under /res/, as VideoContainer.getResourceUrl finds them
	Bitmap loadImage(String name) {
		return RemoteUtils.loadBitmap(FloatingController.class.getResource("/res/" + name), false);
	}

	// the dialog of the items, on the icon's side, its close button where the icon is
	public void open(Activity activity, FloatingHolder holder) {
		View v = holder.view;
		new FloatingDialog(activity, items, v.getTop() + v.getHeight() / 2, source, extra, holder.onLeft, holder.iconType).show();
	}

	void sendStatistics(int type, int adId, int typeSrc, int state, String from, String tag) {
		new StatisticsSender(this, type, from, tag, adId, typeSrc, state).start();
	}
}
