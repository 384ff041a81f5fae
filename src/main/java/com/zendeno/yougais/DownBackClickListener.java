/*
 * Back handler for the download screen that calls DownManagement.stopRunning first and only then
 * finishes the screen.
 */
package com.zendeno.yougais;

import android.view.View;

/** Closes DownManagement. */
public class DownBackClickListener implements View.OnClickListener {
	public final DownManagement management;

	public DownBackClickListener(DownManagement management) {
		this.management = management;
	}

	@Override
	public void onClick(View v) {
		DownManagement.stopRunning();
		management.finish();
	}
}
