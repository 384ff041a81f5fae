/*
 * A Webview2 subclass that takes its page from the static WebURL instead of an intent extra. The
 * link and source listeners set WebURL just before they start this screen. Downloads that the page
 * starts become tasks of the shared download manager.
 */
package com.zendeno.yougais;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import app.download.AppState;
import app.helpers.download.DownloadManager;

/**
 * Shows WebURL. A download that the page starts goes to the download manager for
 * AppState.selectedApp, and the download list opens.
 */
public class Webview extends Webview2 {
	public static String WebURL;

	@Override
	public String pageUrl() {
		return WebURL;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// The shared DownloadManager is created on the first download, with .tempFile and
				// ApkFile under getYouGaileDir; later downloads reuse it.
				if (AppState.downloadManager == null) {
					AppState.downloadManager = new DownloadManager(Webview.this, AppState.getYouGaileDir(Webview.this) + ".tempFile", AppState.getYouGaileDir(Webview.this) + "ApkFile");
				}
				// URLUtil.guessFileName takes the name from the Content-Disposition header when
				// there is one, and otherwise from the URL and mime type.
				AppState.downloadManager.addTask(url, URLUtil.guessFileName(url, contentDisposition, mimetype), AppState.selectedApp);
				// DownList opens after every download that is added, so the new task is shown at
				// once.
				startActivity(new Intent(Webview.this, DownList.class));
			}
		});
	}
}
