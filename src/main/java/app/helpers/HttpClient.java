/*
 * Blocking HTTP helpers over HttpURLConnection that share open() for escaping, timeouts and an
 * uncompressed body. request returns a short reply as text, and download saves a body to a file.
 * Failures come back as null or -1 instead of exceptions and the connection is always
 * disconnected, so callers must test the result and call these off the main thread.
 */
package app.helpers;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

	/**
	 * In milliseconds, used both for connecting and for each read.
	 */
	public static final int TIMEOUT = 20000;

	public static HttpURLConnection open(String url) throws java.io.IOException {
		// Characters outside the URL's own (a keyword in a query) go as UTF-8 escapes, as Android's
		// HTTP stack sends them.
		HttpURLConnection conn = (HttpURLConnection) new URL(Uri.encode(url, ":/?#[]@!$&'()*+,;=%")).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestProperty("Accept-Encoding", "identity");
		return conn;
	}

	/**
	 * GETs url, or POSTs post as a form when it is not null. Returns the body read in charset,
	 * or null on any failure or a status other than 200.
	 */
	public static String request(String url, String post, String charset) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (post != null) {
				// Must come before getOutputStream, which starts the request.
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
				OutputStream out = conn.getOutputStream();
				out.write(post.getBytes(charset));
				out.close();
			}
			// Any other status, such as 204 or 404, counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) body.write(buffer, 0, len);
			in.close();
			return body.toString(charset);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * Saves url to path. An existing file is kept unless overwrite is set. Returns 0 when the file
	 * is there, -1 on failure (a partial file is deleted).
	 */
	public static long download(String url, String path, boolean overwrite) {
		File file = new File(path);
		// Only a length above 0 counts as present, so an empty leftover file is fetched again.
		if (!overwrite && file.length() > 0) return 0;
		file.getParentFile().mkdirs();
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return -1;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
			out.close();
			in.close();
			return 0;
		} catch (Exception e) {
			// Deleting on failure keeps a partial file from passing that length check next time.
			file.delete();
			return -1;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
