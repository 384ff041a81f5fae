/*
 * On a background thread, stores the raw version answer in activity.versionInfo, then posts
 * message 1 so UpdateMessageHandler dismisses the progress dialog and checks the answer.
 */
package com.zendeno.yougais;

import app.helpers.HttpClient;

/** Fetches the version information (v.aspx) for the menu's update check. */
public class UpdateCheckThread extends Thread {
	public final YgsActivity activity;

	public UpdateCheckThread(YgsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.versionInfo = HttpClient.request("http://catalog.example:888/10/v.aspx?v=" + YgsActivity.appVersion, null, "utf-8");
		activity.handler.sendEmptyMessage(1);
	}
}
