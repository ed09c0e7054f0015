package com.huawei.mcs.aas.tool.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * EncryptionMgr 的实现：AES（密钥为 key 的 MD5），密文为十六进制大写
 */
public class InnerEncryption {

	/**
	 * @param text       明文（加密时）或十六进制密文（解密时）
	 * @param key        密钥
	 * @param opSelector "encryption" 或 "decryption"
	 */
	public String encryptString(String text, String key, String opSelector) throws Exception {
		// MD5 always yields 16 bytes, so any key string becomes an AES-128 key. A null key throws
		// NullPointerException.
		SecretKeySpec keySpec = new SecretKeySpec(MD5.digest(key.getBytes("UTF-8")), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Any selector other than "decryption", including null, encrypts.
		if ("decryption".equals(opSelector)) {
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			// The hex must come from the same key. Odd-length or non-hex text throws in hex2byte.
			return new String(cipher.doFinal(ByteTool.hex2byte(text)), "UTF-8");
		}
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		// PKCS5 padding rounds up to the next 16-byte block, so 5 bytes of text give 16 bytes,
		// which is 32 hex chars.
		return ByteTool.byte2hex(cipher.doFinal(text.getBytes("UTF-8")));
	}
}
