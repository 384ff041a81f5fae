package com.zendeno.yougais;

import android.view.View;

/** Lists the featured ones. */
public class FeaturedTabListener implements View.OnClickListener {
	public final YgsActivity activity;

	public FeaturedTabListener(YgsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sortOrder = "jp";
		activity.reloadList();
		activity.listController.loadPage();
	}
}
