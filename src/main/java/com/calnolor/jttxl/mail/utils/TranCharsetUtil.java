/*
 * Detects a charset that a string survives a round trip through, then re-decodes its bytes as GBK.
 */
package com.calnolor.jttxl.mail.utils;

import java.io.IOException;

public class TranCharsetUtil {
	public static String convertToGbk(String source) {
		String charset = "";
		try {
			charset = detectCharset(source);
			return new String(source.getBytes(charset), "GBK");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Tries GB2312, ISO-8859-1, UTF-8 and GBK in that order and returns the first whose
	 * encode-then-decode reproduces the string, or an empty string if none does. Plain ASCII such
	 * as "abc" already passes GB2312.
	 */
	public static String detectCharset(String source) {
		String charset = "";
		try {
			charset = "GB2312";
			if (source.equals(new String(source.getBytes(charset), charset))) {
				return charset;
			}
		} catch (Exception exception) {
		}
		try {
			charset = "ISO-8859-1";
			if (source.equals(new String(source.getBytes(charset), charset))) {
				return charset;
			}
		} catch (Exception exception) {
		}
		try {
			charset = "UTF-8";
			if (source.equals(new String(source.getBytes(charset), charset))) {
				return charset;
			}
		} catch (Exception exception) {
		}
		try {
			charset = "GBK";
			if (source.equals(new String(source.getBytes(charset), charset))) {
				return charset;
			}
		} catch (Exception exception) {
		}
		return "";
	}
}
