package com.jalvilio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

/**
 * 应用、存储相关工具
 */
public class AppUtil {

	/**
	 * SharedPreferences的打开方式
	 */
	public static int getPrefsMode() {
		// Every preferences file in the app is opened through this value, so changing it changes
		// them all.
		return Context.MODE_PRIVATE;
	}

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 应用文件目录所在存储的可用空间(MB)
	 */
	public static double getAvailableStorageMb(Context context) {
		StatFs stat = new StatFs(context.getFilesDir().getAbsolutePath());
		// For example, 1572864 available bytes give 1.5.
		return stat.getAvailableBytes() / 1024.0 / 1024.0;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flags 0 means only existence is checked, and no extra package data is requested.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
