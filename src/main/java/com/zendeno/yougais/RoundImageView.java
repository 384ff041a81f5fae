/*
 * An ImageView subclass that clips its canvas to a circle before the normal image drawing.
 */
package com.zendeno.yougais;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn inside the largest circle that fits it. */
public class RoundImageView extends ImageView {
	/**
	 * One Path is reused for every draw, and reset clears the previous circle so a resized view
	 * does not keep two.
	 */
	public final Path clip = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		clip.reset();
		// For a 200 by 120 view, the circle is centred at (100, 60) with radius 60.
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}
