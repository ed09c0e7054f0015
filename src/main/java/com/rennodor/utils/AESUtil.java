/*
 * Encrypts and decrypts strings with AES, by default in CBC mode with PKCS5 padding. Each public
 * method checks that key and content are non-empty, then passes a key length of 128 or 256 bits to
 * the shared encode or decode path. Both paths derive key bytes the same way through getKey and
 * use the same 16-byte zero IV. Text can therefore be read back only by the decode method with the
 * same bit length and transformation. Ciphertext is carried as URL-safe Base64 of the cipher
 * output.
 */
package com.rennodor.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * aes加解密
 */
public class AESUtil {

	private static final String KEY_AES = "AES";
	/**
	 * Default transformation for the two-argument overloads; a transformation passed in its place
	 * must accept an IvParameterSpec, because init always supplies one.
	 */
	private static final String KEY_AES_BC = "AES/CBC/PKCS5Padding";

	private AESUtil() {

	}

	public static String encode128Bit(String key, String content) throws UnsupportedEncodingException,
		InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
		IllegalBlockSizeException, NoSuchPaddingException {

		return encode128Bit(key, content, KEY_AES_BC);
	}

	public static String encode128Bit(String key, String content, String cipherParam) throws UnsupportedEncodingException,
		InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
		IllegalBlockSizeException, NoSuchPaddingException {

		checkParam(key, content);
		// The 128 makes a 16-byte key, so text encoded here must be decoded with decode128Bit; a
		// 256-bit key derived from the same string is 32 bytes and does not match.
		return encode(key, content, 128, cipherParam);
	}

	public static String encode256Bit(String key, String content) throws UnsupportedEncodingException,
		InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
		IllegalBlockSizeException, NoSuchPaddingException {

		return encode256Bit(key, content, KEY_AES_BC);
	}

	public static String encode256Bit(String key, String content, String cipherParam) throws UnsupportedEncodingException,
		InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
		IllegalBlockSizeException, NoSuchPaddingException {

		checkParam(key, content);
		return encode(key, content, 256, cipherParam);
	}

	public static String decode128Bit(String key, String content) throws UnsupportedEncodingException,
		InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
		BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		return decode128Bit(key, content, KEY_AES_BC);
	}

	public static String decode128Bit(String key, String content, String cipherParam) throws UnsupportedEncodingException,
		InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
		BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		checkParam(key, content);
		return decode(key, content, 128, cipherParam);
	}

	public static String decode256Bit(String key, String content) throws UnsupportedEncodingException,
		InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
		BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		return decode256Bit(key, content, KEY_AES_BC);
	}

	public static String decode256Bit(String key, String content, String cipherParam) throws UnsupportedEncodingException,
		InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
		BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		checkParam(key, content);
		return decode(key, content, 256, cipherParam);
	}

	/**
	 * Rejects a null or empty key or content with IllegalArgumentException before any key
	 * derivation or Base64 work runs.
	 */
	private static void checkParam(String key, String content) {

		if (key == null || key.length() == 0) {

			throw new IllegalArgumentException("密钥不能为空");
		}
		if (content == null || content.length() == 0) {

			throw new IllegalArgumentException("内容不能为空");
		}
	}

	private static String encode(String key,
	                             String content,
	                             int len,
	                             String cipherParam) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
		InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		SecretKeySpec keySpec = getKey(key, len);
		byte[] bytes = content.getBytes("UTF-8");
		// A 16-byte IV matches the AES block size; decode builds the identical IV, and the two
		// must stay the same to recover the text.
		byte[] ivby = new byte[16];
		Arrays.fill(ivby, (byte) 0x00);
		IvParameterSpec iv = new IvParameterSpec(ivby);
		Cipher cipher = Cipher.getInstance(cipherParam);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
		// PKCS5 padding rounds the output up to the next multiple of 16 bytes: a 5-byte text gives
		// 16 bytes, and a 16-byte text gives 32 because a full padding block is added.
		byte[] encoded = cipher.doFinal(bytes);
		// URL_SAFE writes '-' and '_' in place of '+' and '/'; decode reads with the same flag.
		return Base64.encodeToString(encoded, Base64.URL_SAFE);
	}

	private static String decode(String key,
	                             String content,
	                             int len,
	                             String cipherParam) throws UnsupportedEncodingException,
		InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
		BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		SecretKeySpec secretKeySpec = getKey(key, len);
		byte[] ivby = new byte[16];
		Arrays.fill(ivby, (byte) 0x00);
		IvParameterSpec iv = new IvParameterSpec(ivby);
		// Content must be Base64 produced by encode; a wrong key, or a decoded length that is not
		// a multiple of 16, can make doFinal throw BadPaddingException or
		// IllegalBlockSizeException.
		byte[] bytes = Base64.decode(content, Base64.URL_SAFE);
		Cipher cipher = Cipher.getInstance(cipherParam);
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
		byte[] encoded = cipher.doFinal(bytes);
		return new String(encoded, "UTF-8");
	}

	/**
	 * Builds a key of exactly len/8 bytes from the UTF-8 bytes of the key string, cutting off
	 * extra bytes and filling short keys with zeros. For len 128 and key "abc", the key is 0x61
	 * 0x62 0x63 followed by 13 zero bytes; a 20-byte key string keeps only its first 16 bytes.
	 */
	private static SecretKeySpec getKey(String key, int len) throws UnsupportedEncodingException {

		byte[] tmp = new byte[len / 8];
		Arrays.fill(tmp, (byte) 0x00);
		byte[] bytes = key.getBytes("UTF-8");
		System.arraycopy(bytes, 0, tmp, 0, bytes.length < tmp.length ? bytes.length : tmp.length);
		return new SecretKeySpec(tmp, KEY_AES);
	}
}
