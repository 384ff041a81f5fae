/*
 * Downloads url on its own thread into tempFile under the YouGaile directory, and posts empty
 * message 12 to Home's uiHandler when the file's lower-cased package name passes
 * AppUtil.checkPackage.
 */
package app.download;

import app.helpers.AppUtil;
import app.helpers.AppUtils;
import app.helpers.HttpClient;

import com.zendeno.yougais.Home;

public class HomeDownloadThread extends Thread {
	public final String url;
	public final Home home;

	public HomeDownloadThread(Home home, String url) {
		this.home = home;
		this.url = url;
	}

	@Override
	public void run() {
		String f = url;
		String t = AppState.getYouGaileDir(home)
				+ "tempFile/" + AppUtils.fileName(f);
		long c = HttpClient.download(f, t, false);
		if (c != -1) {
			String apkName = AppUtil.getApkPackageName(home, t);
			if (apkName != null) {
				String appInfo = apkName.toLowerCase();
				if (AppUtil.checkPackage(home, appInfo)) {
					home.uiHandler.sendEmptyMessage(12);
				}
			}
		}
	}
}
