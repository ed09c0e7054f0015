/*
 * Static helpers for device and system details, dp and sp to pixel conversion, stripping
 * administrative suffixes from Chinese region names, placing calls and hex-encoding MD5 and SHA-1
 * digests. The methods are independent except that getAppDeviceId delegates to
 * AOEHelperUtils.getDeviceId2, and callPhone builds its URI with buildTelUri and may route to
 * openDialer.
 */
package com.zentezo.yellowpage.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zentezo.yellowpage.main.App;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApplicationUtils {
    /**
     * 获取系统版本号
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取系统型号
     */
    public static final String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取系统厂商
     */
    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 获取IMEI
     */
    public static String getDeviceId3(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        return deviceId;
    }

    /**
     * 获取Imsi
     */
    public static String getImsi(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();
        // A null subscriber id becomes an empty string, whereas getDeviceId3 passes the telephony
        // result through unchanged.
        return imsi == null ? "" : imsi;
    }

    /**
     * 获取mac地址
     */
    public static String getMacAddress2(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    /**
     * 获取程序的设备ID，context为空时使用应用的上下文
     */
    public static String getAppDeviceId(Context context) {
        if (context == null) {
            context = App.getContext();
        }
        // A null context falls back to the application context from App; the result is the stored
        // install identifier from getDeviceId2, possibly a random UUID, not necessarily the IMEI.
        String imei = AOEHelperUtils.getDeviceId2(context);
        return imei;

    }

    /**
     * dp转换为px
     */
    public static int dpToPx(Context c, float value) {
        // Without a context the value is returned unscaled and truncated.
        if (c == null) {
            return (int) value;
        }
        final float scale = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for positive values: 3dp at density 1.5
        // gives 4.5 + 0.5 = 5px.
        return (int) (value * scale + 0.5f);
    }

    /**
     * sp转换为px
     */
    public static int spToPx(Context c, float value) {
        // scaledDensity includes the user's font scale; unlike dpToPx there is no null check on
        // the context.
        final float scale = c.getResources().getDisplayMetrics().scaledDensity;
        return (int) (value * scale + 0.5f);
    }

    /**
     * 去掉省份名称的后缀：维吾尔自治区|回族自治区|壮族自治区|自治区|省|市
     */
    public static String trimProvinceSuffix(String src) {
        String dest = "";
        if (src == null) {
            src = "";
        }
        dest = new String(src);
        int length = dest.length();

        // Longer suffixes are tested first because they also end in shorter ones: 新疆维吾尔自治区 has 8
        // characters, so substring(0, 2) leaves 新疆 rather than reaching the generic 自治区 branch.
        // Only one suffix is removed, and null yields an empty string.
        if (dest.endsWith("维吾尔自治区")) {
            dest = dest.substring(0, length - 6);
        } else if (dest.endsWith("回族自治区") || dest.endsWith("壮族自治区")) {
            dest = dest.substring(0, length - 5);
        } else if (dest.endsWith("自治区")) {
            dest = dest.substring(0, length - 3);
        } else if (dest.endsWith("市") || dest.endsWith("省")) {
            dest = dest.substring(0, length - 1);
        }

        return dest;
    }

    /**
     * 去掉市县名称的后缀：自治州|自治县|市|县|地区|林区
     */
    public static String trimDistrictSuffix(String src) {
        String dest = "";
        if (src == null) {
            src = "";
        }
        dest = new String(src);
        int length = dest.length();
        // Only the first matching suffix is stripped, e.g. 阿里地区 loses two characters to become 阿里;
        // names without a listed suffix come back unchanged.
        if (dest.endsWith("自治州") || dest.endsWith("自治县")) {
            dest = dest.substring(0, length - 3);
        } else if (dest.endsWith("市") || dest.endsWith("县")) {
            dest = dest.substring(0, length - 1);
        } else if (dest.endsWith("地区") || dest.endsWith("林区")) {
            dest = dest.substring(0, length - 2);
        }
        return dest;
    }

    public static Uri buildTelUri(CharSequence phone) {
        // 将其中的#编码为%23
        String Encode_23 = Uri.encode("#");
        // Left raw, # would begin the URI fragment and drop out of the dialled number; *100#
        // becomes tel:*100%23.
        return Uri.parse("tel:" + phone.toString().replaceAll("#", Encode_23));
    }

    public static void callPhone(Context context, CharSequence phone) {
        if (!TextUtils.isEmpty(phone)) {
            Uri uri = buildTelUri(phone);
            // 小米手机上的短号码改为打开拨号盘
            if (phone.length() <= 2 && isXiaomi()) {
                openDialer(context, phone.toString());
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                context.startActivity(intent);
            }
        }
    }

    private static boolean isXiaomi() {
        return Build.BRAND.toLowerCase().contains("xiaomi");
    }

    private static void openDialer(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // An explicit component is targeted, so startActivity throws ActivityNotFoundException if
        // that activity is absent; the number is not #-encoded here.
        intent.setClassName("com.android.contacts", "com.android.contacts.activities.TwelveKeyDialer");
        intent.setData(Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    public static String md5(String src) {
        String md5Result = new String();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(src.getBytes());
            byte[] sha1Hash = messageDigest.digest();
            StringBuffer md5hashBuffer = new StringBuffer("");
            for (int i = 0; i < sha1Hash.length; i++) {
                int code = 0;
                // 将字节型转换为十进制数据
                code = sha1Hash[i];
                if (code < 0) {
                    // Java bytes are signed, so adding 256 maps -1 to 255, and values below 16 get
                    // a leading zero: bytes -1 and 10 become ff and 0a, giving 32 hex characters
                    // for the 16-byte digest.
                    code = 256 + code;
                }
                if (code < 16) {
                    md5hashBuffer.append("0");
                }
                String codeStr = Integer.toHexString(code);
                md5hashBuffer.append(codeStr);
            }
            md5Result = md5hashBuffer.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // If MD5 is unavailable the exception is printed and an empty string returned.
        return md5Result;
    }

    public static String sha1(String src) throws NoSuchAlgorithmException {

        // Uses the same hex encoding as md5, giving 40 characters from the 20-byte digest, but a
        // missing algorithm is thrown to the caller.
        MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
        messageDigest.update(src.getBytes());

        StringBuffer md5hashBuffer = new StringBuffer();
        byte[] sha1Hash = messageDigest.digest();
        for (int i = 0; i < sha1Hash.length; i++) {
            int code = 0;
            // 将字节型转换为十进制数据
            code = sha1Hash[i];
            if (code < 0) {
                code = 256 + code;
            }
            if (code < 16) {
                md5hashBuffer.append("0");
            }
            String codeStr = Integer.toHexString(code);
            md5hashBuffer.append(codeStr);
        }

        return md5hashBuffer.toString();
    }

    public static boolean containsString(String src, String[] dest) {

        boolean is = false;
        // Uses exact, case-sensitive equals and stops at the first match; an empty array gives
        // false and null entries never match.
        for (int i = 0; i < dest.length; i++) {

            if (src.equals(dest[i])) {
                is = true;
                break;
            }
        }
        return is;

    }

}
