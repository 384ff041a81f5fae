/*
 * Same install flow as DownFileInstallThread, but for the DownList screen. The file type comes
 * from the file name, an archive goes through the adapter's extractApkFromZip, and the package
 * name is saved through the activity's openDatabase. A package found in the file is stored in
 * downinfo and in the map, and the installer runs only if isInstalled finds no copy at the map's
 * "versionname". The map returns to the activity's handler as message 4 on every path.
 */
package app.download;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import app.helpers.AppUtil;
import com.zendeno.yougais.Home;
import com.zendeno.yougais.DownList;

import java.io.IOException;
import java.util.HashMap;

/**
 * Finds the package name of a downloaded file off the UI thread, stores it in downinfo, hands a
 * version that is not installed to the installer and always
 * posts the map back as what=4.
 */
public class DownListInstallThread extends Thread {
    public final DownList.DownloadAdapter adapter;
    public final HashMap map;

    @Override
    public void run() {
        String filename = map.get("dirfilename").toString(), packagename = null;
        // Here the type comes from the name ending in ".apk", matched case-insensitively; anything
        // else is extracted as an archive.
        boolean isApkFile = filename.toLowerCase().endsWith(".apk");
        if (isApkFile) {
            packagename = AppUtil.getApkPackageName(adapter.outer, filename);
        } else {
            try {
                // The returned path replaces filename, so installApk below gets the extracted APK,
                // not the archive.
                filename = adapter.extractApkFromZip(filename, AppUtil.getStorageRoot(adapter.outer) + "/", true);
            } catch (IOException e) {
                // If extraction fails the package name stays null, so the database is left alone
                // but the message is still sent.
                filename = null;
                e.printStackTrace();
            }
            if (filename != null) {
                packagename = AppUtil.getApkPackageName(adapter.outer, filename);
            }
        }
        if (packagename != null) {
            SQLiteDatabase db = adapter.outer.openDatabase();
            ContentValues values = new ContentValues();
            values.put("packagename", packagename);
            // The row id is a bind argument rather than part of the where string.
            db.update("downinfo", values, "_id=?", new String[]{String.valueOf(map.get("id"))});
            db.close();
            map.put("packagename", packagename);
            // The version name is lowercased here because isInstalled compares it only with a
            // lowercased installed name; an installed "3.0B" still matches "3.0b".
            if (!AppUtil.isInstalled(adapter.outer, packagename.toLowerCase(), map.get("versionname").toString().toLowerCase())) {
                Home.installApk(null, adapter.outer, filename);
            }
        }
        Message msg = new Message();
        msg.what = 4;
        msg.obj = map;
        adapter.outer.handler.sendMessage(msg);
    }

    /**
     * Call start, not run, so that the work leaves the UI thread.
     */
    public DownListInstallThread(DownList .DownloadAdapter downloadAdapter, HashMap map) {
        super();
        adapter = downloadAdapter;
        this.map = map;
    }
}
