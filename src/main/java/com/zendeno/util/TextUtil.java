/*
 * Two formatters for version text: one pads a version to a fixed number of parts, the other adds
 * the system prefix.
 */
package com.zendeno.util;

/** Version texts of the older screens. */
public class TextUtil {
	/** Fills the version out to parts numbers with ".0": ("4.1", 3) gives "4.1.0". */
	public static String padVersion(String version, int parts) {
		StringBuilder sb = new StringBuilder(version.trim().length() == 0 ? "0" : version.trim());
		// Parts are counted once before padding; a blank version becomes "0", so (" ", 2) gives
		// "0.0".
		for (int count = sb.toString().split("\\.").length; count < parts; count++) sb.append(".0");
		return sb.toString();
	}

	/** The version as the system's name shows it: "4.1.0" gives "Android 4.1.0". */
	public static String formatVersion(String version) {
		return "Android " + version;
	}
}
