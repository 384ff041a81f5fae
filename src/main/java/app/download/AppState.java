/*
 * Holds process-wide settings and session values as static fields shared by the activities and
 * threads in this package: the selected app, user identity, device data and the download manager.
 */
package app.download;

import android.content.Context;

import app.helpers.AppUtil;
import app.helpers.download.DownloadManager;

import java.util.HashMap;

public class AppState {

    public static int firstUse = -1;
    public static int shadowColor;
    public static int selectedColor;
    public static int backgroundColor;
    public static int startMode;
    public static boolean smartInstall;
    public static boolean autoInstall = true;
    public static boolean blockAds = true;
    public static boolean displayPictures = true;
    public static boolean multiThreadDownload = true;
    public static boolean removePackage;
    /** silentInstalled says a smart (root, silent) install succeeded. */
    public static boolean silentInstalled;
    /** The config (a.aspx) as last read. */
    public static String appConfig;
    /** The signed-in user (Login), 0 when nobody is. */
    public static int userId;
    public static String userName;
    public static String userToken;
    public static String filesPath;
    public static String helperApps;
    public static String baseUrl = "http://appserver.example:888";
    public static String deviceId;
    public static String deviceModel;
    public static HashMap<String, Object> selectedApp;
    public static String[] searchHints;
    public static String searchHint;
    public static DownloadManager downloadManager;
    /**
     * Builds the app's private files directory with a trailing slash on the first call and caches
     * it in filesPath, so later calls ignore their context.
     */
    public static String getFilesPath(Context context) {
        if (filesPath == null) {
            filesPath = context.getFilesDir().getPath() + "/";
        }
        return filesPath;
    }

    /**
     * This value is not cached: each call asks AppUtil.getStorageRoot again and appends
     * /YouGaile/, and callers build paths such as root/YouGaile/tempFile/name from it.
     */
    public static String getYouGaileDir(Context context) {
        return AppUtil.getStorageRoot(context) + "/YouGaile/";
    }
}
