/*
 * Encrypts and decrypts byte arrays with Triple DES in CBC mode with PKCS5 padding. Both methods
 * build the IV, key and Cipher the same way on each call and share only the default IV, so a
 * decrypt needs the same hex key and IV string, or the same absence of one, as the encrypt it
 * reverses.
 */
package com.huawei.mcs.aas.tool.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DES
{
   /**
    * Used as the IV whenever the caller passes a null or empty IV string; its eight bytes match
    * the block size CBC needs.
    */
   private static final byte DEFAULT_IV[] = new byte[] { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };

   public static byte[] encrypt(byte encryptContent[], String encryptKey, String encryptIV) throws InvalidAlgorithmParameterException,
                                                                                                   InvalidKeyException, NoSuchAlgorithmException,
                                                                                                   BadPaddingException, IllegalBlockSizeException,
                                                                                                   NoSuchPaddingException
   {

      String Algorithm = "DESede/CBC/PKCS5Padding";
      IvParameterSpec zeroIv = null;
      if (encryptIV != null && !"".equals(encryptIV))
      {
         // The string's bytes under the platform default charset become the IV, and any length
         // other than eight makes init throw InvalidAlgorithmParameterException.
         zeroIv = new IvParameterSpec(encryptIV.getBytes());
      }
      else
      {
         zeroIv = new IvParameterSpec(DEFAULT_IV);
      }

      byte[] keybyte = ByteTool.hex2byte1(encryptKey);

      SecretKeySpec key = new SecretKeySpec(keybyte, "DESede");
      Cipher encipher = Cipher.getInstance(Algorithm);
      // Mode 1 is Cipher.ENCRYPT_MODE; init throws InvalidKeyException if the provider rejects the
      // length of the decoded key.
      encipher.init(1, key, zeroIv);

      // PKCS5 padding makes the output a multiple of eight bytes, so 10 input bytes give 16 and 16
      // give 24.
      byte[] encoded = encipher.doFinal(encryptContent);

      return encoded;
   }

   public static byte[] decrypt(byte decryptContent[], String decryptKey, String decryptIV) throws InvalidAlgorithmParameterException,
                                                                                                   InvalidKeyException, NoSuchAlgorithmException,
                                                                                                   BadPaddingException, IllegalBlockSizeException,
                                                                                                   NoSuchPaddingException
   {

      String Algorithm = "DESede/CBC/PKCS5Padding";

      IvParameterSpec zeroIv = null;
      if (decryptIV != null && !"".equals(decryptIV))
      {
         zeroIv = new IvParameterSpec(decryptIV.getBytes());
      }
      else
      {
         zeroIv = new IvParameterSpec(DEFAULT_IV);
      }

      byte[] keybyte = ByteTool.hex2byte1(decryptKey);

      SecretKeySpec key = new SecretKeySpec(keybyte, "DESede");
      Cipher encipher = Cipher.getInstance(Algorithm);
      // Mode 2 is Cipher.DECRYPT_MODE; input whose length is not a multiple of eight makes doFinal
      // throw IllegalBlockSizeException.
      encipher.init(2, key, zeroIv);
      byte[] decoded = encipher.doFinal(decryptContent);

      return decoded;
   }
}
