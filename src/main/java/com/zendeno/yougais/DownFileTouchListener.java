/*
 * A touch listener that starts DownFileList from the DownManagement screen when the finger lifts.
 */
package com.zendeno.yougais;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

/** Opens the file list (DownFileList). */
public class DownFileTouchListener implements View.OnTouchListener {
	public final DownManagement management;

	public DownFileTouchListener(DownManagement management) {
		this.management = management;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			management.startActivity(new Intent().setClass(management, DownFileList.class));
		}
		// Returning true consumes every event of the gesture, so the view's own touch handling is
		// never reached.
		return true;
	}
}
