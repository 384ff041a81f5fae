package com.zendeno.yougais;

import android.view.View;

/** Lists the hot ones. */
public class HotTabListener implements View.OnClickListener {
	public final YgsActivity activity;

	public HotTabListener(YgsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sortOrder = "hot";
		activity.reloadList();
		activity.listController.loadPage();
	}
}
