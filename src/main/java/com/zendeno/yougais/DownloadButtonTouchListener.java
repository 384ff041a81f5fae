/*
 * A touch listener on AppActivity's download button that switches downloadListLayout between
 * VISIBLE and GONE on each finger lift.
 */
package com.zendeno.yougais;

import android.view.MotionEvent;
import android.view.View;

/** Shows or hides the app's download links. */
public class DownloadButtonTouchListener implements View.OnTouchListener {
	public final AppActivity activity;

	public DownloadButtonTouchListener(AppActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A disabled button still consumes its touches, but it never toggles the panel.
		if (event.getAction() == MotionEvent.ACTION_UP && v.isEnabled()) {
			View list = activity.downloadListLayout;
			list.setVisibility(list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
		return true;
	}
}
