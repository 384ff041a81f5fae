/*
 * Forwards ImageLoader progress to Home's uiHandler as message 7, with current in arg1 and total
 * in arg2; onComplete does nothing.
 */
package app.download;

import android.os.Message;

import app.helpers.ImageLoader;

import com.zendeno.yougais.Home;

public class HomeProgressListener implements ImageLoader.Callback {
	public final Home home;

	public HomeProgressListener(Home home) {
		this.home = home;
	}

	@Override
	public void onProgress(int current, int total) {
		Message msg = new Message();
		msg.arg1 = current;
		msg.arg2 = total;
		msg.what = 7;
		home.uiHandler.sendMessage(msg);
	}

	@Override
	public void onComplete(int total) {
	}

}
