/*
 * On finger lift, empties the static YgsActivity.category before ClassActivity.openYgsActivity
 * runs, so the cleared value is already in place when that screen opens.
 */
package com.zendeno.yougais;

import android.view.MotionEvent;
import android.view.View;

/** "Not selected": clears the category and shows the whole list again. */
public class NotSelectedTouchListener implements View.OnTouchListener {
	public final ClassActivity activity;

	public NotSelectedTouchListener(ClassActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			YgsActivity.category = "";
			activity.openYgsActivity();
		}
		// All touches are consumed, including the down and move events.
		return true;
	}
}
