/*
 * Shows a fixed network-error screen: a titled top bar whose back button closes the activity, over
 * background and shadow colours read from AppState when the screen is created.
 */
package com.zendeno.yougais;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.download.AppState;

public class LinkError extends AppCompatActivity {
	public TextView titleView;
	public ImageButton backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, as window features must be.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ui_linkerror);
		
	    backButton = (ImageButton) findViewById(R.id.ui_s_top_backIng);
	    backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
	    });
	    titleView = (TextView) findViewById(R.id.ui_s_top_title);
	    titleView.setText("网络异常");
		findViewById(R.id.ui_s_background).setBackgroundColor(AppState.backgroundColor);
		findViewById(R.id.ui_s_backgroundShadow).setBackgroundColor(AppState.shadowColor);
	}
}
