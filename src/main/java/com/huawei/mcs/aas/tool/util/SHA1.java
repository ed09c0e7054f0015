package com.huawei.mcs.aas.tool.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 摘要
 */
public class SHA1 {

	private SHA1() {
	}

	public static byte[] digest(byte[] data) {
		try {
			// This returns a 20-byte digest, using a new MessageDigest per call.
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
