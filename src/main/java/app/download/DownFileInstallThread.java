/*
 * Resolves a finished download to an APK on a worker thread: a plain APK is read as is, while an
 * archive is first passed to DownFileList's extractZip and the path it returns is used instead. A
 * package name found in the file is written to the downinfo row whose _id is the map's "id" and is
 * added to the map. Installation starts only when isInstalled reports no match for the map's
 * "versionname". The adapter's activity supplies the context, the database and the handler, and
 * the same map goes back to that handler.
 */
package app.download;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import app.helpers.AppUtil;
import com.zendeno.yougais.Home;
import com.zendeno.yougais.DownFileList;

import java.io.IOException;
import java.util.HashMap;

/**
 * Finds the package name of a downloaded file off the UI thread, stores it in downinfo, hands a
 * version that is not installed to the installer and always
 * posts the map back as what=4.
 */
public class DownFileInstallThread extends Thread {
    public final DownFileList.ItemAdapter adapter;
    public final HashMap map;

    public DownFileInstallThread(DownFileList.ItemAdapter itemAdapter, HashMap map) {
        super();
        adapter = itemAdapter;
        this.map = map;
    }

    @Override
    public void run() {
        // The map must carry "dirfilename" and "gs"; if either is missing this throws here, and
        // then no message is posted.
        String filename = map.get("dirfilename").toString(), packagename = null;
        // The type comes from the loader's "gs" extension; any non-apk file is extracted into the
        // download directory first.
        boolean isApkFile = map.get("gs").equals("apk");
        if (isApkFile) {
            packagename = AppUtil.getApkPackageName(adapter.outer, filename);
        } else {
            try {
                filename = DownFileList.ItemAdapter.extractZip(adapter, filename, AppUtil.getStorageRoot(adapter.outer) + "/", true);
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
            SQLiteDatabase db = adapter.outer.openDownloadDb();
            ContentValues values = new ContentValues();
            values.put("packagename", packagename);
            // The row id is a bind argument rather than part of the where string.
            db.update("downinfo", values, "_id=?", new String[]{String.valueOf(map.get("id"))});
            db.close();
            map.put("packagename", packagename);
            // Both sides are lowercased because isInstalled lowercases only the installed name;
            // installed "2.1B" and map "2.1b" match, so no installer starts.
            if (!AppUtil.isInstalled(adapter.outer, packagename.toLowerCase(), map.get("versionname").toString().toLowerCase())) {
                Home.installApk(null, adapter.outer, filename);
            }
        }
        Message msg = new Message();
        msg.what = 4;
        msg.obj = map;
        adapter.outer.handler.sendMessage(msg);
    }

}
