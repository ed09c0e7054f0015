package com.calnolor.jttxl.ui.im.serverno.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 服务号的附加参数（"bkField#bkField2"），按服务号ID保存在私有配置文件中
 */
public class SNSharedUtil {

	private SharedPreferences preferences;

	public SNSharedUtil(Context context) {
		// The file name is the class's full name, so moving or renaming the class loses the saved
		// parameters.
		preferences = context.getSharedPreferences(SNSharedUtil.class.getName(), Context.MODE_PRIVATE);
	}

	public void saveParams(String snid, String params) {
		preferences.edit().putString(snid, params).commit();
	}

	/** 清空全部服务号的参数 */
	public void clear() {
		// Removes every service number's entry, not just one.
		preferences.edit().clear().commit();
	}
}
