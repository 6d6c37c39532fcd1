/*
 * Keeps one list of AppItem per group title, filled at construction by each item's group index.
 * addItem, moveItem and removeItem edit those lists and call notifyDataSetChanged so the
 * expandable list redraws. Every row is built new on each call, ignoring convertView. Group 0
 * shows progress, group 1 an install or open prompt, and any other group the item's description.
 */
package com.baidu.mobads.remote.download;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 下载管理页的分组列表：每组（正在下载、下载完成、精品推荐）一列 AppItem
 */
public class DownloadListAdapter extends BaseExpandableListAdapter {
	private final Activity activity;
	private final String[] groups;
	/**
	 * Parallel to groups: children.get(i) holds the items listed under groups[i].
	 */
	private final List<List<AppItem>> children = new ArrayList<List<AppItem>>();

	// handler: 页面的 CancelDLHandler，其刷新在主线程调用本适配器
	public DownloadListAdapter(Activity activity, Handler handler, String[] groups, JSONArray items) {
		this.activity = activity;
		this.groups = groups;
		for (int i = 0; i < groups.length; i++) {
			children.add(new ArrayList<AppItem>());
		}
		for (int i = 0; i < items.length(); i++) {
			// Each element must be an AppItem object, or the cast throws; its group must also be a
			// valid index.
			AppItem item = (AppItem) items.opt(i);
			children.get(item.getGroup()).add(item);
		}
	}

	public void addItem(AppItem item) {
		children.get(item.getGroup()).add(item);
		notifyDataSetChanged();
	}

	public void moveItem(AppItem item, int fromGroup, int toGroup) {
		// remove relies on equals, which AppItem doesn't override, so the exact object held in the
		// list must be passed.
		children.get(fromGroup).remove(item);
		// Setting the group before adding the item keeps a later removeItem looking in the right
		// list.
		item.setGroup(toGroup);
		children.get(toGroup).add(item);
		notifyDataSetChanged();
	}

	public void removeItem(AppItem item) {
		// This looks only in the list of the item's current group, so change the group only
		// through moveItem.
		children.get(item.getGroup()).remove(item);
		notifyDataSetChanged();
	}

	public int getGroupCount() {
		return groups.length;
	}

	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are positions rather than tied to items, so they aren't stable.
	 */
	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView text = new TextView(activity);
		// A group titled X with 3 items shows "X (3)".
		text.setText(groups[groupPosition] + " (" + getChildrenCount(groupPosition) + ")");
		text.setTextSize(18);
		text.setPadding(0, 20, 0, 20);
		return text;
	}

	// 一行：图标、名称、状态（下载中的还有进度条）
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		AppItem item = (AppItem) getChild(groupPosition, childPosition);
		LinearLayout row = new LinearLayout(activity);
		row.setPadding(20, 10, 20, 10);
		ImageView icon = new ImageView(activity);
		// decodeFile returns null for a missing or unreadable icon file, which leaves the image
		// view empty.
		icon.setImageBitmap(BitmapFactory.decodeFile(DownloadHelper.getDownloadDir(activity) + item.getIconName()));
		// These sizes are raw pixels and aren't scaled for density.
		row.addView(icon, new LinearLayout.LayoutParams(96, 96));
		LinearLayout texts = new LinearLayout(activity);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(20, 0, 0, 0);
		row.addView(texts, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView title = new TextView(activity);
		title.setText(item.getTitle());
		texts.addView(title);
		TextView status = new TextView(activity);
		texts.addView(status);
		if (groupPosition == 0) {
			// A canceled row shows only the canceled label. Otherwise, progress 40 with dlWay 1
			// reads "40% 仅WIFI下载".
			status.setText(item.getState().equals("CANCELED") ? "已取消" : item.getProgress() + "%"
					+ (item.getDlWay() == 1 ? " 仅WIFI下载" : ""));
			// The horizontal style draws setProgress as a filled bar against the default maximum
			// of 100.
			ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
			bar.setProgress(item.getProgress());
			texts.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		} else if (groupPosition == 1) {
			// Any state other than DOWNLOADED gets the open prompt.
			status.setText(item.getState().equals("DOWNLOADED") ? "点击安装" : "点击打开");
		} else {
			status.setText(item.getDesc());
		}
		return row;
	}
}
