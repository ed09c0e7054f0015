package com.cmcc.hysso.auth;

import android.util.SparseArray;

/**
 * 认证结果码的说明
 */
public class ResultMessages {

	/**
	 * Filled only in the static block below and never changed afterwards.
	 */
	private static final SparseArray<String> MESSAGES = new SparseArray<String>();

	static {
		MESSAGES.put(102000, "success");
		MESSAGES.put(102101, "network is unavailable");
		MESSAGES.put(102102, "network error");
		MESSAGES.put(102203, "input param is null");
		MESSAGES.put(102211, "cert is missing");
		MESSAGES.put(102222, "response without result code");
		MESSAGES.put(102299, "sign token failed");
		MESSAGES.put(102303, "get host url failed");
		MESSAGES.put(103000, "success");
		MESSAGES.put(103906, "host changed");
	}

	private ResultMessages() {
	}

	public static String getMessage(int resultCode) {
		String message = MESSAGES.get(resultCode);
		// Never null: an unknown code gives "error " plus the code, e.g. 103999 gives "error
		// 103999".
		return message == null ? "error " + resultCode : message;
	}
}
