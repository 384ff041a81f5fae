package com.zendeno.yougais;

import android.view.View;

/** Lists newest first. */
public class LatestTabListener implements View.OnClickListener {
	public final YgsActivity activity;

	public LatestTabListener(YgsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sortOrder = "up";
		activity.reloadList();
		activity.listController.loadPage();
	}
}
