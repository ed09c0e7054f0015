/*
 * Reads and writes single values in the private SharedPreferences file named config, opening it
 * afresh on each call. put stores Strings, Integers and Booleans and commits synchronously. When a
 * key is absent, the getters return fixed defaults: an empty string, 0, false, or true for
 * getBooleanOrTrue.
 */
package com.calnolor.jttxl.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    public static void put(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Any other value type matches no branch, so nothing is stored for it and the commit
        // writes no change.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        }

        editor.commit();
    }

    public static String getString3(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static int getInt2(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    public static boolean getBoolean2(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    public static boolean getBooleanOrTrue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        // Unlike getBoolean2, an unset key reads as true here.
        return sp.getBoolean(key, true);
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        // commit blocks until the removal is written.
        sp.edit().remove(key).commit();
    }
}
