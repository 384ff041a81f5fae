/*
 * Loads further comment pages for the App screen when scrolling stops near the end of the list.
 * app.loaded blocks overlapping requests, and app.commentPage holds the last page fetched, where 0
 * means paging has stopped.
 */
package app.download;

import android.os.Message;
import android.widget.AbsListView;

import app.helpers.HttpClient;

import com.zendeno.yougais.App;

public class AppScrollListener implements AbsListView.OnScrollListener {
	public final App app;

	public AppScrollListener(App app) {
		this.app = app;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!app.loaded && app.commentPage > 0) {
			// load the next page when near the end of the list
			if (view.getLastVisiblePosition() > view.getCount() - 10) {
				// This is set before the thread starts so that later scroll stops are skipped
				// while a request runs; the thread clears it at the end.
				app.loaded = true;
				new Thread() {
					@Override
					public void run() {
						app.commentPage++;
						String msg = HttpClient.request("http://appserver.example:888/20/p.aspx?p="
								+ app.commentPage + "&i="
								+ App.appinfo.get("id"), null, "utf-8");
						if (msg != null && msg.startsWith("<item>")) {
							Message message = new Message();
							message.what = 6;
							message.obj = msg;
							app.messageHandler.sendMessage(message);
						} else if (msg != null && msg.startsWith("</Empty>")) {
							app.commentPage = 0;
						} else {
							// Any other reply, including null, undoes the increment, so the same
							// page is requested again on the next scroll stop.
							app.commentPage--;
						}
						app.loaded = false;
					}
				}.start();
			}
		}
	}

}
