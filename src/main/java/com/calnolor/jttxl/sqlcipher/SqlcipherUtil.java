/*
 * Builds the 32-character database key by removing a fixed marker from a literal and keeping the
 * first 32 characters.
 */
package com.calnolor.jttxl.sqlcipher;

import android.content.Context;

public class SqlcipherUtil {

	public static String getDatabaseKey(Context ctx){
		String key = "wr232eDATABASE_KEY_PLACEHOLDER_0000000";
		key = key.replace("wr232e", "");
		return key.substring(0, 32);//32位长度密钥
	}
}
