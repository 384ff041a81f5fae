package com.zendeno.yougais;

import android.content.DialogInterface;

/** Closes the dialog. */
public class UpdateCancelClickListener implements DialogInterface.OnClickListener {
	public UpdateCancelClickListener(YgsActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
