/*
 * Runnable that fetches a rich-media zip package for a resource id and unpacks it into internal
 * storage, or into external storage when internal space is short. It returns early when a valid
 * package.json already exists in either place. Otherwise it lists the id in
 * JsInterface.pendingResources during the attempt and downloads only on Wi-Fi. Where the package
 * went is recorded in RichMediaConfig.storageType: 1 for internal, 2 for external, 0 when neither
 * is usable. Shared directories are cleared when free space or directory size crosses fixed
 * limits.
 */
package com.baidu.mobads.remote;

import android.os.Environment;

import com.baidu.mobads.remote.util.RemoteUtils;
import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.RichMediaConfig;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

class RichMediaTask implements  Runnable {
	final JsInterface jsInterface;
	final String resourceId;

	RichMediaTask(JsInterface jsInterface,String resourceId) {
		this.jsInterface = jsInterface;
		this.resourceId=resourceId;
	}

	private int getResourceState(String resourcePathInternal,
			String resourcePathExternal) {
		// Returns 1 when package.json exists under the internal path, 2 when it exists only under
		// the external path (which may be null), and 0 otherwise.
		if (new File(resourcePathInternal + "/package.json").exists()) {
			return 1;
		} else if (resourcePathExternal != null
				&& new File(resourcePathExternal + "/package.json").exists()) {
			return 2;
		}
		return 0;
	}

	private void downloadAndUnzip(String publicPathExternal,
			File downloadDirExternal, String url, String dirName,
			String packageName, String resourcePathExternal) {
		if (!downloadDirExternal.exists())
			downloadDirExternal.mkdirs();
		// Clears the whole external public directory when under 50 MB are free, and again when it
		// holds over 50 MB. For example, 60 MB gives 60 > 50 after integer division, so it is
		// cleared.
		if (RemoteUtils.getExternalAvailableMb() < 50) {
			RemoteUtils.clearDir(publicPathExternal);
		}
		if ((int) ((RemoteUtils.getDirSize(new File(publicPathExternal)) / 1024) / 1024) > 50) {
			RemoteUtils.clearDir(publicPathExternal);
		}
		try {
			// The zip is saved as dirName.zip, unzipped into the packageName directory and then
			// deleted. storageType is set right after the download returns, and any exception ends
			// the step silently.
			RemoteUtils.download(true,
					this.jsInterface.host.getContext(),
					new URL(url), dirName + ".zip", "RichMedia");
			RichMediaConfig.storageType = 2;
			String srcDir = RemoteUtils.getExternalPath(dirName + ".zip");
			String toDesDir = RemoteUtils.getExternalPath(packageName) + "/";
			RemoteUtils.unzip(srcDir, toDesDir);
			File file = new File(srcDir);
			RemoteUtils.deleteFile(file);
		} catch (MalformedURLException e) {
		} catch (Exception e) {
		}
	}

	// 判断外存是否可用
	private boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Clears the internal public directory when under 50 MB are free, then needs more than 50 MB.
	 * Exactly 50 MB returns false, which sends run to external storage.
	 */
	private boolean hasInternalSpace(String publicPathInternal) {
		Logger.debug("private:before setResource,available inner mem "
				+ RemoteUtils.getInternalAvailableMb() + " M");
		if (RemoteUtils.getInternalAvailableMb() < 50) {
			RemoteUtils.clearDir(publicPathInternal);
		}
		return RemoteUtils.getInternalAvailableMb() > 50;
	}

	private void downloadToInternal(String publicPathInternal,
			File downloadDirInternal, String url, String dirName,
			String packageName, String resourcePathInternal) {
		// Internal storage has a lower cap: a public directory over 10 MB, after integer division,
		// is cleared before downloading.
		if ((int) ((RemoteUtils.getDirSize(new File(publicPathInternal)) / 1024) / 1024) > 10) {
			RemoteUtils.clearDir(publicPathInternal);
		}
		if (!downloadDirInternal.exists())
			downloadDirInternal.mkdirs();
		try {
			RemoteUtils.download(false,
					this.jsInterface.host.getContext(),
					new URL(url), dirName + ".zip", "RichMedia");
			RichMediaConfig.storageType = 1;
			String srcDir = RemoteUtils.getInternalPath(
					this.jsInterface.host.getContext(), dirName + ".zip");
			String toDesDir = RemoteUtils.getInternalPath(
					this.jsInterface.host.getContext(), packageName) + "/";
			RemoteUtils.unzip(srcDir, toDesDir);
			File file = new File(srcDir);
			RemoteUtils.deleteFile(file);
		} catch (Exception e) {

		}
	}

	@Override
	public void run() {
		String url = RemoteUtils.resolveUrl(resourceId);
		String dirName = RemoteUtils.getFileKey(url);
		String packageName = RemoteUtils.getDirName(url);
		String publicPathInternal = RemoteUtils.getInternalPath(
				this.jsInterface.host.getContext(), "");
		String publicPathExternal = RemoteUtils.getExternalPath("");
		String resourcePathInternal = RemoteUtils.getInternalPath(
				this.jsInterface.host.getContext(), packageName);
		String resourcePathExternal = RemoteUtils.getExternalPath(packageName);
		File downloadDirInternal = null;
		File downloadDirExternal = null;
		try {
			downloadDirInternal = new File(resourcePathInternal);
			downloadDirExternal = new File(resourcePathExternal);

			String json1 = RemoteUtils.readText(RemoteUtils.getExternalPath(packageName) + "/package.json");
			String json2 = RemoteUtils.readText(RemoteUtils.getInternalPath(
					this.jsInterface.host.getContext(), packageName)
					+ "/package.json");
			// A valid package in either place ends the task without marking anything pending, and
			// read or parse errors fall through to the download path.
			if (jsInterface.isValidJson(json1)) {
				return;
			}
			if (jsInterface.isValidJson(json2)) {
				return;
			}
		} catch (Exception e) {
		}
		this.jsInterface.pendingResources.add(resourceId);
		// This second check tests only whether the file exists, so a present but invalid
		// package.json stops a new download.
		if (getResourceState(resourcePathInternal, resourcePathExternal) == 0) {
			if (RemoteUtils.isWifiEnabled(this.jsInterface.host
					.getContext())) {
				if (hasInternalSpace(publicPathInternal)) {
					downloadToInternal(publicPathInternal, downloadDirInternal,
							url, dirName, packageName, resourcePathInternal);
				} else if (isExternalStorageMounted()) {
					downloadAndUnzip(publicPathExternal, downloadDirExternal,
							url, dirName, packageName, resourcePathExternal);
				} else {
					// 提示无存储
					Logger.error("Rich Media cannot be stored");
					RichMediaConfig.storageType = 0;
				}
			} else {
				// Without Wi-Fi nothing is downloaded and storageType is left unchanged.
				Logger.error("wifi is not open,RichMedia cannot be downloaded");
			}
		}
		this.jsInterface.pendingResources.remove(resourceId);
	}
}
