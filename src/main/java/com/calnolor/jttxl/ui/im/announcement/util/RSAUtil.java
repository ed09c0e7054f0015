package com.calnolor.jttxl.ui.im.announcement.util;

import android.content.Context;
import android.util.Base64;

import com.calnolor.jttxl.R;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加解密（RSA/ECB/PKCS1Padding，公钥为 X.509 格式的 Base64 串，数据按块处理）。
 * 应用的公钥在字符串资源 publickey 里。
 */
public class RSAUtil {

	private static final String KEY_ALGORITHM = "RSA";
	private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";

	private RSAUtil() {
	}

	/**
	 * 用应用公钥加密（接口的 RSA 报文、连接 token）；出错时返回空串
	 */
	public static String getKeyValue(Context context, String text) {
		try {
			// Any failure, including an unreadable key resource, yields "".
			return encryptPublicKey(text, context.getResources().getString(R.string.publickey));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 公钥加密，结果为 Base64（不换行）
	 */
	public static String encryptPublicKey(String data, String publicKey) throws Exception {
		PublicKey key = getPublicKey(publicKey);
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		int keyBytes = keyBytes(key);
		// PKCS#1 v1.5 padding takes 11 bytes per block. A 2048-bit key gives 256 - 11 = 245
		// plaintext bytes per block and 256 output bytes per block, so 500 input bytes become 3
		// blocks of 768 bytes in total.
		byte[] encrypted = doBlocks(cipher, data.getBytes("UTF-8"), keyBytes - 11);
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/**
	 * 公钥解密（解开服务端用私钥加密的 Base64 数据）
	 */
	public static String decryptPublicKey(String data, String publicKey) throws Exception {
		PublicKey key = getPublicKey(publicKey);
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key);
		// Ciphertext is read in whole modulus-size blocks, so its decoded length must be a
		// multiple of keyBytes.
		byte[] decrypted = doBlocks(cipher, Base64.decode(data, Base64.DEFAULT), keyBytes(key));
		return new String(decrypted, "UTF-8");
	}

	private static PublicKey getPublicKey(String publicKey) throws Exception {
		byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
		return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
	}

	private static int keyBytes(PublicKey key) {
		// The bit length is rounded up to whole bytes: 2048 bits gives 256, and 1023 bits gives
		// 128.
		return (((java.security.interfaces.RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
	}

	private static byte[] doBlocks(Cipher cipher, byte[] input, int blockSize) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Empty input runs no block and returns an empty array.
		for (int offset = 0; offset < input.length; offset += blockSize) {
			int len = Math.min(blockSize, input.length - offset);
			out.write(cipher.doFinal(input, offset, len));
		}
		return out.toByteArray();
	}
}
