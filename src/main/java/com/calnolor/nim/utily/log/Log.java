package com.calnolor.nim.utily.log;

/**
 * Log of the chat module (hands on to android.util.Log).
 */
public class Log {

	public static void debug(String tag, String msg) {
		// String.valueOf lets a null msg be logged as "null" instead of failing.
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}
}
