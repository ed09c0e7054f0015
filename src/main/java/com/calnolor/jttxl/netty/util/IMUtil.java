/*
 * Two string helpers: first vararg element, and an "s" prefix.
 */
package com.calnolor.jttxl.netty.util;

public class IMUtil {

	public static String first(String... objects) {
		return objects[0];
	}

	public static String withPrefix(String object) {
		return "s" + object;
	}

}
