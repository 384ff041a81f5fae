/*
 * Back control of the app detail screen; finishing AppActivity returns to the screen that started
 * it.
 */
package com.zendeno.yougais;

import android.view.View;

/** Closes the detail page. */
public class AppBackClickListener implements View.OnClickListener {
	public final AppActivity activity;

	public AppBackClickListener(AppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
