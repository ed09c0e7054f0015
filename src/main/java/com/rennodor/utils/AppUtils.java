/*
 * Reads details of installed apps, or of APK files on disk, through PackageManager: display name,
 * package name, version code and name, icon, install state and launch intent. It also checks
 * whether the app is in the foreground through ActivityManager. Methods return null, -1 or false
 * (launch just returns) for a null context or a null or empty package name or path. They do the
 * same for a package or archive the system cannot resolve, because NameNotFoundException is
 * swallowed. The one-argument overloads pass the caller's own package name to the two-argument
 * form. After the argument checks, every body runs under a lock on AppUtils.class, so calls from
 * different threads run one at a time.
 */
package com.rennodor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Android应用程序工具类
 */
public class AppUtils {

	private AppUtils() {

	}

	/**
	 * 获取调用App名称
	 *
	 * @param context 上下文
	 * @return 返回应用程序名称
	 */
	public static String getAppName(Context context) {

		if(context == null) {

			return null;
		}
		synchronized(AppUtils.class) {

			// Entering the lock again through the two-argument overload is allowed, because Java
			// monitors are reentrant for the thread that holds them.
			return getAppName(context, context.getPackageName());
		}
	}

	/**
	 * 获取应用程序名称
	 *
	 * @param context     上下文
	 * @param packageName 应用包名
	 * @return 返回应用程序名称
	 */
	public static String getAppName(Context context, String packageName) {

		if(context == null || packageName == null || packageName.isEmpty()) {

			return null;
		}
		synchronized(AppUtils.class) {

			String name = null;
			PackageManager pm = context.getPackageManager();
			if(pm != null) {

				try {

					// Flags 0 asks for no extra data; only the label is needed here.
					ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
					if(ai != null) {

						name = ai.loadLabel(pm).toString();
					}
				} catch(PackageManager.NameNotFoundException ignore) {

				}
			}
			return name;
		}
	}

