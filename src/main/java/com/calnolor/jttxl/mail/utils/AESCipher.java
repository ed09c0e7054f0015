package com.calnolor.jttxl.mail.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地邮件库中正文、附件信息的加解密（AES/CBC）
 * 密钥由传入的口令经SHA-256得出；密文为 Base64(随机IV + 密文)
 */
public class AESCipher {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private static SecretKeySpec buildKey(String password) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] hash = digest.digest(password.getBytes("UTF-8"));
		// Only the first 16 of the 32 SHA-256 bytes are used, so the key is AES-128.
		byte[] key = new byte[16];
		System.arraycopy(hash, 0, key, 0, key.length);
		return new SecretKeySpec(key, "AES");
	}

	/**
	 * 加密，null或空串原样返回
	 */
	public static String keepSecond(String password, String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh IV is used on every call, so the same text encrypts differently each time.
			// returnSecond reads the IV back from the first 16 bytes.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, buildKey(password), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Failure gives null, which differs from empty input, which comes back unchanged.
			return null;
		}
	}

	/**
	 * 解密，null或空串原样返回；密钥不对或数据损坏时返回null
	 */
	public static String returnSecond(String password, String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		try {
			byte[] data = Base64.decode(text, Base64.NO_WRAP);
			// At least one byte must follow the 16-byte IV, otherwise there is nothing to decrypt.
			if (data.length <= IV_LENGTH) {
				return null;
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, buildKey(password), new IvParameterSpec(data, 0, IV_LENGTH));
			byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
