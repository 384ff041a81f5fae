/*
 * A touch listener on each download link. On finger lift, the link address kept in the view's tag
 * becomes Webview's page. appMap builds the app record that Webview's download listener passes to
 * the download manager with each new task.
 */
package com.zendeno.yougais;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import app.download.AppState;
import app.helpers.AppUtils;

import java.util.HashMap;

/** A download link opens in Webview, which hands its file to the download manager for this app. */
public class DownloadLinkTouchListener implements View.OnTouchListener {
	public final AppActivity activity;

	public DownloadLinkTouchListener(AppActivity activity) {
		this.activity = activity;
	}

	/** The app shown, as the download manager keeps an app. */
	public static HashMap<String, Object> appMap(AppActivity activity) {
		HashMap<String, Object> app = new HashMap<String, Object>();
		// The id comes from the row picked in YgsActivity's list rather than from appInfo; every
		// other value is a tag read by name from appInfo.
		app.put("id", String.valueOf(YgsActivity.selectedRowId));
		for (String key : new String[]{"title", "icon", "version", "uptime"}) {
			app.put(key, AppUtils.extractTag(activity.appInfo, key));
		}
		app.put("icon2", app.get("icon"));
		// icon2 repeats icon. info joins className and size with two spaces and adds MB, so
		// className Games with size 12 gives "Games  12MB".
		app.put("info", AppUtils.extractTag(activity.appInfo, "className") + "  " + AppUtils.extractTag(activity.appInfo, "size") + "MB");
		app.put("downurl", AppUtils.extractTag(activity.appInfo, "source"));
		return app;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Webview.WebURL = v.getTag().toString();
			AppState.selectedApp = appMap(activity);
			activity.startActivity(new Intent().setClass(activity, Webview.class));
		}
		return true;
	}
}
