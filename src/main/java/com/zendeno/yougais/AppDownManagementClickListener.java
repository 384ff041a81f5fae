/*
 * Click handler on the app detail screen that opens the download management screen on top, keeping
 * the detail screen in the back stack.
 */
package com.zendeno.yougais;

import android.content.Intent;
import android.view.View;

/** Opens the current downloads (DownManagement). */
public class AppDownManagementClickListener implements View.OnClickListener {
	public final AppActivity activity;

	public AppDownManagementClickListener(AppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent().setClass(activity, DownManagement.class));
	}
}
