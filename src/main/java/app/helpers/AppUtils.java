/*
 * Small stateless helpers for text and numbers: cutting tags out of server replies, MD5 hex
 * naming, bounded random numbers, file names from URLs and Android version labels. deviceId and
 * random are the only shared state.
 */
package app.helpers;

import java.security.MessageDigest;
import java.util.Random;

public class AppUtils {

	/** The device id, set once by logoActivity. */
	public static String deviceId;

	public static final Random random = new Random();

	/** The text between the first <tag> and the </tag> after it, or "" when either is missing. */
	public static String extractTag(String xml, String tag) {
		if (xml == null) return "";
		String open = "<" + tag + ">";
		int start = xml.indexOf(open);
		if (start == -1) return "";
		start += open.length();
		// The closing tag is searched for after the opening one, so "<a>1</a><a>2</a>" with tag
		// "a" gives "1".
		int end = xml.indexOf("</" + tag + ">", start);
		return end == -1 ? "" : xml.substring(start, end);
	}

	/** Lowercase hex MD5 of the UTF-8 bytes. */
	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A random number from min to max, both included. */
	public static int randomInt(int min, int max) {
		// max must not be below min; randomInt(3, 5) draws 3, 4 or 5.
		return min + random.nextInt(max - min + 1);
	}

	/** The last path segment of a URL, without its query. */
	public static String fileName(String url) {
		// A URL with no slash comes back whole, cut only at the first ? or #.
		String path = url.split("[?#]")[0];
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static final String[] VERSION_NAMES = {"1.0", "1.1", "1.5", "1.6", "2.0", "2.0.1", "2.1",
			"2.2", "2.3", "2.3.3", "3.0", "3.1", "3.2", "4.0", "4.0.3", "4.1", "4.2", "4.3", "4.4",
			"4.4W", "5.0", "5.1", "6.0", "7.0", "7.1", "8.0", "8.1", "9", "10", "11", "12", "12L",
			"13", "14", "15"};

	/** "Android 4.4" for API level 19; a level past the table gives "API n". */
	public static String androidVersionName(int apiLevel) {
		// The table has one entry per level from 1, so level 21 reads index 20, "5.0"; level 0
		// gives "API 0".
		if (apiLevel >= 1 && apiLevel <= VERSION_NAMES.length) {
			return "Android " + VERSION_NAMES[apiLevel - 1];
		}
		return "API " + apiLevel;
	}
}
