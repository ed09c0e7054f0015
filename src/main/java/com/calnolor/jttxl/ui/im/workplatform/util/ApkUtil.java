/*
 * Static helpers that check whether a package is installed, by delegating to AppUtils, and that
 * read the hash code of an installed package's first signing signature.
 */
package com.calnolor.jttxl.ui.im.workplatform.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rennodor.utils.AppUtils;

/** 
* @ClassName: ApkUtil 
* @Description: 应用安装检查及获取已安装应用签名的工具类
 */
public class ApkUtil {

	public static boolean isAppInstalled(Context context,String packageName){
		return AppUtils.isInstalled(context, packageName);
	}

	public synchronized static int getSignatureHash(Context context,String packageName){
		int result = 0;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// Any failure, for example a package name the PackageManager does not know, is caught
			// and leaves the result at 0, so 0 also means the lookup failed.
			result = packageInfo.signatures[0].hashCode();
		} catch (Exception e) {
			e.printStackTrace();
		}


		return result;
	}
}
