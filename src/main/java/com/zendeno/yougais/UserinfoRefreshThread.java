/*
 * On a background thread, fetches the profile for Userinfo.userId using the signed-in user's
 * token, and posts the answer to UserinfoHandler as message 1.
 */
package com.zendeno.yougais;

import android.os.Message;

import app.download.AppState;
import app.helpers.HttpClient;

/** Fetches the profile shown (Userinfo.userId); the answer goes to the handler (1). */
public class UserinfoRefreshThread extends Thread {
	public final Userinfo userinfo;

	public UserinfoRefreshThread(Userinfo userinfo) {
		this.userinfo = userinfo;
	}

	@Override
	public void run() {
		String data = HttpClient.request("http://portal.example/b/u/user.aspx?i=" + Userinfo.userId + "&t=" + AppState.userToken, null, "utf-8");
		// A null answer, or one not starting with <user>, posts nothing, so the handler is never
		// called and the screen is not updated.
		if (data != null && data.startsWith("<user>")) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = data;
			userinfo.handler.sendMessage(msg);
		}
	}
}
