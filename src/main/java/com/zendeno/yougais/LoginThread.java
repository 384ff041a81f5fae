/*
 * On a background thread, sends the URL-encoded account and password to the login page and hands
 * the raw answer to LoginHandler as message 1.
 */
package com.zendeno.yougais;

import android.os.Message;
import android.net.Uri;

import app.helpers.HttpClient;

/** Sends the account and password; the answer goes to the handler (1). */
public class LoginThread extends Thread {
	public final Login login;

	public LoginThread(Login login) {
		this.login = login;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 1;
		// Uri.encode escapes & and =, so a password containing them stays a single p field.
		msg.obj = HttpClient.request("http://portal.example/b/login.aspx",
				"u=" + Uri.encode(login.account) + "&p=" + Uri.encode(login.password), "utf-8");
		login.handler.sendMessage(msg);
	}
}
