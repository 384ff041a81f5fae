/*
 * Fetches one image over HTTP through HttpClient.open and decodes it in a single blocking call, so
 * callers run it off the main thread.
 */
package com.zendeno.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.helpers.HttpClient;

import java.io.InputStream;
import java.net.HttpURLConnection;

/** Pictures by address for the older screens. */
public class ImageUtil {
	/** Fetches the picture from its address and decodes it; null if it can't. */
	public static Bitmap loadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = HttpClient.open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream in = conn.getInputStream();
			// Returns null for data that isn't an image, the same as on failure.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
