package com.calnolor.jttxl.ui.im.serverno.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 客户端应用在工作台上的排序，按包名保存
 */
public class APKSharedUtil {

	private SharedPreferences preferences;

	public APKSharedUtil(Context context) {
		// The file name is the class's full name, so moving or renaming the class loses the saved
		// order.
		preferences = context.getSharedPreferences(APKSharedUtil.class.getName(), Context.MODE_PRIVATE);
	}

	public void saveSort(String packageName, String sort) {
		// commit writes synchronously before returning.
		preferences.edit().putString(packageName, sort).commit();
	}

	/** 没有保存过时为 "0" */
	public String getSort(String packageName) {
		return preferences.getString(packageName, "0");
	}
}
