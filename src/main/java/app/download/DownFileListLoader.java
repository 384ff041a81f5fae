/*
 * Background thread that builds the list of finished downloads for DownFileList. It reads rows
 * with status 2 from downinfo, newest id first, and drops rows whose file is gone. Each remaining
 * row becomes a map of icon, size, version, platform and install state, which is posted to
 * list.handler as a message with code 5. Icons for non-APK files are queued on the list's image
 * loader, which is started after the last row.
 */
package app.download;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Message;

import app.helpers.AppUtil;
import app.helpers.AppUtils;
import com.zendeno.yougais.DownFileList;
import com.zendeno.yougais.R;

import java.io.File;
import java.util.HashMap;

public class DownFileListLoader extends Thread {
    public final DownFileList list;

    public DownFileListLoader(DownFileList list) {
        super();
        this.list = list;
    }

    @Override
    public void run() {
        SQLiteDatabase db = list.openDownloadDb();
        Cursor c = list.dbHelper.query(db, "_id, dir, filename, gameinfo, packagename",
                "downinfo", "where status=2 order by _id desc");
        HashMap map;
        Drawable icon;
        String filedgs;
        File file;
        String filename;
        double fileZ;

        while (c.moveToNext()) {
            // The stored dir and filename are joined as they are, so dir must end with a path
            // separator.
            filename = c.getString(1) + c.getString(2);
            file = new File(filename);
            if (!file.exists()) {
                // Rows whose file no longer exists are deleted from downinfo and produce no list
                // entry.
                list.dbHelper.deleteRows(db, "downinfo", "_id=" + c.getInt(0));
                continue;
            }
            // The extension is taken after the last dot of the lowercased path, e.g.
            // /sdcard/Game.APK gives apk; without a dot, the text after the last slash is used
            // instead, and null if there is no slash either.
            filedgs = filename.toLowerCase();
            int dot = filedgs.lastIndexOf('.');
            if (dot == -1) {
                dot = filedgs.replace('\\', '/').lastIndexOf('/');
                if (dot != -1)
                    filedgs = filedgs.substring(dot + 1);
                else
                    filedgs = null;
            } else
                filedgs = filedgs.substring(dot + 1);
            String gameinfo = c.getString(3);
            map = new HashMap();
            map.put("id", c.getInt(0));
            // APK icons are read from the archive; other files take an icon URL from gameinfo,
            // which is handed to the image loader.
            if (filedgs.equals("apk")) {
                icon = null;
                PackageManager pm = list.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(filename, PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    try {
                        ApplicationInfo appInfo = info.applicationInfo;
                        appInfo.sourceDir = filename;
                        appInfo.publicSourceDir = filename;
                        icon = appInfo.loadIcon(pm);
                    } catch (Exception ignored) {
                    }
                }
                map.put("icon", icon);
            } else {
                map.put("icon", AppUtils.extractTag(gameinfo, "icon"));
                list.imageLoader.addTask(map.get("icon").toString(), 1,map);
            }
            map.put("status_t", "v" + AppUtils.extractTag(gameinfo, "version"));
            fileZ = file.length();
            fileZ /= 1024;
            // Size is shown in K, M or G, dividing by 1024 while the value is above 1024:
            // 5,242,880 bytes gives 5120 K, then 5 M, while exactly 1024 K stays as 1024K.
            if (fileZ > 1024) {
                fileZ /= 1024;
                if (fileZ > 1024) {
                    fileZ /= 1024;
                    map.put("status_d", list.sizeFormat.format(fileZ) + "G");
                } else {
                    map.put("status_d", list.sizeFormat.format(fileZ) + "M");
                }
            } else {
                map.put("status_d", list.sizeFormat.format(fileZ) + "K");
            }
            // A platform tag that does not parse as an integer falls back to a generic Android
            // support label.
            try {
                map.put("status_s", "支持" + AppUtils.androidVersionName(Integer.parseInt(AppUtils.extractTag(gameinfo, "platform"))) + "及以上");
            } catch (NumberFormatException e) {
                map.put("status_s", "支持Android设备");
            }
            map.put("sele", false);
            map.put("title", AppUtils.extractTag(gameinfo, "title"));
            map.put("packagename", c.getString(4) == null ? "" : c.getString(4));
            map.put("versionname", AppUtils.extractTag(gameinfo, "version"));
            map.put("dirfilename", filename);
            map.put("gs", filedgs);
            map.put("gameinfo", gameinfo);
            // Package and version names are lowercased before the installed check, which picks a
            // launch or install icon and title.
            if (AppUtil.isInstalled(list, map.get("packagename").toString().toLowerCase(), map.get("versionname").toString().toLowerCase())) {
                map.put("status_icon", R.drawable.img_down_open);
                map.put("status_title", "启动");
            } else {
                map.put("status_icon", R.drawable.img_down_ok);
                map.put("status_title", "安装");
            }

            // Each row is posted on its own, so entries reach the handler one at a time while
            // loading continues.
            Message msg = new Message();
            msg.what = 5;
            msg.obj = map;
            list.handler.sendMessage(msg);
        }
        // The image loader is finished only after every row has been processed, and the database is
        // closed last.
        c.close();
        list.imageLoader.start();
        db.close();
    }
}
