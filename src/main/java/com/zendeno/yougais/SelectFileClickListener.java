/*
 * Shows a dialog listing the .apk and .zip files in the ApkFile folder under
 * AppState.getYouGaileDir, in the order listFiles returns them. The chosen file's name goes into
 * selectTitle's text, and its path into the tag that GoClickListener reads.
 */
package com.zendeno.yougais;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.download.AppState;

import java.io.File;
import java.util.ArrayList;

/** Offers the package files (.apk, .zip) of the download folder; the pick is kept in selectTitle's tag. */
public class SelectFileClickListener implements View.OnClickListener {
	public final Installer installer;

	public SelectFileClickListener(Installer installer) {
		this.installer = installer;
	}

	@Override
	public void onClick(View v) {
		final ArrayList<File> files = new ArrayList<File>();
		File[] found = new File(AppState.getYouGaileDir(installer) + "ApkFile").listFiles();
		// listFiles returns null when the folder is missing or cannot be listed; the empty array
		// then gives an empty dialog.
		for (File file : found == null ? new File[0] : found) {
			String name = file.getName().toLowerCase();
			// The name is lowercased first, so GAME.APK and Data.Zip are both offered.
			if (name.endsWith(".apk") || name.endsWith(".zip")) files.add(file);
		}
		String[] names = new String[files.size()];
		for (int i = 0; i < names.length; i++) names[i] = files.get(i).getName();
		new AlertDialog.Builder(installer).setTitle("选择安装包").setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// files and names share their indexes, so which picks the matching File.
				installer.selectTitle.setText(files.get(which).getName());
				installer.selectTitle.setTag(files.get(which).getPath());
			}
		}).show();
	}
}
