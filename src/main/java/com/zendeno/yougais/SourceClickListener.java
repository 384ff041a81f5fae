/*
 * Loads appInfo's source tag as Webview's page and sets AppState.selectedApp through appMap, so a
 * download started from that page is filed under this app, as with a download link.
 */
package com.zendeno.yougais;

import android.content.Intent;
import android.view.View;

import app.download.AppState;
import app.helpers.AppUtils;

/** Opens the app's source page in Webview. */
public class SourceClickListener implements View.OnClickListener {
	public final AppActivity activity;

	public SourceClickListener(AppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Webview.WebURL = AppUtils.extractTag(activity.appInfo, "source");
		AppState.selectedApp = DownloadLinkTouchListener.appMap(activity);
		activity.startActivity(new Intent().setClass(activity, Webview.class));
	}
}
