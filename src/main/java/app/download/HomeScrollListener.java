/*
 * Drives Home's main list. onScroll shows tab1TopView once the list has scrolled past the banner
 * height, and onScrollStateChanged loads the next page of apps on a background thread when
 * scrolling stops near the end. home.loading blocks overlapping loads, and home.startPageIndex
 * names the next page, where 0 stops paging.
 */
package app.download;

import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import app.helpers.AppUtils;
import app.helpers.HttpClient;

import com.zendeno.yougais.Home;
import com.zendeno.yougais.R;

import java.util.HashMap;

public class HomeScrollListener implements AbsListView.OnScrollListener {
	public final Home a_4;

	public HomeScrollListener(Home home) {
		this.a_4 = home;
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		Home home = a_4;
		// scroll offset of the list in pixels
		View c = home.mainList.getChildAt(0);
		// The offset assumes all rows share the first child's height: first position 3, height 100
		// and top -40 give 3*100+40 = 340.
		int s = 0;
		if (c != null) {
			int f = home.mainList.getFirstVisiblePosition();
			s = -c.getTop() + f * c.getHeight();
		}
		// Visibility 0 is VISIBLE and 8 is GONE; each is set only when the view is not already in
		// that state.
		if (home.bannerHeight < s) {
			if (home.tab1TopView.getVisibility() != 0) {
				home.tab1TopView
						.setVisibility(0);
			}
		} else if (home.tab1TopView.getVisibility() != 8) {
			home.tab1TopView
					.setVisibility(8);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		final Home home = a_4;
		if (!home.loading && home.startPageIndex > 0) {
			// load the next page when near the end of the list
			if (view.getLastVisiblePosition() > view.getCount() - 10) {
				// This is set before the thread starts so later scroll stops are skipped while a
				// page loads; the thread clears it at the end.
				home.loading = true;
				new Thread() {
					@Override
					public void run() {
						home.uiHandler
								.sendEmptyMessage(6);
						String msg = HttpClient.request("http://appserver.example:888/20/L.aspx?p="
								+ home.startPageIndex, null,
								"utf-8");
						// startPageIndex advances only after a successful reply, so a failed
						// request fetches the same page again next time.
						if (msg != null && msg.startsWith("<item>")) {
							home.startPageIndex++;
							// Splitting on <item> leaves an empty first piece, which the <title>
							// check skips. Each real item becomes a row sent as message 10 and
							// queued for icon loading.
							String[] items = msg.split("<item>");
							for (String item : items) {
								if (item.contains("<title>")) {
									String id = AppUtils.extractTag(item, "id");
									String icon2 = AppUtils.extractTag(item,
											"icon");
									HashMap<String, Object> gi = new HashMap<String, Object>();
									gi.put("id", id);
									gi.put("title", AppUtils.extractTag(item,
											"title"));
									gi.put("icon", R.drawable.ic_launcher);
									gi.put("icon2", icon2);
									gi.put("info", AppUtils.extractTag(item,
											"info"));
									gi.put("version", AppUtils.extractTag(item,
											"version"));
									gi.put("platform", AppUtils.extractTag(item,
											"platform"));
									gi.put("sm",
											"["
													+ gi.get("version")
													+ "]"
													+ AppUtils.extractTag(item,
															"sm"));
									gi.put("down", AppUtils.extractTag(item,
											"down"));
									gi.put("downurl", AppUtils.extractTag(item,
											"downurl"));
									gi.put("uptime", AppUtils.extractTag(item,
											"uptime"));
									Message message = new Message();
									message.what = 10;
									message.obj = gi;
									home.uiHandler
											.sendMessage(message);
									home.imageLoader.addTask(icon2,
											2, gi);
								}
							}
							home.uiHandler
									.sendEmptyMessage(3);
						} else if (msg != null && msg.startsWith("</Empty>")) {
							// An empty marker sets the index to 0, which stops paging because the
							// outer check needs it above 0.
							home.startPageIndex = 0;
						}
						home.uiHandler
								.sendEmptyMessage(5);
						home.imageLoader.start();
						home.loading = false;
					}

				}.start();
			}
		}
	}

}
