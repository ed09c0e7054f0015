package com.cmcc.hysso.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 编解码（标准字母表，不换行；文本按 UTF-8）
 */
public class Base64Codec {

	private Base64Codec() {
	}

	public static String encode(byte[] data) {
		return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String encode(String text) {
		if (text == null) {
			return null;
		}
		try {
			return encode(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this fallback to the platform charset is not expected
			// to run.
			return encode(text.getBytes());
		}
	}

	public static byte[] decodeToBytes(String text) {
		// DEFAULT decoding accepts line breaks. Invalid Base64 throws IllegalArgumentException.
		return text == null ? null : Base64.decode(text, Base64.DEFAULT);
	}

	public static String decode(String text) {
		byte[] bytes = decodeToBytes(text);
		if (bytes == null) {
			return null;
		}
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}
}
