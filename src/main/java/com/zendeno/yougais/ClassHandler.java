/*
 * Main-thread handler for ClassActivity that hands CategoryLoader's reply to showCategories;
 * message codes other than 1 are ignored.
 */
package com.zendeno.yougais;

import android.os.Handler;
import android.os.Message;

/** 1: the categories arrived; they are shown in rows. */
public class ClassHandler extends Handler {
	public final ClassActivity activity;

	public ClassHandler(ClassActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			ClassActivity.showCategories(activity, (String) msg.obj);
		}
	}
}
