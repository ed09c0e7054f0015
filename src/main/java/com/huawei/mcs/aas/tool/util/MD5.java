package com.huawei.mcs.aas.tool.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

	private MD5() {
	}

	public static byte[] digest(byte[] data) {
		try {
			// A new MessageDigest is made per call, so concurrent callers share no state.
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			// MD5 is required on every Java platform. Wrapping the exception keeps checked
			// exceptions out of callers.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 字符串（UTF-8）的 MD5，十六进制小写
	 */
	public static String encrypt(String text) {
		try {
			// The 16-byte digest gives 32 lower-case hex chars. A null text throws
			// NullPointerException.
			return ByteTool.byte2hex(digest(text.getBytes("UTF-8"))).toLowerCase();
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
