/*
 * Stateless static helpers over a Context: app storage paths, whole-file text reads and writes,
 * PackageManager lookups, and launching or restarting apps. Package checks go through packageInfo,
 * which maps a null name and an unknown package alike to null. checkPackage builds on these checks
 * to launch or install a helper package.
 */
package app.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.download.AppState;
import com.zendeno.yougais.Home;
import com.zendeno.yougais.logoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AppUtil {

	/** The external files folder, or the internal one where there is no external storage. */
	public static String getStorageRoot(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir gives null when shared storage is unavailable, and that null is what
		// selects the internal folder.
		return (dir != null ? dir : context.getFilesDir()).getPath();
	}

	public static void makeDirs(String path, boolean create) {
		if (create) new File(path).mkdirs();
	}

	/** The whole file as UTF-8 text, or null when it can't be read. */
	public static String readFile(String path) {
		try {
			File file = new File(path);
			byte[] data = new byte[(int) file.length()];
			// A missing file has length 0 and then fails to open here, so the result is null
			// rather than an empty string.
			FileInputStream in = new FileInputStream(file);
			int read = 0;
			while (read < data.length) read += in.read(data, read, data.length - read);
			in.close();
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** Replaces the file with text, making its folder first. */
	public static void writeFile(String path, String text) {
		try {
			File file = new File(path);
			// A bare file name has no parent, so this line throws into the catch and nothing is
			// written.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static PackageInfo packageInfo(Context context, String packageName) {
		if (packageName == null) return null;
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isInstalled(Context context, String packageName) {
		return packageInfo(context, packageName) != null;
	}

	/** True when the package is installed at this version name (compared in lowercase). */
	public static boolean isInstalled(Context context, String packageName, String version) {
		PackageInfo info = packageInfo(context, packageName);
		// version must arrive lowercased: installed "1.0B" matches "1.0b" but never "1.0B".
		return info != null && info.versionName != null && info.versionName.toLowerCase().equals(version);
	}

	/** The package name inside an APK file, or null when it isn't one. */
	public static String getApkPackageName(Context context, String path) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
		return info == null ? null : info.packageName;
	}

	public static boolean launchApp(Context context, String packageName) {
		if (packageName == null) return false;
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) return false;
		// NEW_TASK lets a context that is not an activity, such as the application, start the
		// activity.
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}

	/**
	 * After a helper package is downloaded: for one of the helpers that the config's ys8 lines
	 * (AppState.helperApps, "name|package|url") name, starts it when it is installed (and says so,
	 * download manager's message 1), else hands the saved file to the installer; true for a
	 * helper, so that the caller hides the widget.
	 */
	public static boolean checkPackage(Context context, String packageName) {
		if (AppState.helperApps == null) return false;
		for (String line : AppState.helperApps.split("\n")) {
			String[] fields = line.split("\\|");
			// Lines without exactly three fields are skipped; the first line whose package
			// matches, ignoring case, decides the result.
			if (fields.length == 3 && fields[1].equalsIgnoreCase(packageName)) {
				if (isInstalled(context, fields[1])) {
					launchApp(context, fields[1]);
					if (AppState.downloadManager != null) AppState.downloadManager.handler.sendEmptyMessage(1);
				} else {
					// The saved file is named from the URL's last segment without its query, e.g.
					// "a/b/x.apk?v=2" gives "x.apk", and sits under tempFile in the app folder.
					Home.installApk(null, context, AppState.getYouGaileDir(context) + "tempFile/" + AppUtils.fileName(fields[2]));
				}
				return true;
			}
		}
		return false;
	}

	/** Starts the app again from its launcher screen, for when its static state is lost. */
	public static void restartApp(Context context) {
		// CLEAR_TASK together with NEW_TASK discards the current back stack, so the launcher
		// screen starts alone.
		context.startActivity(new Intent(context, logoActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}
}
