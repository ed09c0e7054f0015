/*
 * Phone helpers built around balance-query SMS. The static methods read the device number and
 * network state through App.getContext(), while the singleton instance keeps the context used for
 * toasts. queryBalanceByOperator maps an operator code to a short number; for two code groups it
 * first derives the province from Jni.findLoc and picks the message text from a per-province
 * table, showing a toast instead when no province is found. Every message leaves through sendSms
 * with no sent or delivery callbacks.
 */
package com.zentezo.yellowpage.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.zentezo.yellowpage.jni.Jni;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.view.CenterToast;

public class TelephonyUtils {
    /**
     * Created on the first getInstance call; the context given then is kept and the arguments of
     * later calls are ignored.
     */
    private static TelephonyUtils instance;

    private Context context;

    private TelephonyUtils(Context context) {
        this.context = context;
    }

    public static TelephonyUtils getInstance(Context context) {
        if (instance == null) {
            instance = new TelephonyUtils(context);
        }

        return instance;
    }

    /**
     * 获取本机号码
     */
    public static String getPhoneNumber() {
        Context context = App.getContext();

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String phoneNumber = telephonyManager.getLine1Number();

        return phoneNumber;
    }

    /**
     * 判断用户当前网络连接是否可用
     */
    public static boolean isNetworkAvailable() {
        Context context = App.getContext();

        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; both null and an unavailable network yield false.
        NetworkInfo info = manager.getActiveNetworkInfo();

        if (info == null || !info.isAvailable()) {
            return false;
        }

        return true;
    }

    private String getProvinceName(String phoneNumber) {
        String loc = Jni.findLoc(phoneNumber);
        // 直辖市只有一级名称("北京")，归属地未知时为空
        int split = loc.indexOf("-");
        // Keeps the part before the first dash, so "X-Y" gives "X", and a value with no dash is
        // returned whole.
        String province = split < 0 ? loc : loc.substring(0, split);

        return province;
    }

    /**
     * Each matched province sends one fixed text to 10086; any province not listed, or spelled
     * differently, gets the final default text.
     */
    private void sendMobileQuery(String province) {
        // 移动号码
        if ("湖南".equals(province)) {
            sendSms("10086", "106");
        } else if ("黑龙江".equals(province) || "广东".equals(province)) {
            sendSms("10086", "YE");
        } else if ("广西".equals(province)) {
            sendSms("10086", "111");
        } else if ("河南".equals(province)) {
            sendSms("10086", "cxhf");
        } else if ("浙江".equals(province)) {
            sendSms("10086", "11");
        } else if ("云南".equals(province)) {
            sendSms("10086", "ye");
        } else if ("甘肃".equals(province) || "青海".equals(province)) {
            sendSms("10086", "102");
        } else if ("山东".equals(province) || "山西".equals(province)) {
            sendSms("10086", "1");
        } else if ("江西".equals(province) || "贵州".equals(province) || "吉林".equals(province)) {
            sendSms("10086", "101");
        } else {
            sendSms("10086", "CXYE");
        }
    }

    /**
     * All branches but the empty one send one text to 10010; names are compared exactly, so an
     * unlisted province falls to the final default.
     */
    private void sendUnicomQuery(String province) {
        // 联通号码
        if ("北京".equals(province)) {
            sendSms("10010", "2");
        } else if ("内蒙古".equals(province)) {
            sendSms("10010", "HFCX");
        } else if ("吉林".equals(province)) {
            sendSms("10010", "yecx");
        } else if ("广东".equals(province)) {
            sendSms("10010", "CXYE");
        } else if ("宁夏".equals(province)) {
            // 宁夏不发送查询短信
        } else if ("山西".equals(province) || "山东".equals(province) || "河南".equals(province)) {
            sendSms("10010", "CXZHXX");
        } else if ("辽宁".equals(province) || "江西".equals(province) || "广西".equals(province) || "陕西".equals(province) || "新疆".equals(province)) {
            sendSms("10010", "KYYE");
        } else {
            sendSms("10010", "102");
        }
    }

    /**
     * 根据运营商和本机号码，发送相应的话费查询短信
     */
    public void queryBalanceByOperator(String phoneNumber, String providersName) {
        // Codes are compared as exact strings; a null or unlisted code matches no branch, and
        // nothing is sent or shown.
        if ("46003".equals(providersName)
                || "46005".equals(providersName)) {
            // 电信号码
            sendSms("10001", "102");
        } else if ("46000".equals(providersName)
                || "46002".equals(providersName)
                || "46007".equals(providersName)) {
            // 移动号码
            String province = getProvinceName(phoneNumber);

            // An empty location from Jni.findLoc has no dash, so getProvinceName returns it as the
            // empty string and this branch shows the toast.
            if (province == null || "".equals(province)) {
                CenterToast.getInstance(context)
                        .showToast("当前手机号码归属地无法获取，请致电运营商查询！！");
            } else {
                sendMobileQuery(province);
            }
        } else if ("46001".equals(providersName)
                || "46006".equals(providersName)) {
            // 联通号码
            String province = getProvinceName(phoneNumber);

            if (province == null || "".equals(province)) {
                CenterToast.getInstance(context)
                        .showToast("当前手机号码归属地无法获取，请致电运营商查询！！");
            } else {
                sendUnicomQuery(province);
            }
        }
    }

    /**
     * Public entry to the same send path used by the balance queries.
     */
    public void sendTextSms(String phone, String sms) {
        sendSms(phone, sms);
    }

    private void sendSms(String phone, String sms) {
        SmsManager smsManager = SmsManager.getDefault();

        // The null intents mean no sent or delivery status is reported, and the text goes out as a
        // single message part.
        smsManager.sendTextMessage(
                phone,
                null,
                sms,
                null,
                null
        );
    }
}
