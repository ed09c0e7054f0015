/*
 * Reads a boolean flag for the given key from the private SharedPreferences file
 * "SQLITE_NEW_FIELD", returning false when the key was never stored.
 */
package com.calnolor.jttxl.netty.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnolor.jttxl.VWeChatApplication;

public class NewFieldUtil {
    public static boolean  hasNewField(String key){
         SharedPreferences sharedPreferences = VWeChatApplication.getInstance().getApplicationContext()
                .getSharedPreferences("SQLITE_NEW_FIELD", Context.MODE_PRIVATE);
         return sharedPreferences.getBoolean(key,false);
    }
}
