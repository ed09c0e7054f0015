package com.calnolor.nim.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 应用私有的共享
 * 
 *
 */
public class PrivateSharedPreferences {
	public static Context context;

	public static void setContext(Context context) {
		PrivateSharedPreferences.context = context;
	}

	/**
	 * 通过key获取私有配置的值
	 * 
	 * @param key
	 * 
	 * @return
	 */

	public static String getValue(String key) {
		SharedPreferences settings = context.getSharedPreferences(
				"private_config", Context.MODE_PRIVATE);
		// Returns null when the key was never stored.
		return settings.getString(key, null);
	}

	/**
	 * 通过key设置私有配置的值
	 * 
	 * @param key
	 * @param value
	 */
	public static void putValue(String key, String value) {

		// Null or empty keys are skipped, so nothing is written for them.
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = context.getSharedPreferences(
					"private_config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, value);
			// commit writes the change synchronously before returning.
			editor.commit();
		}
	}

}
