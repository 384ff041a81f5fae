/*
 * A click listener with an empty body: it takes taps on the view it is set on and does nothing
 * with them.
 */
package com.zendeno.yougais;

import android.view.View;

/** Takes the taps on the screen while an install runs. */
public class ProgressBackgroundClickListener implements View.OnClickListener {
	public ProgressBackgroundClickListener(Installer installer) {
	}

	@Override
	public void onClick(View v) {
	}
}
