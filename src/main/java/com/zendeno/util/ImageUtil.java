package com.zendeno.util;

import android.graphics.Bitmap;

import app.helpers.AppUtils;
import app.helpers.HttpClient;
import core.media.support.util.file.FileHelper;

import java.io.File;

/** Pictures by address for the older screens. */
public class ImageUtil {
	/** Downloads the picture once into the temporary folder, then decodes it; null if it can't. */
	public static Bitmap loadBitmap(String url) {
		File file = new File(System.getProperty("java.io.tmpdir"), "img" + AppUtils.md5(url));
		if (!file.exists() && HttpClient.download(url, file.getPath(), true) != 0) return null;
		return FileHelper.decodeFile(file.getPath());
	}
}
