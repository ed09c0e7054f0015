/*
 * Keeps String, boolean and int values in a single private SharedPreferences file. Call init with
 * a non-null Context before any other method; until then puts are dropped and gets return their
 * defaults. Writes go through apply(), so they land in memory at once and reach disk
 * asynchronously.
 */
package com.rennodor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Prefs 为单例，使用 SharedPreferences 保存基本数据类型，提供常用的存取 API
 */
public final class Prefs {
       /**
        * The shared instance through which callers reach the stored preferences.
        */
       public static final Prefs INSTANCE = new Prefs();
       /**
        * Stays null until init gets a non-null Context. Each get and put checks it before doing
        * anything.
        */
       private SharedPreferences pref;

       /**
        * 初始化偏好
        *
        * @param c 上下文
        */
       public void init(Context c) {
              if (c != null) {
                     pref = c.getSharedPreferences("com.rennodor.pref", Context.MODE_PRIVATE);
              }
       }

       void putString(String key, String value) {
              // Nothing is stored when Nulls.empty reports the key or the value as empty.
              if (pref != null && !Nulls.empty(key) && !Nulls.empty(value)) {
                     pref.edit().putString(key, value).apply();
              }
       }

       String getString(String key) {
              // Returns "" when the key is absent or the store has not been initialised.
              return getString(key, "");
       }

       String getString(String key, String def) {
              if (pref != null && !Nulls.empty(key)) {
                     return pref.getString(key, def);
              }
              return def;
       }

       void putBoolean(String key, boolean value) {
              if (pref != null && !Nulls.empty(key)) {
                     pref.edit().putBoolean(key, value).apply();
              }
       }

       boolean getBoolean(String key) {
              // Returns false when the key is absent or the store has not been initialised.
              return getBoolean(key, false);
       }

       boolean getBoolean(String key, boolean def) {
              if (pref != null && !Nulls.empty(key)) {
                     return pref.getBoolean(key, def);
              }
              return def;
       }

       void putInt(String key, int value) {
              if (pref != null && !Nulls.empty(key)) {
                     pref.edit().putInt(key, value).apply();
              }
       }

       int getInt(String key) {
              // Returns 0 when the key is absent or the store has not been initialised.
              return getInt(key, 0);
       }

       int getInt(String key, int def) {
              if (pref != null && !Nulls.empty(key)) {
                     return pref.getInt(key, def);
              }
              return def;
       }
}
