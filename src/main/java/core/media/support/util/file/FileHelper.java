/*
 * Static file helpers: decoding a cached image file, attaching a file to an intent through
 * FileProvider, and writing one zip entry to disk.
 */
package core.media.support.util.file;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileHelper {

	/** A cached image file as a bitmap, or null when it is missing or not an image. */
	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Puts the file, shared through the app's FileProvider, and its type on the intent. */
	public static void attachFile(Context context, Intent intent, File file, String mime) {
		// The authority is the package name plus .files; it must match a FileProvider declared for
		// the app, or getUriForFile throws.
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
		intent.setDataAndType(uri, mime);
		// NEW_TASK lets the intent start from a context that is not an activity, and the read
		// grant lets the receiving app open the content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** Writes the zip's current entry to path, keeping an existing file unless overwrite. */
	public static void extractEntry(ZipInputStream zip, ZipEntry entry, String path, boolean overwrite) throws IOException {
		// normalize removes . and .. segments, so a/b/../c.apk becomes a/c.apk.
		File file = new File(path).toPath().normalize().toFile();
		if (file.exists() && !overwrite) return;
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = zip.read(buffer)) != -1) out.write(buffer, 0, len);
		out.close();
	}
}
