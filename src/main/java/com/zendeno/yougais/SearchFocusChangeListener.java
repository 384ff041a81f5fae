/*
 * Calls selectAll on searchEdit when focus arrives; losing focus does nothing.
 */
package com.zendeno.yougais;

import android.view.View;

/** The search box's text is selected when it takes the focus, to be typed over. */
public class SearchFocusChangeListener implements View.OnFocusChangeListener {
	public final YgsActivity activity;

	public SearchFocusChangeListener(YgsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) activity.searchEdit.selectAll();
	}
}
