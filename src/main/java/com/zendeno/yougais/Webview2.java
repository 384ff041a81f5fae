/*
 * An activity holding one full-screen WebView with JavaScript enabled. pageUrl supplies the
 * address, and a subclass can override it.
 */
package com.zendeno.yougais;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the page named by the "WebURL" extra. */
public class Webview2 extends AppCompatActivity {
	public WebView webView;

	public String pageUrl() {
		return getIntent().getStringExtra("WebURL");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so it comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(pageUrl());
	}
}
