/*
 * Inherits AboutOkListener's click handling for YgsActivity unchanged.
 */
package com.zendeno.yougais;

/** Closes the dialog, as AboutOkListener does. */
public class PromptCancelClickListener extends AboutOkListener {
	public PromptCancelClickListener(YgsActivity activity) {
		super(activity);
	}
}
