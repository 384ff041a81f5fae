package com.zendeno.yougais;

import android.content.DialogInterface;

/** Closes the dialog. */
public class LatestVersionOkListener implements DialogInterface.OnClickListener {
	public LatestVersionOkListener(YgsActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
