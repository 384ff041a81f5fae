/*
 * Adds no behaviour of its own: the click opens versionInfo's url exactly as
 * UpdateDownloadClickListener does.
 */
package com.zendeno.yougais;

/** The launch-time prompt's download: as the update check's. */
public class PromptDownloadClickListener extends UpdateDownloadClickListener {
	public PromptDownloadClickListener(YgsActivity activity) {
		super(activity);
	}
}
