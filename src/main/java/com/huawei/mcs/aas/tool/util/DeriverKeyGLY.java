/*
 * Derives esklen bytes from a password and salt by chaining HMAC-SHA1 over 20-byte blocks, each
 * block i keyed by the password, seeded with the salt followed by i as four big-endian bytes, then
 * XOR-folded over the iteration count.
 */
package com.huawei.mcs.aas.tool.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DeriverKeyGLY
{
   private DeriverKeyGLY()
   {

   }

   public static byte[] execute(int esklen, byte[] pwd, int pwdlen, byte[] salt, int saltlen, int iterations)
      throws InvalidKeyException, NoSuchAlgorithmException
   {
      // Lengths that are non-positive or too large fall back to the whole array, and a
      // non-positive iteration count falls back to 2048.
      if (pwdlen <= 0 || pwdlen > pwd.length)
      {
         pwdlen = pwd.length;
      }

      if (saltlen <= 0 || saltlen > salt.length)
      {
         saltlen = salt.length;
      }

      if (iterations <= 0)
      {
         iterations = 2048;
      }

      byte[] esk = new byte[esklen];
      // l counts 20-byte blocks and r the bytes taken from the last one, e.g. esklen 50 gives l 3
      // and r 10, while esklen 40 gives l 2 and r 20.
      int l = esklen / 20;
      int r = esklen % 20;

      if (r != 0)
      {
         l++;
      }
      else
      {
         r = 20;
      }

      int index = 0;
      SecretKeySpec key = new SecretKeySpec(pwd, 0, pwdlen, "HmacSHA1");
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(key);

      for (int i = 1; i <= l; i++)
      {
         mac.update(salt, 0, saltlen);
         byte[] t = mac.doFinal(intToByteArray(i));
         byte[] b = t;
         // Each round hashes the previous round's output and XORs it into t, so an iteration count
         // of 1 keeps only the first HMAC.
         for (int j = 1; j < iterations; j++)
         {
            b = mac.doFinal(b);

            for (int k = 0; k < t.length; k++)
            {
               t[k] = (byte)(t[k] ^ b[k]);
            }
         }

         int mLen = (i < l) ? 20 : r;
         for (int m = 0; m < mLen; m++)
         {
            esk[index++] = t[m];
         }
         mac.reset();
      }

      return esk;
   }

   private static byte[] intToByteArray(int iSrc)
   {
      byte[] bytes = new byte[4];
      bytes[0] = (byte)((iSrc >> 24) & 0xFF);
      bytes[1] = (byte)((iSrc >> 16) & 0xFF);
      bytes[2] = (byte)((iSrc >> 8) & 0xFF);
      bytes[3] = ((byte)(iSrc & 0xFF));

      return bytes;
   }
}
