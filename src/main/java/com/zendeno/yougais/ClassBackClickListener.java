/*
 * Return handler of the category screen: it resets YgsActivity.selectedRowId to -1, leaves the
 * chosen category as it was, and reopens the list.
 */
package com.zendeno.yougais;

import android.view.View;

/** Back to the list, as the back key does. */
public class ClassBackClickListener implements View.OnClickListener {
	public final ClassActivity activity;

	public ClassBackClickListener(ClassActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		YgsActivity.selectedRowId = -1L;
		activity.openYgsActivity();
	}
}
