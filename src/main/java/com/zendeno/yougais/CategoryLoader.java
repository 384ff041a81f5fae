/*
 * Worker thread that fetches the category list and posts the raw reply to ClassActivity's handler
 * as message 1; when the request fails nothing is posted.
 */
package com.zendeno.yougais;

import android.os.Message;

import app.helpers.HttpClient;

/** Fetches the categories (comma-separated) for ClassActivity. */
public class CategoryLoader extends Thread {
	public final ClassActivity activity;

	public CategoryLoader(ClassActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String categories = HttpClient.request("http://catalog.example:888/10/Class.aspx", null, "utf-8");
		if (categories != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = categories;
			activity.handler.sendMessage(msg);
		}
	}
}