	/**
	 * 获取应用程序名称
	 *
	 * @param context     上下文
	 * @param archivePath 应用程序路径
	 * @return 返回应用程序名称
	 */
	public static String getAppArchiveName(Context context, String archivePath) {

		if(context == null || archivePath == null || archivePath.isEmpty()) {

			return null;
		}
		synchronized(AppUtils.class) {

			String name = null;
			PackageManager pm = context.getPackageManager();
			if(pm != null) {

				// Parses the APK file itself rather than an installed package, so the path need
				// not belong to an installed app; an unreadable or non-APK file gives null.
				PackageInfo info = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_ACTIVITIES);
				if(info != null) {

					ApplicationInfo ai = info.applicationInfo;
					if(ai != null) {

						// Both source paths are pointed at the archive so that loadLabel reads the
						// label resources from that file.
						ai.sourceDir = archivePath;
						ai.publicSourceDir = archivePath;
						name = ai.loadLabel(pm).toString();
					}
				}
			}
			return name;
		}
	}

	/**
	 * 获取应用包名
	 *
	 * @param context     上下文
	 * @param archivePath 应用程序路径
	 * @return 返回应用包名
	 */
	public static String getPackageNameArchive(Context context, String archivePath) {

		if(context == null || archivePath == null || archivePath.isEmpty()) {

			return null;
		}
		synchronized(AppUtils.class) {

			String packageName = null;
			PackageManager pm = context.getPackageManager();
			if(pm != null) {

				PackageInfo info = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_ACTIVITIES);
				if(info != null) {

					// Only the manifest package name is read, and that needs no resources, so no
					// source paths are set here.
					packageName = info.packageName;
				}
			}
			return packageName;
		}
	}

	/**
	 * 获取应用版本代码
	 *
	 * @param context 上下文
	 * @return 返回调用App版本代码
	 */
	public static int getVersionCode(Context context) {

		if(context == null) {

			// -1 marks an unknown version code here and in the other version-code methods.
			return -1;
		}
		synchronized(AppUtils.class) {

			return getVersionCode(context, context.getPackageName());
		}
	}

	/**
	 * 获取应用版本代码
	 *
	 * @param context     上下文
	 * @param packageName 应用包名
	 * @return 返回应用程序版本代码
	 */
	public static int getVersionCode(Context context, String packageName) {

		if(context == null || packageName == null || packageName.isEmpty()) {

			return -1;
		}
		synchronized(AppUtils.class) {

			int code = -1;
			PackageManager pm = context.getPackageManager();
			if(pm != null) {

				try {

					PackageInfo info = pm.getPackageInfo(packageName, 0);
					if(info != null) {

						// Stays -1 when the package is not installed, because the exception is
						// caught and code keeps its initial value.
						code = info.versionCode;
					}
				} catch(PackageManager.NameNotFoundException ignore) {

				}
			}
			return code;
		}
	}

	/**
	 * 获取应用版本代码
	 *
	 * @param context     上下文
	 * @param archivePath 应用程序路径
	 * @return 返回应用程序版本代码
	 */
	public static int getVersionCodeArchive(Context context, String archivePath) {

		if(context == null || archivePath == null || archivePath.isEmpty()) {

			return -1;
		}
		synchronized(AppUtils.class) {

			int code = -1;
			PackageManager pm = context.getPackageManager();
			if(pm != null) {

				PackageInfo info = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_ACTIVITIES);
				if(info != null) {

					code = info.versionCode;
				}
			}
			return code;
		}
	}

	/**
	 * 获取调用App版本名称
	 *
	 * @param context 上下文
	 * @return 返回调用App版本名称
	 */
	public static String getVersionName(Context context) {

		if(context == null) {

			return null;
		}
		synchronized(AppUtils.class) {

			return getVersionName(context, context.getPackageName());
		}
	}

	/**
	 * 获取应用版本名称
	 *
	 * @param context     上下文
	 * @param packageName 应用包名
	 * @return 返回应用程序版本名称
	 */
	public static String getVersionName(Context context, String packageName) {

		if(context == null || packageName == null || packageName.isEmpty()) {

			return null;
		}
		synchronized(AppUtils.class) {

			String name = null;
			PackageManager pm = context.getPackageManager();
			if(pm != null) {

				try {

					PackageInfo info = pm.getPackageInfo(packageName, 0);
					if(info != null) {

						// versionName can itself be null when the manifest declares none, so a
						// null return does not prove the package is missing.
						name = info.versionName;
					}
				} catch(PackageManager.NameNotFoundException ignore) {

				}
			}
			return name;
		}
	}

	/**
	 * 获取应用版本名称
	 *
	 * @param context     上下文
	 * @param archivePath 应用程序路径
	 * @return 返回应用程序版本名称
	 */
	public static String getVersionNameArchive(Context context, String archivePath) {

		if(context == null || archivePath == null || archivePath.isEmpty()) {

			return null;
		}
		synchronized(AppUtils.class) {

			String name = null;
			PackageManager pm = context.getPackageManager();
			if(pm != null) {

				PackageInfo info = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_ACTIVITIES);
				if(info != null) {

					name = info.versionName;
				}
			}
			return name;
		}
	}

	/**
	 * 获取调用App应用图标
	 *
	 * @param context 上下文
	 * @return 返回调用App应用图标
	 */
	public static Drawable getAppIcon(Context context) {

		if(context == null) {

			return null;
		}
		synchronized(AppUtils.class) {

			return getAppIcon(context, context.getPackageName());
		}
	}

	/**
	 * 获取应用图标
	 *
	 * @param context     上下文
	 * @param packageName 应用包名
	 * @return 返回应用程序图标
	 */
	public static Drawable getAppIcon(Context context, String packageName) {

		if(context == null || packageName == null || packageName.isEmpty()) {

			return null;
		}
		synchronized(AppUtils.class) {

			Drawable icon = null;
			PackageManager pm = context.getPackageManager();
			if(pm != null) {

				try {

					// Unlike the name lookups, the icon is fetched directly by package name; a
					// missing package leaves icon null.
					icon = pm.getApplicationIcon(packageName);
				} catch(PackageManager.NameNotFoundException ignore) {

				}
			}
			return icon;
		}
	}

	/**
	 * 获取应用图标
	 *
	 * @param context     上下文
	 * @param archivePath 应用程序路径
	 * @return 返回应用程序图标
	 */
	public static Drawable getAppIconArchive(Context context, String archivePath) {

		if(context == null || archivePath == null || archivePath.isEmpty()) {

			return null;
		}
		synchronized(AppUtils.class) {

			Drawable icon = null;
			PackageManager pm = context.getPackageManager();
			if(pm != null) {

				PackageInfo info = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_ACTIVITIES);
				if(info != null) {

					// Same path rewrite as in getAppArchiveName, here so that getApplicationIcon
					// reads the icon drawable from the APK file.
					info.applicationInfo.sourceDir = archivePath;
					info.applicationInfo.publicSourceDir = archivePath;
					icon = pm.getApplicationIcon(info.applicationInfo);
				}
			}
			return icon;
		}
	}

	/**
	 * 判断App是否前台程序
	 *
	 * @param context 上下文
	 * @return 是否前台程序
	 */
	public static boolean isForeground(Context context) {

		if(context == null) {

			return false;
		}
		synchronized(AppUtils.class) {

			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if(am == null) {

				return false;
			}
			List<ActivityManager.RunningAppProcessInfo> is = am.getRunningAppProcesses();
			if(is != null && !is.isEmpty()) {

				ActivityManager.RunningAppProcessInfo ri;
				// Only the first process in list order with IMPORTANCE_FOREGROUND decides the
				// result. For a list that holds another app's foreground process first and this
				// app's second, the loop returns false at the first entry.
				for(int i = 0, len = is.size(); i < len; i++) {

					ri = is.get(i);
					if(ri.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

						return ri.processName.equals(context.getPackageName());
					}
				}
			}
		}
		// Reached when the list is null or empty, or holds no foreground process.
		return false;
	}

	/**
	 * 判断App是否安装
	 *
	 * @param context     上下文
	 * @param packageName 包名
	 * @return 是否安装
	 */
	public static boolean isInstalled(Context context, String packageName) {

		if(context == null || packageName == null || packageName.isEmpty()) {

			return false;
		}
		synchronized(AppUtils.class) {

			boolean flag = false;
			PackageManager pm = context.getPackageManager();
			if(pm != null) {

				PackageInfo info = null;
				try {

					// Only whether a PackageInfo comes back matters; a not-found exception leaves
					// info null and the result false.
					info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				} catch(PackageManager.NameNotFoundException ignore) {

				}
				if(info != null) {

					flag = true;
				}
			}
			return flag;
		}
	}

	/**
	 * 启动指定App
	 *
	 * @param context     上下文
	 * @param packageName 包名
	 */
	public static void launch(Context context, String packageName) {

		if(context == null || packageName == null || packageName.isEmpty()) {

			return;
		}
		synchronized(AppUtils.class) {

			PackageManager pm = context.getPackageManager();
			if(pm != null) {

				// getLaunchIntentForPackage returns null for a package with no launcher activity
				// or one that is not installed, and then nothing starts.
				Intent it = pm.getLaunchIntentForPackage(packageName);
				if(it != null) {

					// Any exception thrown by startActivity, such as ActivityNotFoundException,
					// passes to the caller.
					context.startActivity(it);
				}
			}
		}
	}

	/**
	 * 获取指定应用的启动Intent
	 *
	 * @param context     上下文
	 * @param packageName 包名
	 */
	public static Intent getLaunchIntentForPackage(Context context, String packageName) {

		if(context == null || packageName == null || packageName.isEmpty()) {

			return null;
		}
		synchronized(AppUtils.class) {

			Intent it = null;
			PackageManager pm = context.getPackageManager();
			if(pm != null) {

				// Returns the intent without starting it, so the caller can add flags or extras
				// before launching.
				it = pm.getLaunchIntentForPackage(packageName);
			}
			return it;
		}
	}
}
