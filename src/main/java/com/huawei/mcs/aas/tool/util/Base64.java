package com.huawei.mcs.aas.tool.util;

/**
 * Base64 编码（标准字母表，不换行）
 */
public class Base64 {

	private Base64() {
	}

	/**
	 * 字符串（UTF-8）编码为 Base64 的字节
	 */
	public static byte[] encode(String text) {
		try {
			// Null text throws NullPointerException.
			return android.util.Base64.encode(text.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] decode(String text) {
		// DEFAULT accepts line breaks; invalid Base64 throws IllegalArgumentException.
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
