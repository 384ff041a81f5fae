/*
 * A worker thread for Installer that installs the file at filePath. Any name not ending in .apk,
 * in any letter case, is first unpacked by Installer.unzipApk against the storage root. The
 * resulting path then goes to Installer.installApk.
 */
package com.zendeno.yougais;

import app.helpers.AppUtil;

import java.io.IOException;

/** Installs the picked file; a zip is unpacked first (its APK to the temp folder, its data to the storage root). */
public class InstallThread extends Thread {
	public final Installer installer;

	public InstallThread(Installer installer) {
		this.installer = installer;
	}

	@Override
	public void run() {
		String path = installer.filePath;
		if (!path.toLowerCase().endsWith(".apk")) {
			try {
				path = Installer.unzipApk(path, AppUtil.getStorageRoot(installer) + "/");
			} catch (IOException e) {
				path = null;
			}
		}
		// A failed unzip, or a null path from unzipApk, posts message 1 (invalid package) and
		// skips the install.
		if (path == null) {
			installer.handler.sendEmptyMessage(1);
			return;
		}
		Installer.installApk(installer, installer, path);
	}
}
