/*
 * Checks contacts permissions and requests them when missing, calling back at once only when they
 * are already held or not needed.
 */
package com.calnolor.jttxl.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

/**
 * Android6.0 动态权限申请
 */
public class PhoneRightsUtils {
    /**
     * Passed with the permission request so the activity can recognise it in its permission result
     * callback.
     */
    public static int PERMISSION_REQUEST_CODE = 1008611;

    /**
     * 申请联系人权限
     */
    public static void requestContactsPermission(Activity activity, PermissionInterface permissionInterface) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only WRITE_CONTACTS is checked, but both read and write are requested. When a
            // request is made, onGranted is not called here; the outcome arrives in the activity's
            // permission result callback.
            if (!(hasPermission(activity, Manifest.permission.WRITE_CONTACTS))) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, PERMISSION_REQUEST_CODE);
            } else {
                permissionInterface.onGranted();
            }
        } else {
            // Before Android 6.0 permissions are granted at install time, so onGranted runs
            // immediately.
            permissionInterface.onGranted();
        }
    }

    public static boolean hasPermission(Activity activity, String permission) {
        int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // An app targeting 6.0 or later uses the runtime check directly.
                if ((activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)) {
                    return false;
                }
            } else {
                // An app targeting an older SDK always holds its runtime permissions, but the user
                // can revoke them through app ops, which PermissionChecker also checks.
                if ((PermissionChecker.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)) {
                    return false;
                }
            }
        }
        // On devices before 6.0 this is always reached, so the method returns true.
        return true;
    }

    public interface PermissionInterface {
        void onGranted();
    }
}
