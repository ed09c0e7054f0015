/*
 * Static helpers: a quiet close for Closeable objects, and a login check that combines a day
 * comparison of the stored last config update time with the presence of an access token.
 */
package com.cmcc.hysso.util;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.hysso.sdk.AuthSdk;
import com.cmcc.hysso.auth.UserInfoStore;

import java.io.Closeable;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class CommonUtils2 {

    /**
     * safed close {@link Closeable} object
     * 
     * @param closeable
     */
    public static void close(Closeable closeable) {
        // Null is ignored; an IOException on close is printed and not rethrown.
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否需要重新登录
     * <p>
     * 上次更新时间不是同一天则需要重新登录, accessToken不存在则需要重新登录
     * 
     * @param context
     * @param userName
     * @return
     */
    public static boolean needsLogin(Context context, String userName) {
        // The stored time is turned into a string by concatenation, so it is never empty here.
        // Login is needed when that time is not today or when no access token exists for userName.
        boolean isSameDay = isSameDay((UserInfoStore.getLastConfigUpdateTime(context) + ""));
        return !isSameDay || AuthSdk.getAccessToken(context, userName) == null;
    }

    public static boolean isSameDay(String time) {
        boolean isSameDay = false;
        if (!TextUtils.isEmpty(time)) {
            Date dt = null;

            try {
                // Parsed as epoch milliseconds; a non-numeric string throws into the empty catch,
                // giving false.
                dt = new Date(Long.valueOf(time));

                Calendar calendarMut = Calendar.getInstance();
                calendarMut.setTime(dt); //设置时间为指定时间
                int lastTime = calendarMut.get(Calendar.DAY_OF_MONTH); //获取月份中的某一天
                int mounth = calendarMut.get(Calendar.MONTH); // 获取月份
                calendarMut.setTime(new Date()); //设置当前时间为指定时间
                int currTime = calendarMut.get(Calendar.DAY_OF_MONTH);
                int currMounth = calendarMut.get(Calendar.MONTH);
                // Only day of month and month are compared, in the default time zone, so the year
                // is not checked.
                boolean isCurr = lastTime == currTime && mounth == currMounth;
                if (isCurr) {
                    isSameDay = true;
                }
            } catch (Exception e) {

            }
        }
        return isSameDay;
    }

    

}
