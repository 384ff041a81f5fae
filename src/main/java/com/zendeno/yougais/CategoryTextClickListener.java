/*
 * Behaves like CategoryNameClickListener for the row's other cell: the tag's category goes into
 * YgsActivity.category, then the list is reopened.
 */
package com.zendeno.yougais;

import android.view.View;

/** A row's second cell: its category (the tag) is picked and the list shown again. */
public class CategoryTextClickListener implements View.OnClickListener {
	public final ClassActivity activity;

	public CategoryTextClickListener(ClassActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		YgsActivity.category = v.getTag().toString();
		activity.openYgsActivity();
	}
}
