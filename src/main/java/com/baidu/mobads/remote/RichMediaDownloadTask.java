/*
 * Makes sure a rich-media package exists locally. It resolves the resource id to a URL and derives
 * a zip name and a folder name from it. It returns early when either storage copy already has a
 * valid package.json. Otherwise it lists the id in pendingResources. On Wi-Fi it downloads and
 * unzips into internal storage when enough space is free, else into external storage, recording
 * the choice in RichMediaConfig.storageType. It then removes the id.
 */
package com.baidu.mobads.remote;

import android.os.Environment;

import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.RemoteUtils;
import com.baidu.mobads.remote.util.RichMediaConfig;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

class RichMediaDownloadTask implements Runnable
{
	final JsInterface jsInterface;
	final String resourceId;

	RichMediaDownloadTask(JsInterface jsInterface, String resourceId)
	{
		this.jsInterface = jsInterface;
		this.resourceId = resourceId;
	}

	/**
	 * Returns 1 if package.json exists in the internal folder, 2 if it exists only in the external
	 * folder, and 0 if neither; a null external path counts as absent.
	 */
	private int getResourceState(String internalDir, String externalDir)
	{
		int result = 0;
		File dirFile = new File(internalDir + "/package.json");
		if (dirFile.exists())
			result = 1;
		else if ((externalDir != null) &&
				(new File(externalDir + "/package.json").exists())) {
			result = 2;
		}

		return result;
	}

	@SuppressWarnings("unused")
	private void downloadToExternal(String externalRoot, File external,
			String resource, String session, String folder, String extra)
	{
		if (!external.exists())
			external.mkdirs();

		// The external root is cleared when under 50 MB is free, or when it already holds more
		// than 50 MB; for example, 60 MB of cached packages gives 60 > 50, and everything there is
		// deleted first.
		if (RemoteUtils.getExternalAvailableMb() < 50L) {
			RemoteUtils.clearDir(externalRoot);
		}
		if ((int) (RemoteUtils.getDirSize(new File(externalRoot)) / 1024L / 1024L) > 50) {
			RemoteUtils.clearDir(externalRoot);
		}
		try
		{
			RemoteUtils.download(true, this.jsInterface.host.getContext(), new URL(resource), session + ".zip", "RichMedia");

			// storageType 2 is set after the download but before unzipping, so it stays 2 even if
			// extraction then fails.
			RichMediaConfig.storageType = 2;

			String sessionzip = RemoteUtils.getExternalPath(session + ".zip");
			RemoteUtils.unzip(sessionzip, RemoteUtils.getExternalPath(folder) + "/");

			// The zip is deleted after extraction, leaving only the unpacked folder.
			RemoteUtils.deleteFile(new File(sessionzip));
		}
		catch (MalformedURLException e) {
		}
		catch (Exception e) {
		}
	}

	private boolean checkExternalMemory()
	{
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	private boolean checkInternalMemory(String internalRoot)
	{
		Logger.debug("private:before setResource,available inner mem " + RemoteUtils.getInternalAvailableMb() + " M");
		// Clears the internal root when under 50 MB is free, then requires strictly more than 50
		// MB, so exactly 50 MB fails.
		if (RemoteUtils.getInternalAvailableMb() < 50L)
			RemoteUtils.clearDir(internalRoot);
		return RemoteUtils.getInternalAvailableMb() > 50L;
	}

	private void downloadToInternal(String internalRoot, File internal, String resource, String session, String key, String extra)
	{
		// Internal cache is capped at 10 MB: 12 MB of packages gives 12 > 10 and clears the root.
		// The size is truncated to whole MB, so 10.9 MB becomes 10 and passes.
		if ((int) (RemoteUtils.getDirSize(new File(internalRoot)) / 1024L / 1024L) > 10) {
			RemoteUtils.clearDir(internalRoot);
		}
		if (!internal.exists()) {
			internal.mkdirs();
		}
		try {
			RemoteUtils.download(false, this.jsInterface.host.getContext(), new URL(resource), session + ".zip", "RichMedia");

			// storageType 1 is set after the download but before unzipping.
			RichMediaConfig.storageType = 1;

			String sessionzip = RemoteUtils.getInternalPath(this.jsInterface.host.getContext(), session + ".zip");

			RemoteUtils.unzip(sessionzip, RemoteUtils.getInternalPath(this.jsInterface.host.getContext(), key) + "/");

			RemoteUtils.deleteFile(new File(sessionzip));
		}
		catch (Exception e)
		{
		}
	}

	public void run()
	{
		String resource = RemoteUtils.resolveUrl(this.resourceId);
		String session = RemoteUtils.getFileKey(resource);
		String key = RemoteUtils.getDirName(resource);

		String internalRoot = RemoteUtils.getInternalPath(this.jsInterface.host.getContext(), "");
		String externalRoot = RemoteUtils.getExternalPath("");
		String internalPath = RemoteUtils.getInternalPath(this.jsInterface.host.getContext(), key);
		String externalPath = RemoteUtils.getExternalPath(key);

		File externalFile = null;
		File internalFile = null;
		try {
			internalFile = new File(internalPath);
			externalFile = new File(externalPath);

			String externalPkgJson = RemoteUtils.readText(RemoteUtils.getExternalPath(key) + "/package.json");
			String internalPkgJson = RemoteUtils.readText(RemoteUtils.getInternalPath(this.jsInterface.host.getContext(), key) + "/package.json");

			// A valid package.json in either location means the package is already in place, so
			// nothing is downloaded and the id never enters pendingResources.
			if (this.jsInterface.isValidJson(externalPkgJson)) {
				return;
			}

			if (this.jsInterface.isValidJson(internalPkgJson)) {
				return;
			}
		} catch (Exception e) {
		}
		// An exception while reading falls through to here. The id stays listed during the check
		// and any download, and is removed at the end whatever the outcome.
		this.jsInterface.pendingResources.add(this.resourceId);
		// getResourceState only checks that the file exists, so a package.json that failed
		// validation above still skips the download.
		if (getResourceState(internalPath, externalPath) == 0)
		{
			// Downloading happens only on Wi-Fi. Internal storage is preferred; external storage
			// is used only when internal stays short of space and external media is mounted.
			if (RemoteUtils.isWifiEnabled(this.jsInterface.host.getContext())) {
				if (checkInternalMemory(internalRoot)) {
					downloadToInternal(internalRoot, internalFile, resource, session, key, internalPath);
				}
				else if (checkExternalMemory())
				{
					downloadToExternal(externalRoot, externalFile, resource, session, key, externalPath);
				}
				else
				{
					Logger.error("Rich Media cannot be stored");
					// storageType 0 records that neither storage could take the package.
					RichMediaConfig.storageType = 0;
				}
			}
			else
			{
				Logger.error("wifi is not open,RichMedia cannot be downloaded");
			}
		}

		this.jsInterface.pendingResources.remove(this.resourceId);
	}
}
