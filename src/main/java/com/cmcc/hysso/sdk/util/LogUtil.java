/*
 * Level-gated wrapper around Android logging with a fixed default tag. With level 0, debug
 * (allowed below 3), info (below 4) and error (below 6) all reach the log.
 */
package com.cmcc.hysso.sdk.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "CMCC_SSO_SDK";
	private final static int DEBUG_LEVEL = 0;
	private static int level = DEBUG_LEVEL;

	private static int defaultLevel = 4;

	public static void debug(String msg) {
		debugWithTag(TAG, msg);
	}

	public static void debugWithTag(String tag, String msg) {
		if (level < 3) {
			Log.d(tag, msg);
		}
	}

	public static void info(String msg) {
		infoWithTag(TAG, msg);
	}

	public static void error(String tag, String msg) {
		if (level < 6) {
			Log.e(tag, msg);
		}
	}

	private static void infoWithTag(String tag, String msg) {
		if (level < defaultLevel) {
			Log.i(tag, msg);
		}
	}
}
