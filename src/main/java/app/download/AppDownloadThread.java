/*
 * Downloads url on its own thread into the tempFile folder under the YouGaile directory, named by
 * AppUtils.fileName of the url, and when the saved package's lower-cased name passes
 * AppUtil.checkPackage it posts empty message 12 to the App's messageHandler.
 */
package app.download;

import app.helpers.AppUtil;
import app.helpers.AppUtils;
import app.helpers.HttpClient;

import com.zendeno.yougais.App;

public class AppDownloadThread extends Thread {
	public final String url;
	public final App app;

	public AppDownloadThread(App app, String url) {
		this.app = app;
		this.url = url;
	}

	@Override
	public void run() {
		String f = url;
		String t = AppState.getYouGaileDir(app) + "tempFile/"
				+ AppUtils.fileName(f);
		long c = HttpClient.download(f, t, false);
		// A result of -1 from download ends the run without any message.
		if (c != -1) {
			String apkName = AppUtil.getApkPackageName(app, t);
			if (apkName != null) {
				String appInfo = apkName.toLowerCase();
				if (AppUtil.checkPackage(app, appInfo)) {
					app.messageHandler.sendEmptyMessage(12);
				}
			}
		}
	}
}
