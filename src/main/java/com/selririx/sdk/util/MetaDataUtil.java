/*
 * Reads the app's own manifest data through PackageManager: a meta-data string by name, and the
 * version code and name. Each method looks up its own package and returns an empty string if that
 * lookup fails.
 */
package com.selririx.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Easy to get something information from AndroidManifest
 */
public class MetaDataUtil {
	/**
	 * get string value by name from android manifest
	 */
	public static String getMetaDataString(Context context, String name) { 
		String value = "";
		try {
			// Bundle.getString gives null when no meta-data entry has this name, so callers can
			// get null as well as "".
			value = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(name);	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return value; 
	}

	/**
	 * get versionCode
	 */
	public static String getVersionCode(Context context){
		String versionCode  = "";
		PackageManager pm = context.getPackageManager(); 
		try { 
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			// The int version code becomes text, so 12 turns into "12".
			versionCode = pi.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * get versionName
	 */
	public static String getVersionName(Context context){
		String versionName = "" ;
		PackageManager pm = context.getPackageManager(); 
		try { 
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			// Here the value is taken straight from PackageInfo, with no conversion.
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
