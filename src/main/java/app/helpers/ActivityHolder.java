/*
 * Wraps one activity reference so that it can be passed around as a single object.
 */
package app.helpers;

import android.app.Activity;

/** Holds the activity that starts the scanner and receives its result. */
public class ActivityHolder {
	public final Activity activity;

	public ActivityHolder(Activity activity) {
		this.activity = activity;
	}
}
