/*
 * Inherits onClick unchanged, so pressing the button only dismisses the dialog.
 */
package com.zendeno.yougais;

/** Closes the dialog, as AboutOkListener does. */
public class CopyrightOkListener extends AboutOkListener {
	public CopyrightOkListener(YgsActivity activity) {
		super(activity);
	}
}
