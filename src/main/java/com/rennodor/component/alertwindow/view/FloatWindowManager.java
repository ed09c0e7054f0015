package com.rennodor.component.alertwindow.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限：没有“显示在其他应用上层”权限时打开系统的授权页
 */
public class FloatWindowManager {

	private static final FloatWindowManager instance = new FloatWindowManager();

	private FloatWindowManager() {
	}

	public static FloatWindowManager getInstance() {
		return instance;
	}

	public boolean checkPermission(Context context) {
		// Below API 23 overlay permission is granted at install time, so the check is always true
		// there.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}

	/**
	 * 不另弹说明框，直接打开授权页（已有权限时什么也不做）
	 */
	public void applyPermissionNoDialog(Context context) {
		if (context == null || checkPermission(context)) {
			return;
		}
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + context.getPackageName()));
		// Needed because the context may be a non-Activity context, which can only start an
		// activity in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// Throws ActivityNotFoundException when no settings screen handles the action; that
			// case is silently ignored.
			context.startActivity(intent);
		} catch (Exception e) {
			// 没有授权页
		}
	}
}
