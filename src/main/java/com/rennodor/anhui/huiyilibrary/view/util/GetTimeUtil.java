package com.rennodor.anhui.huiyilibrary.view.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 时间工具
 */
public class GetTimeUtil {

    private static final Random random = new Random();

    /**
     * 生成请求在平台上的唯一ID：时间戳（到毫秒）加四位随机数
     */
    public static String generateFId() {
        // 17-digit timestamp plus 4 random digits, 21 characters in all. Two ids made in the same
        // millisecond match 1 time in 10000.
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        return time + String.format(Locale.CHINA, "%04d", random.nextInt(10000));
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        // A new formatter each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 指定日期的day天之前
     */
    public static Date getDateBefore(Date date, int day) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Crosses month and year boundaries. A negative day gives a later date.
        c.add(Calendar.DAY_OF_MONTH, -day);
        return c.getTime();
    }

    /**
     * 把选择的时间（如 2017-6-1 9:5）整理为 yyyy-MM-dd HH:mm；空的原样返回
     */
    public static String getTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return time;
        }
        try {
            // "2017-6-1 9:5" becomes "2017-06-01 09:05". Text after the time is ignored, and
            // unparseable input is returned unchanged.
            Date d = new SimpleDateFormat("yyyy-M-d H:m", Locale.CHINA).parse(time);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(d);
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
    }
}
