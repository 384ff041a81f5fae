package com.zendeno.yougais;

import android.content.DialogInterface;

/** Closes the dialog. */
public class CopyrightOkListener implements DialogInterface.OnClickListener {
	public CopyrightOkListener(YgsActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
