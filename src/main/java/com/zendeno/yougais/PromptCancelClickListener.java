package com.zendeno.yougais;

import android.content.DialogInterface;

/** Closes the dialog. */
public class PromptCancelClickListener implements DialogInterface.OnClickListener {
	public PromptCancelClickListener(YgsActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
