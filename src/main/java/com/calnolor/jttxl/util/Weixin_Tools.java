package com.calnolor.jttxl.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息工具
 */
public class Weixin_Tools {

	private static final Weixin_Tools instance = new Weixin_Tools();

	private Weixin_Tools() {
	}

	public static Weixin_Tools getInstance() {
		return instance;
	}

	/**
	 * 本应用的版本名，取不到时为空串
	 */
	public String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// The package info may carry a null versionName; callers then get an empty string, the
			// same as when the package is not found.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
