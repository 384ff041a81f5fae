/*
 * A dialog button listener that reads the url tag from YgsActivity.versionInfo and starts an
 * ACTION_VIEW intent for it, leaving the system to pick the app that opens the address.
 */
package com.zendeno.yougais;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.helpers.AppUtils;

/** Hands the new version's package link to the system. */
public class UpdateDownloadClickListener implements DialogInterface.OnClickListener {
	public final YgsActivity activity;

	public UpdateDownloadClickListener(YgsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.extractTag(activity.versionInfo, "url"))));
	}
}
