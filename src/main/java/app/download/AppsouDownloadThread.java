/*
 * Follows the same flow as the App screen's download thread, but for Appsou. It saves url into
 * tempFile under the YouGaile directory and posts empty message 12 to barrageHandler when the
 * file's lower-cased package name passes AppUtil.checkPackage.
 */
package app.download;

import app.helpers.AppUtil;
import app.helpers.AppUtils;
import app.helpers.HttpClient;

import com.zendeno.yougais.Appsou;

public class AppsouDownloadThread extends Thread {
	public final String url;
	public final Appsou appsou;

	public AppsouDownloadThread(Appsou appsou, String url) {
		this.appsou = appsou;
		this.url = url;
	}

	@Override
	public void run() {
		String f = url;
		String t = AppState.getYouGaileDir(appsou)
				+ "tempFile/" + AppUtils.fileName(f);
		long c = HttpClient.download(f, t, false);
		if (c != -1) {
			String apkName = AppUtil.getApkPackageName(appsou, t);
			if (apkName != null) {
				String appInfo = apkName.toLowerCase();
				if (AppUtil.checkPackage(appsou, appInfo)) {
					appsou.barrageHandler
							.sendEmptyMessage(12);
				}
			}
		}
	}
}
