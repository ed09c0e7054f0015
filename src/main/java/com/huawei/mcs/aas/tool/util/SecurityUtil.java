package com.huawei.mcs.aas.tool.util;

import java.security.MessageDigest;

/**
 * 安全摘要
 */
public class SecurityUtil {

	private SecurityUtil() {
	}

	/**
	 * 字符串（UTF-8）的 SHA-256，十六进制小写
	 */
	public static String sha256Encry(String text) {
		try {
			// A null text throws NullPointerException here, and it is rethrown below as
			// IllegalStateException like any other failure.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			// The 32-byte digest gives 64 lower-case hex chars.
			return ByteTool.byte2hex(digest).toLowerCase();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
