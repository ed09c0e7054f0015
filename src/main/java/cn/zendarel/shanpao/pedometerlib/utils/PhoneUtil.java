package cn.zendarel.shanpao.pedometerlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 手机信息
 */
public class PhoneUtil {

    /**
     * 当前网络类型：wifi、mobile，无网络时为none
     */
    public static String getNetOperatorsStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Every connected type other than Wi-Fi, such as ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 宿主应用的versionCode，取不到时为0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 本机标识：第一次生成后存在"pedometer_sdk"中
     */
    public static String getPhoneUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(StepConstant.SP_NAME, Context.MODE_PRIVATE);
        // An empty stored value counts as missing, and a new random UUID is created in its place.
        String uuid = sp.getString("phone_uuid", "");
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            // commit() writes synchronously, so the id is on disk before it is returned.
            sp.edit().putString("phone_uuid", uuid).commit();
        }
        return uuid;
    }

    /**
     * SIM卡设备号，没有权限或取不到时为空串
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm != null ? tm.getDeviceId() : null;
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
