/*
 * Loops every 4 seconds while home.running is true, which run itself sets on start. Each tick
 * posts message 4 to uiHandler and, when searchHints exists, picks a random searchHint and posts
 * message 9.
 */
package app.download;

import app.helpers.AppUtils;

import com.zendeno.yougais.Home;

public class HomeRotateThread extends Thread {
	public final Home home;

	public HomeRotateThread(Home home) {
		this.home = home;
	}

	@Override
	public void run() {
		home.running = true;
		while (home.running) {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// A tick that finds paused cleared only sets it again, so message 4 waits one tick
			// after a banner swipe.
			if (! home.paused) {
				home.paused = true;
			} else {
				home.uiHandler.sendEmptyMessage(4);
			}
			if (AppState.searchHints != null) {
				AppState.searchHint = AppState.searchHints[AppUtils.randomInt(
								0, AppState.searchHints.length - 1)];
				home.uiHandler.sendEmptyMessage(9);
			}
		}
	}
}
