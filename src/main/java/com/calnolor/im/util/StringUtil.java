package com.calnolor.im.util;

/**
 * String checks of the chat code.
 */
public class StringUtil {

	/**
	 * True for null and for a value whose text is empty or only blanks.
	 */
	public static boolean isEmpty(Object value) {
		// Works through toString, so any object whose text is blank counts as empty, not just
		// strings.
		return value == null || value.toString().trim().length() == 0;
	}
}
