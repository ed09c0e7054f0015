/*
 * Computes MD5 digests of bytes or strings and converts between byte arrays and lowercase hex
 * text. The string overload hashes the string's default-charset bytes through getEncryptForHex,
 * which calls the byte overload and returns URL-safe Base64.
 */
package com.rennodor.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 消息摘要工具
 */
public class MD5Util {

	private static final String KEY_MD5 = "MD5";

	private MD5Util() {

	}

	public static byte[] encode(byte[] data) throws NoSuchAlgorithmException {

		if(data == null || data.length == 0) {

			// Null or empty input yields an empty array instead of the digest of zero bytes.
			return new byte[0];
		}
		return MessageDigest.getInstance(KEY_MD5).digest(data);
	}

	public static String encode(String string) throws NoSuchAlgorithmException {

		if(string == null || string.length() == 0) {

			return "";
		}
		return getEncryptForHex(string.getBytes());
	}

	public static String getEncryptForHex(byte[] data) throws NoSuchAlgorithmException {

		byte[] result = encode(data);
		// The output is Base64, not hex: URL_SAFE uses - and _ in place of + and /, and NO_WRAP
		// drops line breaks.
		return Base64.encodeToString(result, Base64.URL_SAFE | Base64.NO_WRAP);
	}

	public static String parseByteArray2HexStr(byte[] buf) {

		if(buf == null || buf.length < 1) {

			return null;
		}
		StringBuilder sb = new StringBuilder();
		int t = 0;
		for(byte b : buf) {

			t = b & 0xff;
			// Pads single-digit values, so 0x0a gives "0a" and every byte takes two characters.
			if(t < 16) {

				sb.append("0");
			}
			sb.append(Integer.toHexString(t));
		}
		return sb.toString();
	}

	public static byte[] parseHexStr2ByteArray(String hexStr) {

		if(hexStr == null || "".equals(hexStr)) {

			return null;
		}
		int len = hexStr.length();
		// With an odd length, the final character is ignored.
		byte[] result = new byte[len >> 1];
		int index;
		for(int i = 0; i < len >> 1; i++) {

			index = i << 1;
			result[i] = Integer.valueOf(hexStr.substring(index, index + 1), 16).byteValue();
			// Joins the two digits, e.g. "ff" gives 15*16+15=255, which casts to the byte -1.
			result[i] = (byte) (Integer.valueOf(hexStr.substring(index + 1, index + 2), 16) + result[i] * 16);
		}

		return result;
	}
}
