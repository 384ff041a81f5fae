/*
 * Click handler on the list screen's category tab. The list activity finishes after starting
 * ClassActivity, so going back from the categories does not return to it.
 */
package com.zendeno.yougais;

import android.content.Intent;
import android.view.View;

/** Opens the categories; ClassActivity starts the list again with the one picked. */
public class CategoryTabListener implements View.OnClickListener {
	public final YgsActivity activity;

	public CategoryTabListener(YgsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent().setClass(activity, ClassActivity.class));
		activity.finish();
	}
}
