package com.rennodor.officesms.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 功能：时间格式工具
 */
public class TimeUtil {

	/**
	 * 当前时间，格式yyyyMMddHHmm（与选择的 日期+时+分 拼成的数字比较）
	 */
	public static String getCurTime() {
		return format("yyyyMMddHHmm", new Date());
	}

	/**
	 * 当前日期，格式yyyyMMdd（与时间选择器的日期相同格式）
	 */
	public static String getCurDate() {
		return format("yyyyMMdd", new Date());
	}

	/**
	 * 当前日期，格式yyyy-MM-dd
	 */
	public static String getCurrentDate() {
		return format("yyyy-MM-dd", new Date());
	}

	/**
	 * yyyyMMdd 转为 yyyy-MM-dd
	 */
	public static String formatYMD(String date) {
		try {
			Date d = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(date);
			return format("yyyy-MM-dd", d);
		} catch (ParseException e) {
			e.printStackTrace();
			// Input that cannot be parsed is returned unchanged.
			return date;
		}
	}

	/**
	 * yyyy-MM-dd HH:mm（或带秒）转为毫秒时间戳
	 */
	public static String ymdhms2Timestamp(String time) {
		// More than 16 characters, the length of yyyy-MM-dd HH:mm, means seconds are present.
		String pattern = time.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm";
		try {
			Date d = new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
			return "" + d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure gives an empty string, not an exception.
			return "";
		}
	}

	/**
	 * 毫秒转为 yyyy-MM-dd HH:mm
	 */
	public static String long2StringHHmm(long time) {
		return format("yyyy-MM-dd HH:mm", new Date(time));
	}

	/**
	 * 是否今天
	 */
	public static boolean isToday(long time) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Year and day of year must both match, because day of year alone repeats every year.
		return now.get(Calendar.YEAR) == c.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
