/*
 * Holds one download row as plain private fields behind getters and setters, with no checks on any
 * value. The copy constructor copies every field, and the list adapter and DownloadHelper read
 * these values to place and draw the row.
 */
package com.baidu.mobads.remote.download;

/**
 * 下载管理页中一行的状态
 */
public class AppItem {
	private String packageName;
	/**
	 * The file name of the icon, which the list adapter decodes from
	 * DownloadHelper.getDownloadDir.
	 */
	private String iconName;
	private String url;
	private String title;
	private String desc;
	/**
	 * When the row is drawn, this is compared with "CANCELED" and "DOWNLOADED".
	 */
	private String state;
	/**
	 * The downloaded file's name in that same directory; DownloadHelper.getProgress reads its
	 * length on disk.
	 */
	private String fileName;
	private String qk;
	/**
	 * The expected total in bytes; zero or less makes getProgress return 0 without dividing.
	 */
	private long contentLength;
	private int adId;
	private int dlCnt;
	/**
	 * A value of 1 adds the Wi-Fi-only label to a row in the downloading group.
	 */
	private int dlWay;
	/**
	 * An index into DownloadListAdapter's groups; it must be within the groups array, or adding
	 * the item throws.
	 */
	private int group;
	/**
	 * A percentage shown as text and as a bar in group 0; getProgress never returns more than 100.
	 */
	private int progress;

	public AppItem() {
	}

	/**
	 * The strings are shared references, and since strings are immutable, later setters on either
	 * copy don't affect the other.
	 */
	public AppItem(AppItem other) {
		packageName = other.packageName;
		iconName = other.iconName;
		url = other.url;
		title = other.title;
		desc = other.desc;
		state = other.state;
		fileName = other.fileName;
		qk = other.qk;
		contentLength = other.contentLength;
		adId = other.adId;
		dlCnt = other.dlCnt;
		dlWay = other.dlWay;
		group = other.group;
		progress = other.progress;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getQk() {
		return qk;
	}

	public void setQk(String qk) {
		this.qk = qk;
	}

	public long getContentLength() {
		return contentLength;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public int getDlCnt() {
		return dlCnt;
	}

	public void setDlCnt(int dlCnt) {
		this.dlCnt = dlCnt;
	}

	public int getDlWay() {
		return dlWay;
	}

	public void setDlWay(int dlWay) {
		this.dlWay = dlWay;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
