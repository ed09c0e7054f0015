/*
 * Classifies subscriber IDs by fixed five-character prefixes and, from the comma-separated ID list
 * that DeviceInfo returns, reports which of up to two SIM slots hold an ID accepted by isCmccImsi.
 * isCmccSim looks only at the ID of the data subscription. getSimSlotType looks at both slots and
 * encodes the outcome as an int from -1 to 3.
 */
package com.cmcc.hysso.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * @Description 检测双卡双待手机的插槽情况
 */
public class CarrierUtils {

    /**
     * 是否中国移动
     *
     * @param context
     * @return
     */
    public static boolean isCmccSim(Context context) {
        // Only the ID of the SIM used for mobile data is checked, so a matching card in the other
        // slot still gives false.
        String imsi = DeviceInfo.getDataSubscriberId(context);
        Logger.info("mobile network imsi : " + imsi);
        if (!TextUtils.isEmpty(imsi)) {
            return isCmccImsi(imsi);
        }
        return false;
    }

    /**
     * Null or empty input returns false before any prefix test; for example "460021234" matches
     * through "46002", while "46001..." does not.
     */
    public static boolean isCmccImsi(String imsi) {
        return !TextUtils.isEmpty(imsi) &&
                (imsi.startsWith("46000") || imsi.startsWith("46002")
                        || imsi.startsWith("46007") || imsi.startsWith("46020"));
    }

    //通过imsi判断是否是联通
    public static boolean isUnicomImsi(String imsi) {
        return !TextUtils.isEmpty(imsi) &&
                (imsi.startsWith("46001")
                        || imsi.startsWith("46006") || imsi.startsWith("46009"));
    }

    //通过imsi判断是否是电信
    public static boolean isTelecomImsi(String imsi) {
        return !TextUtils.isEmpty(imsi) &&
                (imsi.startsWith("46003")
                        || imsi.startsWith("46005") || imsi.startsWith("46011"));
    }


    /**
     * @param context
     * @return -1表示unknown
     * 0表示单卡中国移动
     * 1表示双卡并且只有卡1是中国移动
     * 2表示双卡并且只有卡2是中国移动
     * 3表示双卡并且都是中国移动
     */
    public static int getSimSlotType(Context context) {
        // -1 stays the answer when reading the IDs throws, when the list is empty, or when no
        // listed ID matches.
        int result = -1;
        String imsis = "";
        try {
            imsis = DeviceInfo.getSimIds(context);
        } catch (Exception e) {
            Logger.info("WARN: read phone state privilidge not granted...");
            return result;
        }

        Logger.info(imsis + "");
        if (!TextUtils.isEmpty(imsis)) {
            // A string with no comma is treated as a single-SIM device, where one matching ID
            // gives 0.
            if (!imsis.contains(",")) {//只有单卡
                if (isCmccImsi(imsis)) {
                    result = 0;
                }
            } else {
                // Only the first two entries are read; for example "46000x,46001y" gives 1 and
                // "46001y,46000x" gives 2.
                String im1 = imsis.split(",")[0];
                String im2 = imsis.split(",")[1];
                if (isCmccImsi(im1) && isCmccImsi(im2)) {
                    result = 3;
                } else if (isCmccImsi(im1)) {
                    result = 1;
                } else if (isCmccImsi(im2)) {
                    result = 2;
                }
            }
        }
        return result;
    }
}
