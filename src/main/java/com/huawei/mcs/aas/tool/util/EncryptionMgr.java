package com.huawei.mcs.aas.tool.util;

public class EncryptionMgr
{

   public static String encrypt(String pTextVal, String ekey)
   {
      return encryptString(pTextVal, ekey, "encryption");
   }
   
   public static String decrypt(String pTextVal, String ekey)
   {
      return encryptString(pTextVal, ekey, "decryption");
   }
   
   /**
    * internal function for encryption or decryption implementation
    * 
    * @param pTextVal
    *            value to be encrypted or decrypted
    * @param ekey
    *            key for encryption or decryption
    * @param opSelector
    *            flag for selecting encryption or decryption operation
    * @return encrypted or decrypted text as string base on opSelector
    */
   private static String encryptString(String pTextVal, String ekey, String opSelector)
   {

      String retVal = null;

      // Null or empty text or key returns null rather than throwing.
      if (((pTextVal == null) || (pTextVal.length() == 0)) || ((ekey == null) || (ekey.length() == 0)))
      {
         return null;
      }

      try
      {
         InnerEncryption iec = new InnerEncryption();
         // call the actual encrypt function
         retVal = iec.encryptString(pTextVal, ekey, opSelector);
      }
      catch (Exception e)
      {
         // Any failure is rethrown unchecked, keeping the original as the cause.
         throw new IllegalArgumentException(e);
      }

      return retVal;
   }
}
