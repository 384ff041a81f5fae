/*
 * Reconciles downloaded files with the downinfo table on a background thread. It deletes temp
 * files that have no unfinished record and APK files that have no finished record, then drops
 * finished records whose file is gone or whose package is already installed.
 */
package app.download;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.helpers.AppUtil;
import app.helpers.DatabaseHelper;

import com.zendeno.yougais.Home;

import java.io.File;

public class DownloadCleanupThread extends Thread {
	public final Home home;

	public DownloadCleanupThread(Home home) {
		this.home = home;
	}

	@Override
	public void run() {
		// The helper is created here if Home has none yet, so the thread also works on a cold
		// start.
		if (home.dbHelper == null) {
			home.dbHelper = new DatabaseHelper(home);
		}
		SQLiteDatabase db = home.dbHelper.openDatabase("downdata_ygs.db");
		// Creating the table first lets the queries below run on a fresh database.
		if (!home.dbHelper.tableExists(db, "downinfo")) {
			home.dbHelper
					.createTable(
							db,
							"downinfo",
							"_id integer primary key, url text, urlmd5 text, dir text, filename text, gameinfo text, status interger, filesize text, filesizeok text, packagename text, createTime datetime");
		}
		File[] tmpfiles = new File(AppState.getYouGaileDir(home)
				+ ".tempFile").listFiles();
		if (tmpfiles != null) {
			for (File file : tmpfiles) {
				// temp file names start with the 32 character md5 of the url
				if (file.getName().length() > 32) {
					// A temp file survives only while some row with the same url md5 has a status
					// other than 2. Names of 32 characters or fewer are deleted outright.
					Cursor cursor = home.dbHelper.query(db, "_id",
							"downinfo",
									new StringBuilder()
									.append("where urlmd5='")
									.append(file.getName().substring(0, 32))
									.append("' and status<>2 order by _id desc LIMIT 0,1")
									.toString());
					if (!cursor.moveToNext()) {
						file.delete();
					}
					cursor.close();
				} else {
					file.delete();
				}
			}
		}
		// Finished files live in ApkFile/ and are matched by file name against rows with status 2.
		String path = AppState.getYouGaileDir(home) + "ApkFile/";
		File[] apkfiles = new File(path).listFiles();
		if (apkfiles != null) {
			for (File file : apkfiles) {
				Cursor cursor = home.dbHelper.query(db, "_id", "downinfo",
								new StringBuilder()
								.append("where filename='").append(file
										.getName()).append("' and status=2 order by _id desc LIMIT 0,1")
								.toString());
				if (!cursor.moveToNext()) {
					file.delete();
				}
				cursor.close();
			}
		}
		PackageManager pm = home.getPackageManager();
		// Each status-2 row is checked against path plus its filename, and the row is deleted when
		// that file is missing.
		Cursor cursor = home.dbHelper.query(db, "_id,filename", "downinfo", "where status=2 order by _id desc");
		while (cursor.moveToNext()) {
			File file = new File(new StringBuilder(path).append(cursor.getString(1)).toString());
			if (!file.exists()) {
				home.dbHelper.deleteRows(db, "downinfo",
						new StringBuilder().append("_id=").append(cursor.getInt(0)).toString());
			} else if (AppState.removePackage) {
				// With removePackage on, a row is deleted when AppUtil.isInstalled reports the
				// archive's lower-cased package name and version as installed. An archive that
				// cannot be read keeps its row.
				PackageInfo pkgInfo = pm.getPackageArchiveInfo(file.getPath(), 1);
				if (pkgInfo != null &&
						AppUtil.isInstalled(home, pkgInfo.packageName.toLowerCase(), pkgInfo.versionName.toLowerCase())) {
					home.dbHelper.deleteRows(db, "downinfo",
							new StringBuilder().append("_id=").append(cursor.getInt(0)).toString());
				}
			}
		}
		cursor.close();
		db.close();
	}
}
