/*
 * A handler that redraws the DownManagement list through DownManagement.updateList when
 * DownListThread posts message 1; any other code is ignored.
 */
package com.zendeno.yougais;

import android.os.Handler;
import android.os.Message;

/** 1: DownBroadcast was refreshed; the list follows it. */
public class DownHandler extends Handler {
	public final DownManagement management;

	public DownHandler(DownManagement management) {
		this.management = management;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			DownManagement.updateList(management);
		}
	}
}
