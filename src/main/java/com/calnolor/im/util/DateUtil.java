/*
 * Formats and parses dates with SimpleDateFormat, using yyyy-MM-dd HH:mm:ss whenever the pattern
 * is null or empty. formatNow and formatCalendar reduce their input to a Date and end in
 * formatDate. A null calendar, date or text gives null rather than an exception.
 */
package com.calnolor.im.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	public static String formatNow(String pattern) {
		return formatCalendar(Calendar.getInstance(), pattern);
	}

	public static String formatCalendar(Calendar calendar,
			String pattern) {
		if (calendar == null)
			return null;
		return formatDate(calendar.getTime(), pattern);
	}

	public static String formatDefault(Date date) {
		return formatDate(date, null);
	}

	public static String formatDate(Date date, String pattern) {
		if (date == null)
			return null;
		if ((pattern == null) || (pattern.length() == 0))
			pattern = "yyyy-MM-dd HH:mm:ss";
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date parseDate(String text, String pattern) {
		if ((text == null) || (text.length() == 0))
			return null;
		if ((pattern == null) || (pattern.length() == 0))
			pattern = "yyyy-MM-dd HH:mm:ss";
		Date date = null;
		// A new formatter is built on each call; text that does not match the pattern is logged
		// and yields null.
		try {
			date = new SimpleDateFormat(pattern).parse(text);
			return date;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}
}
