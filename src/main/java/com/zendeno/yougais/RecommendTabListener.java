package com.zendeno.yougais;

import android.view.View;

/** Lists the recommended ones. */
public class RecommendTabListener implements View.OnClickListener {
	public final YgsActivity activity;

	public RecommendTabListener(YgsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sortOrder = "tj";
		activity.reloadList();
		activity.listController.loadPage();
	}
}
