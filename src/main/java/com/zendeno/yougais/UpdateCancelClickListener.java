/*
 * Inherits AboutOkListener's click handling for YgsActivity unchanged.
 */
package com.zendeno.yougais;

/** Closes the dialog, as AboutOkListener does. */
public class UpdateCancelClickListener extends AboutOkListener {
	public UpdateCancelClickListener(YgsActivity activity) {
		super(activity);
	}
}
