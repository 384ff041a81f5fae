/*
 * Sends the same request as UpdateCheckThread but posts message 2, so the answer leads to
 * promptUpdate(true) and no progress dialog is dismissed.
 */
package com.zendeno.yougais;

import app.helpers.HttpClient;

/** Fetches the version information (v.aspx) for the launch-time prompt. */
public class VersionFetchThread extends Thread {
	public final YgsActivity activity;

	public VersionFetchThread(YgsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.versionInfo = HttpClient.request("http://catalog.example:888/10/v.aspx?v=" + YgsActivity.appVersion, null, "utf-8");
		activity.handler.sendEmptyMessage(2);
	}
}
