/*
 * Worker thread that fetches the chosen app's details once and stores the reply on the activity.
 * It then posts message 1, followed by one message 3 per screenshot address.
 */
package com.zendeno.yougais;

import android.os.Message;

import app.helpers.AppUtils;
import app.helpers.HttpClient;

/**
 * Fetches the details of the app picked in YgsActivity (selectedRowId), then has the handler
 * add each screenshot.
 */
public class AppInfoLoader extends Thread {
	public final AppActivity activity;

	public AppInfoLoader(AppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String info = HttpClient.request("http://catalog.example:888/10/App.aspx?i=" + YgsActivity.selectedRowId, null, "utf-8");
		if (info == null || !info.startsWith("<app>")) return;
		// Stored before message 1 is sent, so the handler reads this reply.
		activity.appInfo = info;
		activity.handler.sendEmptyMessage(1);
		String[] shots = AppUtils.extractTag(info, "imgurl").split(AppActivity.delimiter);
		for (int index = 0; index < shots.length; index++) {
			if (shots[index].length() == 0) continue;
			Message msg = new Message();
			msg.what = 3;
			// Numbers keep their list positions, so empty entries leave gaps: entries "a", "", "b"
			// send 1 and 3.
			msg.arg1 = index + 1;
			msg.obj = shots[index];
			activity.handler.sendMessage(msg);
		}
	}
}
