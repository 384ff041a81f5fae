/*
 * An editor action listener on Login's password field.
 */
package com.zendeno.yougais;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's go (or done) on the password signs in. */
public class PasswordEditorActionListener implements TextView.OnEditorActionListener {
	public final Login login;

	public PasswordEditorActionListener(Login login) {
		this.login = login;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Other actions return false and are left to the field. Go and done are always consumed,
		// but they start a login only while login.ready is true, so repeated presses do not send
		// again.
		if (actionId != EditorInfo.IME_ACTION_GO && actionId != EditorInfo.IME_ACTION_DONE) return false;
		if (login.ready) login.startLogin();
		return true;
	}
}
