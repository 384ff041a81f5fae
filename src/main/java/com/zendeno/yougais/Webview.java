package com.zendeno.yougais;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.download.AppState;

/**
 * Shows WebURL. A download that the page starts goes to the download manager for
 * AppState.selectedApp, and the download list opens.
 */
public class Webview extends AppCompatActivity {
	public static String WebURL;
	public WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
			if (AppState.downloadHelper == null) return;
			AppState.downloadHelper.addTask(url, URLUtil.guessFileName(url, contentDisposition, mimetype), AppState.selectedApp);
			startActivity(new Intent(this, DownList.class));
		});
		setContentView(webView);
		webView.loadUrl(WebURL);
	}
}
