/*
 * A tab click listener shared by the tab subclasses. It stores its sortOrder on YgsActivity, then
 * calls reloadList and loadPage so the list is fetched again in that order.
 */
package com.zendeno.yougais;

import android.view.View;

/** Lists newest first; the other tabs list in their own order. */
public class LatestTabListener implements View.OnClickListener {
	public final YgsActivity activity;
	public final String sortOrder;

	public LatestTabListener(YgsActivity activity) {
		// The one-argument form uses the sort order "up".
		this(activity, "up");
	}

	public LatestTabListener(YgsActivity activity, String sortOrder) {
		this.activity = activity;
		this.sortOrder = sortOrder;
	}

	@Override
	public void onClick(View v) {
		activity.sortOrder = sortOrder;
		activity.reloadList();
		activity.listController.loadPage();
	}
}
