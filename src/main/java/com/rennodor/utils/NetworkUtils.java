package com.rennodor.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 网络工具类
 *
 */
public class NetworkUtils {
    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private NetworkUtils() {}
    public static final String NETWORK_NAME_NONE = "none";
    public static final String NETWORK_NAME_UNKNOWN = "unknown";
    public static final String NETWORK_NAME_WIFI = "WIFI";
    public static final String NETWORK_NAME_4_G = "4G";
    public static final String NETWORK_NAME_3_G = "3G";
    public static final String NETWORK_NAME_2_G = "2G";

    /**
     * These class codes are compared inside getMobileNetworkName, so each must stay distinct from
     * the others.
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;
    public static final int NETWORK_CLASS_2_G = 1;
    public static final int NETWORK_CLASS_3_G = 2;
    public static final int NETWORK_CLASS_4_G = 3;

    /**
     * LTE-CA 网络类型
     */
    public static final int NETWORK_TYPE_LTE_CA = 19;

    /**
     * 获取当前可用的 {@link ConnectivityManager}
     *
     * @param context 上下文
     * @return 可用的 {@link ConnectivityManager}
     */
    public static ConnectivityManager getConnectivityManager(Context context) {
        // A null context yields null instead of throwing, and every caller below relies on that to
        // fall back to a default.
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 获取当前激活的活动 {@link NetworkInfo}
     *
     * @param context 上下文
     * @return 当前激活的活动 {@link NetworkInfo}
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        // The manager is fetched twice, once for the null check and once for the call; a null
        // context or a null manager both give null.
        return (context == null ? null : getConnectivityManager(context)) == null ? null : getConnectivityManager(context).getActiveNetworkInfo();
    }

