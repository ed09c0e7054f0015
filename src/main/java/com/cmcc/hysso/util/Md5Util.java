/*
 * Hex MD5 helpers plus two string checks. md5Hex hashes the UTF-8 bytes of a string and
 * md5HexBytes hashes raw bytes. Both write each digest byte as two lowercase digits through
 * toHexString, and getMd5Half keeps the middle 16 of the 32 digits. md5Hex returns an empty string
 * for null or empty input and on failure.
 */
package com.cmcc.hysso.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e','f' };
	
	public static String md5Hex(String data){
		String encDat = null;
		try {
			 MessageDigest digest = MessageDigest.getInstance("MD5");
			 encDat = "";
			 if(!TextUtils.isEmpty(data))
				 encDat = toHexString(digest.digest(data.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			Logger.debug(e.getLocalizedMessage());
			encDat = "";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			encDat = "";
		}
		return encDat;
	}
	
	public static String md5HexBytes(byte[] data){
		String encDat = null;
		try {
			 MessageDigest digest = MessageDigest.getInstance("MD5");
			 encDat = toHexString(digest.digest(data));
		} catch (NoSuchAlgorithmException e) {
			encDat = "";
			e.printStackTrace();
		}

		return encDat;
	}
	
	
	/**
	 * get the middle 16 characters of the md5 of a string
	 */
	public static String getMd5Half(String data){
		String md5Hex = md5Hex(data);
		if(!TextUtils.isEmpty(md5Hex) && md5Hex.length() ==32)
			return md5Hex.substring(8, 24);
		return "";
	}
	
	private static String toHexString(byte[] b) {
	    int len = b.length;
		char buf[] = new char[2 * len];
	    for (int i = 0; i < len; i++) {
			// Masking with 0xf0 before the shift avoids sign extension: byte -1 (0xff) gives k=15
			// and j=15 and is written as "ff".
			int j = b[i] & 0x0f;
			int k = (b[i] & 0xf0)>>4;	
			   
		    buf[2 * i] = HEX_DIGITS[k];
		    buf[2 * i + 1] = HEX_DIGITS[j];
	    }
        String s = new String(buf);
        return s;
    }
	
	public static boolean isBlank(String s) {
		return null == s || s.trim().length() == 0;
	}
	
	public static boolean isPhoneNumber(String phoneNumber){
		if(isBlank(phoneNumber))
			return false;
		// The whole string must be exactly 11 digits and start with 1.
		return phoneNumber.matches("1\\d{10}");
	}
}
