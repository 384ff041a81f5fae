/*
 * Reads the trimmed search text into YgsActivity.keyword, then reloads the list and fetches its
 * first page.
 */
package com.zendeno.yougais;

import android.view.View;

/** Searches the list for the box's text; the hint replaces the tabs while a keyword is set. */
public class SearchButtonListener implements View.OnClickListener {
	public final YgsActivity activity;

	public SearchButtonListener(YgsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.keyword = activity.searchEdit.getText().toString().trim();
		// An empty or blank box still reloads the list, but it leaves the hint and tabs exactly as
		// they were.
		if (activity.keyword.length() != 0) {
			activity.searchHintText.setText("搜索：" + activity.keyword);
			activity.searchHintText.setVisibility(View.VISIBLE);
			activity.tabScroll.setVisibility(View.GONE);
		}
		activity.reloadList();
		activity.listController.loadPage();
	}
}
