/*
 * Inherits AboutOkListener's click handling for YgsActivity unchanged.
 */
package com.zendeno.yougais;

/** Closes the dialog, as AboutOkListener does. */
public class LatestVersionOkListener extends AboutOkListener {
	public LatestVersionOkListener(YgsActivity activity) {
		super(activity);
	}
}
