/*
 * Passes ImageLoader's progress on to Userinfo: each index is posted as arg1 of message 2, so
 * UserinfoHandler applies that picture on its own thread.
 */
package com.zendeno.yougais;

import android.os.Message;

import app.helpers.ImageLoader;

/** Hands each loaded picture's task to Userinfo's handler (2). */
public class ImageLoadCallback implements ImageLoader.Callback {
	public final Userinfo userinfo;

	public ImageLoadCallback(Userinfo userinfo) {
		this.userinfo = userinfo;
	}

	@Override
	public void onProgress(int index, int total) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = index;
		userinfo.handler.sendMessage(msg);
	}

	@Override
	public void onComplete(int total) {
	}
}
