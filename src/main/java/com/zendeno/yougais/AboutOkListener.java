/*
 * Dialog button handler that only dismisses the dialog it belongs to; the activity argument is not
 * kept.
 */
package com.zendeno.yougais;

import android.content.DialogInterface;

/** Closes the dialog. */
public class AboutOkListener implements DialogInterface.OnClickListener {
	public AboutOkListener(YgsActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
