/*
 * Thin wrappers that store and read String, int and boolean values by key in the single private
 * SharedPreferences file named config.
 */
package com.rennodor.anhui.huiyilibrary.view.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
   public static void put(Context context, String key, Object object) {

        SharedPreferences sp = context.getSharedPreferences(

                "config", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        // Only String, Integer and Boolean values are written; any other type or null is skipped,
        // though commit still runs and writes synchronously.
        if (object instanceof String) {

            editor.putString(key, (String) object);

        } else if (object instanceof Integer) {

            editor.putInt(key, (Integer) object);

        } else if (object instanceof Boolean) {

            editor.putBoolean(key, (Boolean) object);
        }
        editor.commit();

    }

    public static String getString(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences(

                "config", Context.MODE_PRIVATE);

        // Absent keys fall back to defaults (empty string, 0, false), so a missing key looks the
        // same as a stored default.
        String num= sp.getString(key, "");
        return num;

    }
    public static int getInt(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences(

                "config", Context.MODE_PRIVATE);

        int num= sp.getInt(key, 0);
        return num;

    }
    public static boolean getBoolean(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences(

                "config", Context.MODE_PRIVATE);

        boolean num= sp.getBoolean(key, false);
        return num;

    }

}
