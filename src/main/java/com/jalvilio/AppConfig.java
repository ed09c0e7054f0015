package com.jalvilio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置：用户分组、单位、用户id(userInfoSettings)和更新地址(systemSetting)
 */
public class AppConfig {

	private static Context context;

	public static void init(Context c) {
		// init must run before any getter, or every getter returns "".
		context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
	}

	private static String get(String file, String key) {
		// Before init, every setting reads as "" instead of throwing.
		if (context == null) {
			return "";
		}
		SharedPreferences sp = context.getSharedPreferences(file, AppUtil.getPrefsMode());
		// A missing key also reads as "", so callers cannot tell unset from empty.
		return sp.getString(key, "");
	}

	public static String getGroupId() {
		return get("userInfoSettings", "groupid");
	}

	public static String getUnitId() {
		return get("userInfoSettings", "unitid");
	}

	public static String getUserId() {
		return get("userInfoSettings", "userid");
	}

	/**
	 * 版本更新检查地址，为空时不检查
	 */
	public static String getUpdateUrl() {
		return get("systemSetting", "updateUrl");
	}
}
