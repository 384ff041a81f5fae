/*
 * Main-thread handler for AppActivity that turns loader messages into view changes, so the loader
 * thread never touches views itself.
 */
package com.zendeno.yougais;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/** 2: waiting for the details (no downloads yet), 1: the details arrived, 3: a screenshot (obj, id arg1). */
public class AppInfoHandler extends Handler {
	public final AppActivity activity;

	public AppInfoHandler(AppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				AppActivity.showAppInfo(activity);
				// The download button is enabled only after the details are shown.
				activity.downloadButton.setEnabled(true);
				break;
			case 2:
				activity.downloadButton.setEnabled(false);
				activity.downloadListLayout.setVisibility(View.GONE);
				break;
			case 3:
				// arg1 counts screenshots starting from 1.
				AppActivity.addScreenshot(activity, (String) msg.obj, msg.arg1);
				break;
		}
	}
}
