/*
 * Helpers for Android package files and installed apps. The instance methods check that a File is
 * an existing .apk before asking AppUtils for its package name or version code, using the Context
 * captured by getInstance. compareInstalledVersion scans the PackageManager's installed list to
 * rank an archive's version against the installed one. The static methods take their own Context
 * and look up an installed app's label, icon and version, or an archive's name.
 */
package com.calnolor.jttxl.ui.applicationSequare;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rennodor.utils.AppUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkUtils{
	private static ApkUtils instance;
	/**
	 * Set only on the first getInstance call; later calls return the same instance and their
	 * Context is not stored.
	 */
	private static Context context;
    /**
     * Codes returned by compareInstalledVersion; the method starts at STATUS_NOT_INSTALLED and
     * changes it only when a package name matches.
     */
    private static int STATUS_SAME = 0;
    private static int STATUS_NOT_INSTALLED = 1;
    private static int STATUS_OLDER_INSTALLED = 2;
    private static int STATUS_NEWER_INSTALLED = 3;
	
	public static ApkUtils getInstance(Context activity) {
		if (instance == null) {
			instance = new ApkUtils();
			context = activity;
		}
		return instance;
	}

	public String getPackageNameFromApk(File filepath) {
		String packageName = null;

		// A null, missing, directory or non-.apk path (the extension is checked
		// case-insensitively) yields null.
		if (filepath != null && filepath.isFile() && filepath.exists()
				&& filepath.getName().toLowerCase().endsWith(".apk")) {
			String filename = filepath.getAbsolutePath();

			packageName = AppUtils.getPackageNameArchive(context,filename);
		}
		return packageName;

	}

	public int getVersionCodeFromApk(File filepath) {
		int versionCode = 0;
		if (filepath != null && filepath.isFile() && filepath.exists()
				&& filepath.getName().toLowerCase().endsWith(".apk")) {
			String filename = filepath.getAbsolutePath();
			String apkName = AppUtils.getAppArchiveName(context,filename);
			
			versionCode  = AppUtils.getVersionCode(context,apkName);
		}
		return versionCode;
	}
	/**
	 * Stops at the first installed package whose name equals archive: for example, sourceVersion 5
	 * against installed 3 gives STATUS_OLDER_INSTALLED (2), and 3 against 5 gives
	 * STATUS_NEWER_INSTALLED (3).
	 */
	public int compareInstalledVersion(PackageManager pm, String archive, int sourceVersion) {
        int status = ApkUtils.STATUS_NOT_INSTALLED; // 未安装包
        List<PackageInfo> pkgList = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        
        int installedVersionCode = 0;
        String installedPackageName = "";
        for(int i = 0; i < pkgList.size();i++){
        	installedPackageName = pkgList.get (i).packageName;
        	installedVersionCode = pkgList.get (i).versionCode;
        	if(archive.equals (installedPackageName)){
        		if (sourceVersion == installedVersionCode) {
                    status = ApkUtils.STATUS_SAME; // 已安装同一版本
                    break;
                } else if (sourceVersion > installedVersionCode) {
                	status = ApkUtils.STATUS_OLDER_INSTALLED; // 已安装老版本
                    break;
                } else {
                	status = ApkUtils.STATUS_NEWER_INSTALLED; // 已安装新版本
                    break;
                }
        		
        	}
        }
        return status;

    }
	/**
	 * 根据包名查询已安装应用的信息
	 * */
	public static Map<String, Object> getInstalledAppInfo(Context context, String packagename) {
        // Stays empty when no installed package has this name, so callers can test isEmpty() to
        // learn that the app is absent.
        Map<String, Object> map = new HashMap<String, Object>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packlist = pm.getInstalledPackages(0);
        for (int i = 0; i < packlist.size(); i++) {
            PackageInfo pInfo = packlist.get(i);
            if (pInfo.packageName.equals(packagename)) {
            	map.put("app_name",pInfo.applicationInfo.loadLabel(pm).toString());
            	map.put("version_info", pInfo.versionCode);
            	map.put("package_info", pInfo.packageName);
            	map.put("app_icon", pInfo.applicationInfo.loadIcon(pm));
            	map.put("is_delete", false);
            }
        }
        return map;
    }
	/**
	 *查询安装包的包名 
	 * */
	public static String getApkArchiveName(Context activity,File filepath){
		String packageName = null;

		if (filepath != null && filepath.isFile() && filepath.exists()
				&& filepath.getName().toLowerCase().endsWith(".apk")) {
			String filename = filepath.getAbsolutePath();

			packageName = AppUtils.getAppArchiveName(activity,filename);
		}
		return packageName;
		
	}
}
