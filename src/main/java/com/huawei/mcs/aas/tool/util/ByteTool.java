package com.huawei.mcs.aas.tool.util;

/**
 * 字节与十六进制串互转
 */
public class ByteTool {

	private ByteTool() {
	}

	/**
	 * 字节转十六进制（大写）
	 */
	public static String byte2hex(byte[] bytes) {
		// A null array gives "" rather than throwing.
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The & 0xf mask drops the sign bits that >> copies in for negative bytes, so (byte)
			// 0xFF gives "FF" and {0x0A, (byte) 0xFF} gives "0AFF".
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
		}
		return sb.toString();
	}

	/**
	 * 十六进制转字节；长度为奇数或含非十六进制字符时抛 IllegalArgumentException
	 */
	public static byte[] hex2byte(String hex) {
		// A null string gives an empty array, which is the opposite of byte2hex's null rule.
		if (hex == null) {
			return new byte[0];
		}
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("hex length must be even");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// Both letter cases are accepted, so "1f" and "1F" both give 31.
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not a hex string");
			}
			// For "A5" this is 10*16 + 5 = 165, which is stored as the byte -91.
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	/**
	 * 十六进制转 3DES 密钥（24 字节）：16 字节的密钥按 K1K2K1 补足
	 */
	public static byte[] hex2byte1(String hex) {
		byte[] key = hex2byte(hex);
		// A 24-byte key is returned as is.
		if (key.length == 24) {
			return key;
		}
		byte[] out = new byte[24];
		for (int i = 0; i < 24; i++) {
			// Bytes repeat from the first min(length, 16). A 16-byte K1K2 gives K1K2K1, an 8-byte
			// K gives KKK, and any other length above 16 keeps only its first 16 bytes.
			out[i] = key.length == 0 ? 0 : key[i % Math.min(key.length, 16)];
		}
		return out;
	}
}
