package com.rennodor.votelibrary.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 运行时权限：已有权限返回0；没有时向用户申请并返回非0
 */
public class PhoneRightsUtils {

    public static final int REQ_CAMERA = 1101;
    public static final int REQ_EXTERNAL = 1102;

    /**
     * 摄像头权限
     */
    public static int getCameraRightsCode(Activity activity) {
        return check(activity, Manifest.permission.CAMERA, REQ_CAMERA);
    }

    /**
     * 存储卡权限
     */
    public static int getExteralRightsCode(Activity activity) {
        return check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQ_EXTERNAL);
    }

    private static int check(Activity activity, String permission, int requestCode) {
        // Below Android M, permissions are granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        // The request is asynchronous: the answer arrives in the activity's
        // onRequestPermissionsResult with this request code.
        activity.requestPermissions(new String[] { permission }, requestCode);
        return requestCode;
    }
}
