/*
 * A click listener on YgsActivity's search box that calls selectAll, so the next typing replaces
 * all of the current text.
 */
package com.zendeno.yougais;

import android.view.View;

/** A tap on the search box selects its text, to be typed over. */
public class SearchClickListener implements View.OnClickListener {
	public final YgsActivity activity;

	public SearchClickListener(YgsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.searchEdit.selectAll();
	}
}
