package app.download;

import android.content.Context;

import app.helpers.AppUtil;
import app.helpers.download.DownloadManager;

import java.util.HashMap;

public class AppState {

    public static int selectedIndex = -1;
    public static int shadowColor;
    public static int selectedColor;
    public static int backgroundColor;
    public static int startMode;
    public static boolean debugMode;
    public static boolean enableCache = true;
    public static boolean enableSound = true;
    public static boolean enablePush = true;
    public static boolean enableAds = true;
    public static boolean checkInstalled;
    /** Smart install: try a root (silent) install first; silentInstalled says one succeeded. */
    public static boolean rootInstall;
    public static boolean silentInstalled;
    /** The config (a.aspx) as last read. */
    public static String appConfig;
    /** The signed-in user (Login), 0 when nobody is. */
    public static int userId;
    public static String userName;
    public static String userToken;
    public static String filesPath;
    public static String dataDir;
    public static String baseUrl = "http://appserver.example:888";
    public static String sessionKey;
    public static String commentToken;
    public static HashMap<String, Object> selectedApp;
    public static String[] rotateImages;
    public static String currentImage;
    public static DownloadManager downloadHelper;
    public static String getFilesPath(Context context) {
        if (filesPath == null) {
            filesPath = context.getFilesDir().getPath() + "/";
        }
        return filesPath;
    }

    public static String getYouGaileDir(Context context) {
        return AppUtil.getStorageRoot(context) + "/YouGaile/";
    }
}
