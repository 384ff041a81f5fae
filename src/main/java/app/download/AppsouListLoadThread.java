/*
 * Runs one page of an Appsou keyword search off the UI thread. It posts Appsou.keyword as form
 * data for appsou.page, sends each parsed item to barrageHandler as message 7 and queues its icon.
 * Messages 3 and 4 mark the start and end of the run.
 */
package app.download;

import android.os.Message;

import app.helpers.AppUtils;
import app.helpers.HttpClient;

import com.zendeno.yougais.Appsou;
import com.zendeno.yougais.R;

import java.util.HashMap;

public class AppsouListLoadThread extends Thread {
	public final Appsou appsou;

	public AppsouListLoadThread(Appsou appsou) {
		this.appsou = appsou;
	}

	@Override
	public void run() {
		appsou.barrageHandler
				.sendEmptyMessage(3);
		String msg = HttpClient.request("http://appserver.example:888/20/L.aspx?p="
						+ appsou.page,
						new StringBuilder().append("s=")
								.append(Appsou.keyword).toString(),
						"utf-8");
		// A reply that starts with <item> advances the page. Splitting on <item> leaves an empty
		// first piece, which the <title> check skips.
		if (msg != null && msg.startsWith("<item>")) {
			appsou.page++;
			String[] items = msg.split("<item>");
			for (String item : items) {
				if (item.contains("<title>")) {
					String id = AppUtils.extractTag(item, "id");
					String icon2 = AppUtils.extractTag(item, "icon");
					HashMap<String, Object> gi = new HashMap<String, Object>();
					gi.put("id", id);
					gi.put("title", AppUtils.extractTag(item, "title"));
					// icon holds a placeholder drawable, while icon2 keeps the remote icon address
					// for the loader.
					gi.put("icon", R.drawable.ic_launcher);
					gi.put("icon2", icon2);
					gi.put("info", AppUtils.extractTag(item, "info"));
					gi.put("version", AppUtils.extractTag(item, "version"));
					gi.put("platform", AppUtils.extractTag(item, "platform"));
					// The sm text gets the version in brackets in front, so version 1.2 and sm abc
					// give [1.2]abc.
					gi.put("sm",
							"["
									+ gi.get("version")
									+ "]"
									+ AppUtils.extractTag(item, "sm"));
					gi.put("down", AppUtils.extractTag(item, "down"));
					gi.put("downurl", AppUtils.extractTag(item, "downurl"));
					gi.put("uptime", AppUtils.extractTag(item, "uptime"));
					Message message = new Message();
					message.what = 7;
					message.obj = gi;
					appsou.barrageHandler
							.sendMessage(message);
					appsou.loader.addTask(icon2, 2,
							gi);
				}
			}
		} else if (msg != null && msg.startsWith("</Empty>")) {
			// An empty marker resets page to 0; a null or other reply leaves page unchanged.
			appsou.page = 0;
		}
		// These steps run whatever the reply was, so searching is cleared even after a failed
		// request.
		appsou.barrageHandler
				.sendEmptyMessage(4);
		appsou.loader.start();
		appsou.searching = false;
	}
}
