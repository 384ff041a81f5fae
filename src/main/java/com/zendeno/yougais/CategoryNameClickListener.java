/*
 * The view's tag must hold the category. It is stored in YgsActivity's static field before
 * openYgsActivity runs, so the order of these calls matters.
 */
package com.zendeno.yougais;

import android.view.View;

/** A row's first cell: its category (the tag) is picked and the list shown again. */
public class CategoryNameClickListener implements View.OnClickListener {
	public final ClassActivity activity;

	public CategoryNameClickListener(ClassActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		YgsActivity.category = v.getTag().toString();
		activity.openYgsActivity();
	}
}