    /**
     * 获取当前激活的活动 {@link Network}
     *
     * @param context 上下文
     * @return 当前激活的活动 {@link Network}
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static Network getNetwork(Context context) {
        // getActiveNetwork exists only from API 23, so older devices always get null here even
        // when connected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (context == null ? null : getConnectivityManager(context)) == null ? null : getConnectivityManager(context)
                    .getActiveNetwork();
        }
        return null;
    }

    /**
     * 当前网络是否已连接
     *
     * @param context 上下文
     * @return 当前网络是否已连接
     */
    public static boolean isConnected(Context context) {
        // No active network, or a null context, counts as not connected.
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前网络是否已连接或正在连接
     *
     * @param context 上下文
     * @return 当前网络是否已连接或正在连接
     */
    public static boolean isConnectedOrConnecting(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * 当前网络是否可用
     *
     * @param context 上下文
     * @return 当前网络是否可用
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    /**
     * 返回当前网络类型，没有网络时返回 {@code -1}
     *
     * @param context 上下文
     * @return 当前网络类型 值为 {@link ConnectivityManager#TYPE_MOBILE}, {@link ConnectivityManager#TYPE_WIFI}, {@link ConnectivityManager#TYPE_MOBILE_MMS}, {@link
     * ConnectivityManager#TYPE_MOBILE_SUPL}, {@link ConnectivityManager#TYPE_MOBILE_DUN}, {@link ConnectivityManager#TYPE_MOBILE_HIPRI}, {@link ConnectivityManager#TYPE_WIMAX}, {@link
     * ConnectivityManager#TYPE_BLUETOOTH}, {@link ConnectivityManager#TYPE_DUMMY}, {@link ConnectivityManager#TYPE_ETHERNET}, {@link ConnectivityManager#TYPE_MOBILE_FOTA}, {@link
     * ConnectivityManager#TYPE_MOBILE_IMS}, {@link ConnectivityManager#TYPE_MOBILE_CBS}, {@link ConnectivityManager#TYPE_WIFI_P2P}.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // Minus one marks "no network", since every real ConnectivityManager type is zero or
        // greater.
        return info == null ? -1 : info.getType();
    }

    /**
     * 获取当前网络类型的描述，如果没有连接网络则为空{@code ""}，与{@link #getNetworkType(Context)}效果相同，只是返回值为网络类型名称描述， 移动网络下返回{@code "MOBILE"}，Wifi 网络下返回{@code "WIFI"}。
     *
     * @param context 上下文
     * @return 当前网络类型名称描述，移动网络下返回{@code "MOBILE"}，Wifi 网络下返回{@code "WIFI"} 没有网络时返回空字符串{@code ""}
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // The empty string is the "no network" result and is never a real type name.
        return info == null ? "" : info.getTypeName();
    }

    /**
     * 是Wifi网络
     *
     * @param context 上下文
     * @return true 是Wifi网络
     */
    public static boolean isWifi(Context context) {
        // A null context gives minus one from getNetworkType, so this returns false instead of
        // throwing.
        return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 是移动网络
     *
     * @param context 上下文
     * @return true 是移动网络
     */
    public static boolean isMobile(Context context) {
        // Only these mobile subtypes count; FOTA, IMS, CBS and the other TYPE_MOBILE_* values fall
        // through to false.
        switch (getNetworkType(context)) {
        case ConnectivityManager.TYPE_MOBILE_DUN:
        case ConnectivityManager.TYPE_MOBILE:
        case ConnectivityManager.TYPE_MOBILE_MMS:
        case ConnectivityManager.TYPE_MOBILE_SUPL:
        case ConnectivityManager.TYPE_MOBILE_HIPRI:
            return true;
        }
        return false;
    }

    /**
     * 返回当前可用的 {@link TelephonyManager}
     *
     * @param context 上下文
     * @return 可用的 {@link TelephonyManager}
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 返回当前连接的移动网络类型，返回值如下：
     *
     * <ul>
     * <li>{@link TelephonyManager#NETWORK_TYPE_UNKNOWN}
     * 未知</li>
     * <li>{@link TelephonyManager#NETWORK_TYPE_EDGE}
     * 2.75G 的 EDGE</li>
     * <li>{@link TelephonyManager#NETWORK_TYPE_UMTS}
     * 3G 的 UMTS</li>
     * <li>{@link TelephonyManager#NETWORK_TYPE_CDMA}
     * 2G 电信的 CDMA</li>
     * <li>{@link TelephonyManager#NETWORK_TYPE_EVDO_0}
     * 3G 的 EVDO 0 修订版</li>
     * <li>{@link TelephonyManager#NETWORK_TYPE_EVDO_A}
     * 3G 的 EVDO A 修订版</li>
     * <li>{@link TelephonyManager#NETWORK_TYPE_GPRS}
     * 2.5G 的 GPRS</li>
     * <li>{@link TelephonyManager#NETWORK_TYPE_HSDPA}
     * 3.5G 的 HSDPA</li>
     * <li>{@link TelephonyManager#NETWORK_TYPE_HSPA}
     * 3.5G 的 HSPA</li>
     * <li>{@link TelephonyManager#NETWORK_TYPE_HSUPA}
     * 3.5G 的 HSUPA</li>
     * <li>{@link TelephonyManager#NETWORK_TYPE_IDEN}
     * iDen 网络</li>
     *
     * <li>{@link TelephonyManager#NETWORK_TYPE_EHRPD}
     * 3G 的 EHRPD</li>
     * <li>{@link TelephonyManager#NETWORK_TYPE_LTE}
     * LTE</li>
     * <li>{@link #NETWORK_TYPE_LTE_CA}
     * LTE-CA</li>
     * </ul>
     *
     * @param context 上下文
     * @return 当前连接的移动网络类型{@link TelephonyManager#NETWORK_TYPE_UNKNOWN} 未知 {@link TelephonyManager#NETWORK_TYPE_EDGE} 2.75G 的 EDGE {@link TelephonyManager#NETWORK_TYPE_UMTS}
     * 3G 的 UMTS {@link TelephonyManager#NETWORK_TYPE_CDMA} 2G 电信的 CDMA {@link TelephonyManager#NETWORK_TYPE_EVDO_0}
     * 3G 的 EVDO 0 修订版 {@link TelephonyManager#NETWORK_TYPE_EVDO_A} 3G 的 EVDO A 修订版 {@link TelephonyManager#NETWORK_TYPE_GPRS} 2.5G 的 GPRS
     * {@link TelephonyManager#NETWORK_TYPE_HSDPA} 3.5G 的 HSDPA {@link TelephonyManager#NETWORK_TYPE_HSPA} 3.5G 的 HSPA
     * {@link TelephonyManager#NETWORK_TYPE_HSUPA} 3.5G 的 HSUPA {@link TelephonyManager#NETWORK_TYPE_IDEN} iDen 网络
     * {@link TelephonyManager#NETWORK_TYPE_EHRPD} 3G 的 EHRPD
     * {@link TelephonyManager#NETWORK_TYPE_LTE} LTE
     * {@link #NETWORK_TYPE_LTE_CA} LTE-CA
     */
    public static int getMobileNetworkType(Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        // Without a TelephonyManager the result is NETWORK_TYPE_UNKNOWN, which
        // getMobileNetworkClass maps to NETWORK_CLASS_UNKNOWN.
        return manager == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : manager.getNetworkType();
    }

    /**
     * 获取当前连接的移动网络代数，返回值如下：
     *
     * <ul>
     * <li>{@link #NETWORK_CLASS_UNKNOWN} 未知</li>
     * <li>{@link #NETWORK_CLASS_2_G} 2G</li>
     * <li>{@link #NETWORK_CLASS_3_G} 3G</li>
     * <li>{@link #NETWORK_CLASS_4_G} 4G</li>
     * </ul>
     *
     * @param context 上下文
     * @return 当前连接的移动网络代数，返回值为 {@link #NETWORK_CLASS_UNKNOWN} 未知 {@link #NETWORK_CLASS_2_G} 2G {@link #NETWORK_CLASS_3_G} 3G {@link #NETWORK_CLASS_4_G} 4G
     */
    public static int getMobileNetworkClass(Context context) {
        // Any type not listed, including NETWORK_TYPE_UNKNOWN and types added later, falls through
        // to NETWORK_CLASS_UNKNOWN.
        switch (getMobileNetworkType(context)) {
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_IDEN:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_GSM:
            return NETWORK_CLASS_2_G;

        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            return NETWORK_CLASS_3_G;

        // IWLAN is grouped with LTE, so calls carried over Wi-Fi report as 4G.
        case TelephonyManager.NETWORK_TYPE_IWLAN:
        case TelephonyManager.NETWORK_TYPE_LTE:
        case NETWORK_TYPE_LTE_CA:
            return NETWORK_CLASS_4_G;
        }
        return NETWORK_CLASS_UNKNOWN;
    }

    /**
     * 获取当前连接的移动网络代数描述，返回值如下：
     *
     * <ul>
     * <li>{@link #NETWORK_NAME_UNKNOWN} 未知</li>
     * <li>{@link #NETWORK_NAME_2_G} 2G</li>
     * <li>{@link #NETWORK_NAME_3_G} 3G</li>
     * <li>{@link #NETWORK_NAME_4_G} 4G</li>
     * </ul>
     *
     * @param context 上下文
     * @return 当前连接的移动网络代数，返回值为 {@link #NETWORK_NAME_UNKNOWN} 未知 {@link #NETWORK_NAME_2_G} 2G {@link #NETWORK_NAME_3_G} 3G {@link #NETWORK_NAME_4_G} 4G
     */
    public static String getMobileNetworkName(Context context) {
        // The default also covers class codes outside the four cases, so the method never returns
        // null.
        String name = NETWORK_NAME_UNKNOWN;
        switch (getMobileNetworkClass(context)) {
        case NETWORK_CLASS_UNKNOWN:
            name = NETWORK_NAME_UNKNOWN;
            break;
        case NETWORK_CLASS_2_G:
            name = NETWORK_NAME_2_G;
            break;
        case NETWORK_CLASS_3_G:
            name = NETWORK_NAME_3_G;
            break;
        case NETWORK_CLASS_4_G:
            name = NETWORK_NAME_4_G;
            break;
        }
        return name;
    }

    /**
     * 获取当前连接的网络描述，返回值如下：
     * <ul>
     * <li>{@link #NETWORK_NAME_UNKNOWN} 未知</li>
     * <li>{@link #NETWORK_NAME_2_G} 2G</li>
     * <li>{@link #NETWORK_NAME_3_G} 3G</li>
     * <li>{@link #NETWORK_NAME_4_G} 4G</li>
     * <li>{@link #NETWORK_NAME_WIFI} WIFI</li>
     * <li>{@link #NETWORK_NAME_NONE} NONE</li>
     * </ul>
     *
     * @param context 上下文
     * @return 当前连接的移动网络代数，返回值为 {@link #NETWORK_NAME_UNKNOWN} 未知 {@link #NETWORK_NAME_2_G} 2G {@link #NETWORK_NAME_3_G} 3G {@link #NETWORK_NAME_4_G} 4G
     * {@link #NETWORK_NAME_WIFI} Wifi {@link #NETWORK_NAME_NONE} 无网络
     */
    public static String getNetworkName(Context context) {
        // Checking the connection first means "none" wins over any Wi-Fi or mobile type that is
        // still reported while disconnected.
        if (NetworkUtils.isConnected(context)) {
            // Wi-Fi is tested before the mobile class so that a Wi-Fi connection is not named by
            // the radio generation.
            return NetworkUtils.isWifi(context) ? NETWORK_NAME_WIFI : NetworkUtils.getMobileNetworkName(context);
        }
        return NETWORK_NAME_NONE;
    }

    /**
     * 启动设置页
     *
     * @param context 上下文
     */
    public static void goSettings(Context context) {
        // Exceptions, for example when no activity handles the intent or when the context is not
        // an Activity and no new-task flag is set, are printed and swallowed.
        try {
            if (context != null) {
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动无线设置页
     *
     * @param context 上下文
     */
    public static void goWirelessSettings(Context context) {
        try {
            if (context != null) {
                context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动飞行设置页
     *
     * @param context 上下文
     */
    public static void goAirplaneSettings(Context context) {
        try {
            if (context != null) {
                context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动 WiFi 设置页
     *
     * @param context 上下文
     */
    public static void goWifiSettings(Context context) {
        try {
            if (context != null) {
                context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 启动设置网络连接设置页
     *
     * @param context 上下文
     */
    public static void goNetworkOperatorSettings(Context context) {
        try {
            if (context != null) {
                context.startActivity(new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动设置漫游服务设置
     *
     * @param context 上下文
     */
    public static void goDataRoamingSettings(Context context) {
        try {
            if (context != null) {
                context.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前可用的 {@link WifiManager}
     *
     * @param context 上下文
     * @return 可用的 {@link WifiManager}
     */
    public static WifiManager getWifiManager(Context context) {
        // The application context is used to get the Wi-Fi service, so the manager is not tied to
        // a short-lived caller context.
        return context == null ? null : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 返回当前 Wifi 的状态，返回值为 {@link WifiManager#WIFI_STATE_DISABLING}, {@link WifiManager#WIFI_STATE_DISABLED}, {@link WifiManager#WIFI_STATE_ENABLING}, {@link
     * WifiManager#WIFI_STATE_ENABLED}, {@link WifiManager#WIFI_STATE_UNKNOWN}。
     *
     * @param context 上下文
     * @return Wifi 状态，返回值为 {@link WifiManager#WIFI_STATE_DISABLING}, {@link WifiManager#WIFI_STATE_DISABLED}, {@link WifiManager#WIFI_STATE_ENABLING}, {@link
     * WifiManager#WIFI_STATE_ENABLED}, {@link WifiManager#WIFI_STATE_UNKNOWN}。
     */
    public static int getWifiState(Context context) {
        WifiManager manager = getWifiManager(context);
        // A missing manager reports WIFI_STATE_UNKNOWN rather than disabled.
        return manager == null ? WifiManager.WIFI_STATE_UNKNOWN : manager.getWifiState();
    }

    /**
     * Wifi 是否可用
     *
     * @param context 上下文
     * @return true 则 Wifi 可用否则不可用
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager manager = getWifiManager(context);
        return manager != null && manager.isWifiEnabled();
    }

    /**
     * 设置 Wifi 是否为可用，需要权限 {@code <uses-permission android:name=\"android.permission.CHANGE_WIFI_STATE\"/>}
     *
     * @param context 上下文
     * @param enabled true 则 Wifi 可用否则不可用
     * @return true 设置成功
     */
    public static boolean setWifiEnabled(Context context, boolean enabled) {
        WifiManager manager = getWifiManager(context);
        // Returns false when there is no manager; otherwise it passes on whatever setWifiEnabled
        // reports.
        return manager != null && manager.setWifiEnabled(enabled);
    }

    /**
     * 获取当前数据连接状态
     *
     * @param context 上下文
     * @return 当前数据连接状态值为 {@link TelephonyManager#DATA_DISCONNECTED}, {@link TelephonyManager#DATA_CONNECTING}, {@link TelephonyManager#DATA_CONNECTED}, {@link
     * TelephonyManager#DATA_SUSPENDED}.
     */
    public static int getDataState(Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        // A null context reads as DATA_DISCONNECTED.
        return manager == null ? TelephonyManager.DATA_DISCONNECTED : manager.getDataState();
    }
}
