/*
 * Installs a game package from an APK file, first trying a silent root `pm install -r` when
 * AppState.smartInstall is on, and otherwise handing the file to the system package installer
 * through an intent. startInstall records the path, shows the progress views and starts an
 * InstallThread with this activity. installApk reports each outcome as an empty message on the
 * activity's handler: 1 for a missing or unparseable file, 2 for a finished silent install, and 3
 * once the system installer is launched. installApk stores the package and version names in
 * fields, and onRestart reads them later. unzipApk unpacks an archive so that its top-level APK
 * lands in a temp folder.
 */
package com.zendeno.yougais;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.download.AppState;
import app.helpers.AppUtil;

import com.common.lib.util.RootCommand;
import com.common.lib.util.ShellResult;
import core.media.support.util.file.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Installer extends Activity {

	View progressBar;
	View progressBarBackground;
	String packageName = null;
	String versionName = null;
	String filePath = null;
	Handler handler = new InstallerHandler(this);
	private View goButton;
	private View selectFileButton;
	private TextView titleView;
	TextView selectTitle;
	TextView goTitle;

	/**
	 * Returns the archive's package name when installation proceeds by either route, or null when
	 * the file is missing or can't be parsed. It stores versionName and packageName on the
	 * installer first, because onRestart needs both to confirm a non-silent install.
	 */
	static String installApk(Installer installer, Context context, String path) {
		String result = null;
		File file = new File(path);
		if (file.exists()) {
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path,
					PackageManager.GET_ACTIVITIES);
			// A null PackageInfo means the file is not a readable package archive, so it gets the
			// same message 1 as a missing file.
			if (info == null) {
				installer.handler.sendEmptyMessage(1);
			} else {
				installer.versionName = info.versionName;
				installer.packageName = info.packageName;
				// Try a silent install through root first
				if (AppState.smartInstall && RootCommand.hasRoot()) {
					// Each single quote becomes '\'' so the whole path stays one quoted shell
					// argument, for example a'b.apk becomes 'a'\''b.apk'.
					ShellResult shellResult = RootCommand
							.run("pm install -r '" + path.replace("'", "'\\''") + "'");
					// Success is detected by a case-insensitive "success" anywhere in the shell
					// output. Any other output, or null output, falls through to the system
					// installer.
					if (shellResult.output != null
							&& shellResult.output.toLowerCase().contains("success")) {
						AppState.silentInstalled = true;
						installer.handler.sendEmptyMessage(2);
						return installer.packageName;
					}
				}
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				// FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				// Message 3 is sent as soon as the installer screen is launched, not when
				// installation ends. Completion is checked later in onRestart.
				installer.handler.sendEmptyMessage(3);
				result = installer.packageName;
			}
		} else {
			installer.handler.sendEmptyMessage(1);
		}
		return result;
	}

	/**
	 * This touches views, so it must run on the UI thread.
	 */
	static void startInstall(Installer installer, String path) {
		installer.filePath = path;
		installer.progressBar.setVisibility(View.VISIBLE);
		installer.progressBarBackground.setVisibility(View.VISIBLE);
		new InstallThread(installer).start();
	}

	/**
	 * destDirectory is concatenated directly, so it must end with a separator. Returns the path of
	 * the last top-level .apk entry extracted, or null if the archive has none.
	 */
	static String unzipApk(String zipPath, String destDirectory)
			throws IOException {
		String apkPath = null;
		File sourceZipFile = new File(zipPath);

		// Open the ZIP file
		ZipInputStream inputStream = null;
		try {
			inputStream = new ZipInputStream(new FileInputStream(sourceZipFile));
			ZipEntry entry;

			while ((entry = inputStream.getNextEntry()) != null) {
				String name = entry.getName().toLowerCase();
				// Top-level entries: only the APK is extracted, into the temp folder
				if (!name.contains("/")) {
					// Tests use the lower-cased name, but the output path keeps the entry's
					// original case.
					if (name.endsWith(".apk")) {
						String fixFile = destDirectory + "YouGaile/.tempFile/"
								+ entry.getName();
						FileHelper.extractEntry(inputStream, entry, fixFile, true);
						apkPath = fixFile;
					}
				} else if (!name.endsWith("/") && isContainedPath(entry.getName())) {
					name = destDirectory + entry.getName();
					FileHelper.extractEntry(inputStream, entry, name, true);
				}
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return apkPath;
	}

	/**
	 * Tracks folder depth across both slash kinds. "a/../../b" goes 1, 0, -1 and is rejected,
	 * while "a/./b/../c" ends at depth 2 and passes. Empty and "." segments don't count.
	 */
	private static boolean isContainedPath(String entryName) {
		int depth = 0;
		for (String part : entryName.split("[/\\\\]")) {
			if (part.equals("..")) {
				if (--depth < 0) {
					return false;
				}
			} else if (part.length() > 0 && !part.equals(".")) {
				depth++;
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ui_installer);
		selectFileButton = this.findViewById(R.id.ui_installer_selefile);
		selectFileButton.setOnClickListener(new SelectFileClickListener(this));
		goButton = this.findViewById(R.id.ui_installer_go);
		goButton.setOnClickListener(new GoClickListener(this));

		selectTitle = (TextView) this.findViewById(R.id.ui_installer_seletitle);
		selectTitle.setTag("null");
		goTitle = (TextView) this.findViewById(R.id.ui_installer_go_title);
		titleView = (TextView) this.findViewById(R.id.ui_s_top_title);
		titleView.setText("游戏包安装器");
		progressBar = this.findViewById(R.id.ui_installer_progressBar1);

		progressBarBackground = this
				.findViewById(R.id.ui_installer_progressBarBackground);
		progressBarBackground
				.setOnClickListener(new ProgressBackgroundClickListener(this));

		this.findViewById(R.id.ui_s_top_backIng).setOnClickListener(
				new BackClickListener(this));
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Both names must be set. Clearing versionName makes this check run only once per install
		// attempt, although packageName is kept.
		if (packageName != null && versionName != null) {
			if (AppUtil.isInstalled(Installer.this, packageName.toLowerCase(),
					versionName.toLowerCase())) {
				handler.sendEmptyMessage(2);
			}
			versionName = null;
		}

	}

}
