/*
 * An item click listener for the DownManagement list that starts DownList for every row. The
 * position and id are not read, so every row leads to the same screen.
 */
package com.zendeno.yougais;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** A download opens the download list, where it can be paused or resumed. */
public class DownItemClickListener implements AdapterView.OnItemClickListener {
	public final DownManagement management;

	public DownItemClickListener(DownManagement management) {
		this.management = management;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		management.startActivity(new Intent().setClass(management, DownList.class));
	}
}
