/*
 * Downloads an APK for Home into .tempFile, naming it with the url's md5 plus
 * AppUtils.randomInt(1, 5) and .apk, then installs it through Home.installApk.
 */
package app.download;

import app.helpers.AppUtils;
import app.helpers.HttpClient;

import com.zendeno.yougais.Home;

import java.io.File;

public class HomeApkDownloadThread extends Thread {
	public final String url;
	public final Home home;

	public HomeApkDownloadThread(Home home, String url) {
		this.home = home;
		this.url = url;
	}

	@Override
	public void run() {
		String f = url;
		String t = AppState.getYouGaileDir(home) + ".tempFile/"
				+ AppUtils.md5(f) + AppUtils.randomInt(1, 5) + ".apk";
		long c = HttpClient.download(f, t, true);
		if (c == 0) {
			// on a failed install, download once more and retry
			if (!Home.installApk(home, home, t)) {
				// The old file is removed before the second download writes a fresh one. The
				// result of the second install is not checked.
				File fd = new File(t);
				if (fd.exists()) {
					fd.delete();
				}
				c = HttpClient.download(f, t, true);
				if (c == 0) {
					Home.installApk(home, home, t);
				}
			}
		}
	}
}
