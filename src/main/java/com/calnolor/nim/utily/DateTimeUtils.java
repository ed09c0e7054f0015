/*
 * Provides date helpers that count whole days between two dates and convert between date strings
 * and Date or Calendar objects. They use SimpleDateFormat patterns with the Chinese locale. Parse
 * failures are caught and give an empty string or null instead of being thrown.
 */
package com.calnolor.nim.utily;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

	private static final String defaultPattern = "yyyy-MM-dd HH:mm:ss";
	
	// 两个日期相差天数
	public static int daysBetween(Date date1, Date date2) {
		int days;
		if (date1.before(date2)) {
			days = (int) ((date2.getTime() - date1.getTime()) / (24 * 60 * 60 * 1000));
		} else {
			days = (int) ((date1.getTime() - date2.getTime()) / (24 * 60 * 60 * 1000));
		}
		return days;
	}
	
	/**
	 * Returns an empty string when value does not match the src pattern.
	 */
	public static String reformat(String src, String format, String value) {
		String target = "";
		try {
			SimpleDateFormat sdf1 = new SimpleDateFormat(src, Locale.CHINA);
			Date date1 = sdf1.parse(value);
			SimpleDateFormat sdf2 = new SimpleDateFormat(format, Locale.CHINA);
			target = sdf2.format(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return target;
	}

	public static String format2(Date date, String pattern) {
		String text = null;
		if (date != null) {
			// A null or empty pattern falls back to yyyy-MM-dd HH:mm:ss; a null date gives null.
			pattern = pattern == null || pattern.length() == 0 ? defaultPattern : pattern;
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
			text = format.format(date);
		}
		return text;
	}
	
	public static Calendar getCalendar(String text, String pattern) {
		Calendar calendar = null;

		// Null when text is null, empty or does not parse.
		Date date = parseDate(text, pattern);
		if (date != null) {
			calendar = Calendar.getInstance();
			calendar.setTime(date);
		}
		return calendar;
	}
	
	private static Date parseDate(String text, String pattern) {
		Date date = null;
		if (text != null && text.length() != 0) {
			pattern = pattern == null || pattern.length() == 0 ? defaultPattern : pattern;
			DateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
			try {
				date = format.parse(text);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return date;
	}
	
}
