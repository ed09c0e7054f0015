/*
 * Encrypts text with AES in ECB mode with PKCS5 padding and returns the ciphertext as single-line
 * Base64. The public method turns text and key into bytes with the platform default charset,
 * passes them to the private cipher step and encodes the result.
 */
package com.zentezo.yellowpage.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    /**
     * 将一个字符串加密后以Base64编码的形式输出
     * 
     * @param textToEncrpyt
     *            待加密的字符串
     * @param enctryptKey
     *            密钥
     * @return Base64编码的密文
     */
    public static String encryptToBase64(String textToEncrpyt, String enctryptKey)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // The key bytes are used directly as the AES key, so the encoded key must be 16, 24 or 32
        // bytes long or cipher initialisation throws InvalidKeyException.
        byte[] keyByte = enctryptKey.getBytes();
        byte[] textByte = textToEncrpyt.getBytes();
        byte[] encryptedByte = encryptBytes(textByte, keyByte);
        // NO_WRAP keeps the Base64 on one line; a 16-byte ciphertext becomes 24 characters.
        return new String(android.util.Base64.encode(encryptedByte, android.util.Base64.NO_WRAP));

    }

    /**
     * 用AES/ECB/PKCS5Padding加密字节数组
     * 
     * @param textByte
     *            待加密的数据
     * @param keyByte
     *            密钥
     * @return 加密后的数据
     */
    private static byte[] encryptBytes(byte[] textByte, byte[] keyByte) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(keyByte, "AES");
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec);
        // PKCS5 padding always adds at least one byte, so 5 input bytes give 16 output bytes and
        // 16 give 32.
        return cipher.doFinal(textByte);
    }
}
