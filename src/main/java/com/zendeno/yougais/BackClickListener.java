/*
 * Generic back handler that finishes whichever activity it was built with, usable for back buttons
 * on any screen.
 */
package com.zendeno.yougais;

import android.app.Activity;
import android.view.View;

/** Closes the screen. */
public class BackClickListener implements View.OnClickListener {
	public final Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
