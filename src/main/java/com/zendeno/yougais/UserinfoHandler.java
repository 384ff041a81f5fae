/*
 * Brings Userinfo's background results onto its thread. Code 1 hides the progress bar and shows
 * the profile text in msg.obj. Code 2 applies the picture whose index ImageLoadCallback put in
 * arg1.
 */
package com.zendeno.yougais;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/** 1: the profile arrived, 2: its picture at task arg1 is loaded. */
public class UserinfoHandler extends Handler {
	public final Userinfo userinfo;

	public UserinfoHandler(Userinfo userinfo) {
		this.userinfo = userinfo;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			userinfo.progressBar.setVisibility(View.GONE);
			Userinfo.showUserInfo(userinfo, (String) msg.obj);
		} else if (msg.what == 2) {
			Userinfo.applyImage(userinfo, msg.arg1);
		}
	}
}
