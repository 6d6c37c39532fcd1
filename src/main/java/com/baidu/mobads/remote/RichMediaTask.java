package com.baidu.mobads.remote;

import android.os.Environment;

import com.baidu.mobads.remote.common.CommonUtils;
import com.baidu.mobads.remote.common.Logger;
import com.baidu.mobads.remote.common.SdkConfig;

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
		if (CommonUtils.getAvailableExternalMemory() < 50) {
			CommonUtils.clearDirectory(publicPathExternal);
		}
		if ((int) ((CommonUtils.getDirSize(new File(publicPathExternal)) / 1024) / 1024) > 50) {
			CommonUtils.clearDirectory(publicPathExternal);
		}
		try {
			CommonUtils.downloadFile(true,
					this.jsInterface.adWebView.getContext(),
					new URL(url), dirName + ".zip", "RichMedia");
			SdkConfig.richMediaStorage = 2;
			String srcDir = CommonUtils.getExternalPath(dirName + ".zip");
			String toDesDir = CommonUtils.getExternalPath(packageName) + "/";
			CommonUtils.unzip(srcDir, toDesDir);
			File file = new File(srcDir);
			CommonUtils.deleteFile(file);
		} catch (MalformedURLException e) {
		} catch (Exception e) {
		}
	}

	// 判断外存是否可用
	private boolean isExternalStorageMounted() {
		boolean externalMounted = Environment.getExternalStorageState().equals(
				"mounted");
		return externalMounted;
	}

	private boolean hasInternalSpace(String publicPathInternal) {
		Logger.debug("private:before setResource,available inner mem "
				+ CommonUtils.getAvailableInternalMemory() + " M");
		if (CommonUtils.getAvailableInternalMemory() < 50) {
			CommonUtils.clearDirectory(publicPathInternal);
		}
		return CommonUtils.getAvailableInternalMemory() > 50;
	}

	private void downloadToInternal(String publicPathInternal,
			File downloadDirInternal, String url, String dirName,
			String packageName, String resourcePathInternal) {
		if ((int) ((CommonUtils.getDirSize(new File(publicPathInternal)) / 1024) / 1024) > 10) {
			CommonUtils.clearDirectory(publicPathInternal);
		}
		if (!downloadDirInternal.exists())
			downloadDirInternal.mkdirs();
		try {
			CommonUtils.downloadFile(false,
					this.jsInterface.adWebView.getContext(),
					new URL(url), dirName + ".zip", "RichMedia");
			SdkConfig.richMediaStorage = 1;
			String srcDir = CommonUtils.getInternalPath(
					this.jsInterface.adWebView.getContext(), dirName + ".zip");
			String toDesDir = CommonUtils.getInternalPath(
					this.jsInterface.adWebView.getContext(), packageName) + "/";
			CommonUtils.unzip(srcDir, toDesDir);
			File file = new File(srcDir);
			CommonUtils.deleteFile(file);
		} catch (Exception e) {

		}
	}

	@Override
	public void run() {
		this.jsInterface.loadingResources.add(resourceId);
		String url = CommonUtils.getResourceUrl(resourceId);
		String dirName = CommonUtils.getDirNameFromUrl(url);
		String packageName = CommonUtils.getPackageNameFromUrl(url);
		String publicPathInternal = CommonUtils.getInternalPath(
				this.jsInterface.adWebView.getContext(), "");
		String publicPathExternal = CommonUtils.getExternalPath("");
		String resourcePathInternal = CommonUtils.getInternalPath(
				this.jsInterface.adWebView.getContext(), packageName);
		String resourcePathExternal = CommonUtils.getExternalPath(packageName);
		File downloadDirInternal = null;
		File downloadDirExternal = null;
		try {
			downloadDirInternal = new File(resourcePathInternal);
			downloadDirExternal = new File(resourcePathExternal);

			String json1 = CommonUtils.readFile(CommonUtils.getExternalPath(packageName) + "/package.json");
			String json2 = CommonUtils.readFile(CommonUtils.getInternalPath(
					this.jsInterface.adWebView.getContext(), packageName)
					+ "/package.json");
			if (JsInterface.isPackageReady(jsInterface, json1)) {
				return;
			}
			if (JsInterface.isPackageReady(jsInterface, json2)) {
				return;
			}
		} catch (Exception e) {
		}

		if (getResourceState(resourcePathInternal, resourcePathExternal) == 0) {
			if (CommonUtils.isWifiConnected(this.jsInterface.adWebView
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
					SdkConfig.richMediaStorage = 0;
				}
			} else {
				Logger.error("wifi is not open,RichMedia cannot be downloaded");
			}
		}
		this.jsInterface.loadingResources.remove(resourceId);
	}
}
