/*
 * Takes LoginThread's message 1 on the handler's thread. It hides the progress bar and lets Login
 * accept input again. It then either toasts the failure or stores the user, opens Userinfo and
 * closes Login.
 */
package com.zendeno.yougais;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import app.download.AppState;
import app.helpers.AppUtil;
import app.helpers.AppUtils;

/** 1: the server's answer: the user, kept in AppState and config/xmlmine.bo, or its reason. */
public class LoginHandler extends Handler {
	public final Login login;

	public LoginHandler(Login login) {
		this.login = login;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 1) return;
		login.progressBar.setVisibility(View.GONE);
		Login.resetReady(login);
		String answer = (String) msg.obj;
		// A null answer gets the network toast. Any other answer not starting with <user> shows
		// the text of its <no> tag.
		if (answer == null || !answer.startsWith("<user>")) {
			Toast.makeText(login, answer == null ? "网络异常" : AppUtils.extractTag(answer, "no"), Toast.LENGTH_SHORT).show();
			return;
		}
		// parseInt throws NumberFormatException if the id tag is not a plain integer.
		AppState.userId = Integer.parseInt(AppUtils.extractTag(answer, "id"));
		AppState.userName = AppUtils.extractTag(answer, "name");
		AppState.userToken = AppUtils.extractTag(answer, "token");
		// The whole answer is written to config/xmlmine.bo, so later reads can use the same tags.
		AppUtil.writeFile(AppState.getFilesPath(login) + "config/xmlmine.bo", answer);
		// Userinfo's statics are set before it starts, so the new screen reads this user's id and
		// name.
		Userinfo.userId = AppState.userId;
		Userinfo.userName = AppState.userName;
		login.startActivity(new Intent().setClass(login, Userinfo.class));
		login.finish();
	}
}
