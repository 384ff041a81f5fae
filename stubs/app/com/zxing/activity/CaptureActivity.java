/*
 * decode gives null for a missing or undecodable image and for any picture in which ZXing finds no
 * code, since every exception from decoding is caught.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;

/**
 * Stand-in for the camera QR scanner library's CaptureActivity (no camera here). It reads the
 * picture the camera would see from the file capture.png in the app's files folder, decodes it
 * with ZXing and returns the text as the "result" extra with RESULT_OK; without a readable code
 * it cancels.
 */
public class CaptureActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = decode(new File(getFilesDir(), "capture.png"));
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("result", text));
		}
		finish();
	}

	public static String decode(File image) {
		Bitmap bitmap = image.exists() ? BitmapFactory.decodeFile(image.getPath()) : null;
		if (bitmap == null) return null;
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
