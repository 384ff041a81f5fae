/*
 * Fetches details for the id in App.appinfo off the UI thread and posts the reply text to the
 * App's messageHandler as message 1.
 */
package app.download;

import android.os.Message;

import app.helpers.HttpClient;

import com.zendeno.yougais.App;

public class AppInfoFetchThread extends Thread {
	public final App app;

	public AppInfoFetchThread(App app) {
		this.app = app;
	}

	@Override
	public void run() {
		String resp;
		resp = HttpClient.request("http://appserver.example:888/20/app.aspx?i="
				+ App.appinfo.get("id"), null, "utf-8");
		// A null reply, or one that lacks either marker, is dropped without posting anything.
		if (resp != null && resp.startsWith("<ys>") && resp.contains("</ys3>")) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = resp;
			app.messageHandler.sendMessage(msg);
		}
	}
}
