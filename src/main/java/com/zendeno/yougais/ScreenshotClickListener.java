/*
 * Collects the bitmap of every ImageButton in screenshotLayout, in child order, into Screenshot's
 * static list, then starts Screenshot.
 */
package com.zendeno.yougais;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;

/** Opens the screenshots in the Screenshot viewer, at the one tapped. */
public class ScreenshotClickListener implements View.OnClickListener {
	public final AppActivity activity;

	public ScreenshotClickListener(AppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ArrayList<Bitmap> shots = new ArrayList<Bitmap>();
		for (int i = 0; i < activity.screenshotLayout.getChildCount(); i++) {
			// Every child must be an ImageButton holding a BitmapDrawable, or the casts throw.
			ImageButton shot = (ImageButton) activity.screenshotLayout.getChildAt(i);
			shots.add(((BitmapDrawable) shot.getDrawable()).getBitmap());
			// The match is by identity with the tapped view, so a tap on the third button sets
			// Screenshot.id to 2.
			if (shot == v) Screenshot.id = i;
		}
		Screenshot.bitmaps = shots;
		activity.startActivity(new Intent().setClass(activity, Screenshot.class));
	}
}
