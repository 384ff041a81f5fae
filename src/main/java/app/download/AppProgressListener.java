/*
 * Forwards ImageLoader progress to the App's messageHandler as message 2, with current in arg1 and
 * total in arg2; onComplete does nothing.
 */
package app.download;

import android.os.Message;

import app.helpers.ImageLoader;

import com.zendeno.yougais.App;

public class AppProgressListener implements ImageLoader.Callback {

	public final App app;

	public AppProgressListener(App app) {
		this.app = app;
	}

	@Override
	public void onProgress(int current, int total) {
		Message msg = new Message();
		msg.arg1 = current;
		msg.arg2 = total;
		msg.what = 2;
		app.messageHandler.sendMessage(msg);
	}

	@Override
	public void onComplete(int total) {
	}

}
