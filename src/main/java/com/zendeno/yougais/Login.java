/*
 * Login screen that copies the account and password fields and starts a LoginThread. The ready
 * flag lets only one attempt run until resetReady sets it back. The "forgot password" and
 * "register" links open the shared Webview after setting its static URL.
 */
package com.zendeno.yougais;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.download.AppState;
import app.helpers.AppUtil;

public class Login extends Activity implements View.OnClickListener {

	private LinearLayout loginButton;
	private TextView forgetButton;
	private TextView registerButton;
	private EditText accountInput;
	private EditText passwordInput;

	ProgressBar progressBar;

	boolean ready = true;
	Handler handler = new LoginHandler(this);
	String account;
	String password;

	/**
	 * Takes a copy of both inputs into fields, shows the progress bar (0 is View.VISIBLE), hides
	 * the keyboard and only then starts the thread.
	 */
	final void startLogin() {
		ready = false;
		account = accountInput.getText().toString();
		password = passwordInput.getText().toString();
		progressBar.setVisibility(0);

		View view = this.getWindow().peekDecorView();
		// peekDecorView returns null when the window has no decor yet, and in that case the
		// keyboard step is skipped.
		if (view != null) {
		    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		    inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0); 
		}
		
		new LoginThread(this).start();
	}

	/**
	 * This is the only place in this class that sets ready back to true. Until it is called, taps
	 * on the login button are ignored.
	 */
	static void resetReady(Login login) {
		login.ready = true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ui_login_go:
			if (ready) {
				startLogin();
			}
			break;
		case R.id.ui_login_forget:
			// Webview.WebURL is a static field, so it must be set before the Webview activity
			// starts. selectedApp is cleared for the same screen.
			Webview.WebURL = "http://portal.example/b/login.aspx?t=Quit#page_3";
			AppState.selectedApp = null;
			this.startActivity(new Intent().setClass(this, Webview.class));
			break;
		case R.id.ui_login_registered:
			Webview.WebURL = "http://portal.example/b/login.aspx?t=Quit#page_2";
			AppState.selectedApp = null;
			this.startActivity(new Intent().setClass(this, Webview.class));
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// If the shared app state is missing, the app restarts and this screen finishes without
		// binding any views.
		if (AppState.helperApps == null || AppState.appConfig == null) {
			AppUtil.restartApp(this);
			this.finish();
		} else {
			this.setContentView(R.layout.ui_login);
			this.accountInput = (EditText) this.findViewById(R.id.ui_login_account);
			this.passwordInput = (EditText) this.findViewById(R.id.ui_login_password);

			this.loginButton = (LinearLayout) this.findViewById(R.id.ui_login_go);
			this.forgetButton = (TextView) this.findViewById(R.id.ui_login_forget);
			this.registerButton = (TextView) this.findViewById(R.id.ui_login_registered);

			this.progressBar = (ProgressBar) this.findViewById(R.id.ui_login_progressBar1);
			
			this.loginButton.setOnClickListener(this);
			this.forgetButton.setOnClickListener(this);
			this.registerButton.setOnClickListener(this);
			this.passwordInput.setOnEditorActionListener(new PasswordEditorActionListener(this));
		}
	}

}
