package com.cmcc.hysso.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 通过线上校验的应用信息（按 appid 存）：{sourceid, issipapp, 包名, 签名}
 */
public class AppInfoStore {

	private static final String PREFS = "hysso_app_info";
	private static final String SEPARATOR = "\n";

	private AppInfoStore() {
	}

	public static void saveAppInfo(Context context, String appId, String sourceId, String issipApp,
			String packageName, String appSign) {
		// Null fields are stored as "", so a read gives "" rather than null. A field containing a
		// newline would shift the four-field split.
		String value = nvl(sourceId) + SEPARATOR + nvl(issipApp) + SEPARATOR + nvl(packageName) + SEPARATOR + nvl(appSign);
		// commit writes synchronously, so a getAppInfo right after sees the value.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(appId, value).commit();
	}

	/**
	 * 保存的应用信息，没有时为 null
	 */
	public static String[] getAppInfo(Context context, String appId) {
		String value = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(appId, null);
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		// Limit -1 keeps trailing empty fields, so "a\n\n\n" still yields four. Any other count is
		// treated as no record.
		String[] fields = value.split(SEPARATOR, -1);
		return fields.length == 4 ? fields : null;
	}

	public static void removeAppInfo(Context context, String appId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		prefs.edit().remove(appId).commit();
	}

	private static String nvl(String value) {
		return value == null ? "" : value;
	}
}
