/*
 * Handles the version fetchers' messages on its thread. Code 1 comes from UpdateCheckThread: it
 * dismisses the progress dialog, then calls checkUpdate(true). Code 2 comes from
 * VersionFetchThread and calls promptUpdate(true).
 */
package com.zendeno.yougais;

import android.os.Handler;
import android.os.Message;

/** 1: the update check's answer (menu), 2: the launch-time check's answer. */
public class UpdateMessageHandler extends Handler {
	public final YgsActivity activity;

	public UpdateMessageHandler(YgsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.progressDialog.dismiss();
			activity.checkUpdate(true);
		} else if (msg.what == 2) {
			activity.promptUpdate(true);
		}
	}
}
