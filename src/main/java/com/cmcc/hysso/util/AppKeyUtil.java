package com.cmcc.hysso.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用应用的 appkey 加解密（AES，密钥为 appkey 的 MD5，结果为十六进制大写）：应用登记的包名、签名以此形式保存
 */
public class AppKeyUtil {

	private AppKeyUtil() {
	}

	private static SecretKeySpec key(String appKey) throws Exception {
		// MD5 gives 16 bytes, so the key is AES-128 whatever the appkey's length.
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(appKey.getBytes("UTF-8")), "AES");
	}

	/**
	 * 加密；出错时为空串
	 */
	public static String encrypt(String appKey, String text) {
		if (appKey == null || text == null) {
			return "";
		}
		try {
			// PKCS5 padding always adds at least one byte, so a 5-byte text becomes 16 bytes (32
			// hex chars) and a 16-byte text becomes 32 bytes.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key(appKey));
			byte[] out = cipher.doFinal(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : out) {
				// Each byte becomes exactly two upper-case hex digits.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 解密；不是本方法加密的内容时为空串
	 */
	public static String decrypt(String appKey, String hex) {
		// An odd length cannot be whole hex bytes and is rejected before parsing. A wrong key or
		// bad padding also gives "".
		if (appKey == null || hex == null || hex.length() % 2 != 0) {
			return "";
		}
		try {
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key(appKey));
			return new String(cipher.doFinal(data), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
