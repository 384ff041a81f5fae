/*
 * Helpers for starting a StringBuilder and for putting a text and an int into a map under
 * caller-chosen keys.
 */
package app.utils;

import java.util.Map;

public class StringUtils {

	public static StringBuilder builder(String start) {
		return new StringBuilder(start);
	}

	/** Puts text under textKey and the drawable id under idKey. */
	public static void putStringAndInt(Map<String, Object> map, String textKey, String text, int id, String idKey) {
		map.put(textKey, text);
		map.put(idKey, id);
	}
}
