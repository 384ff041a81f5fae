/*
 * Empties both the box and the keyword, then reloads and fetches so the list returns without a
 * keyword. The search hint and tabs are not touched here.
 */
package com.zendeno.yougais;

import android.view.View;

/** Clears the keyword and lists again. */
public class SearchClearListener implements View.OnClickListener {
	public final YgsActivity activity;

	public SearchClearListener(YgsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.searchEdit.setText("");
		activity.keyword = "";
		activity.reloadList();
		activity.listController.loadPage();
	}
}
