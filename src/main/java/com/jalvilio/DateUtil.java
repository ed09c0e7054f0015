/*
 * Formats and parses dates through shared SimpleDateFormat instances built once in the static
 * initializer, swallowing any exception and falling back to a default result. getDayOfWeek builds
 * on parseSqlDate to turn a yyyy-MM-dd string into a weekday number counted from Monday.
 */
package com.jalvilio;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 * 
 */
public final class DateUtil
{
	public static SimpleDateFormat dateTimeFormat;
	private static SimpleDateFormat TIME_FORMAT;
	private static SimpleDateFormat YEAR_FORMAT;
	private static SimpleDateFormat dateFormat;
	private static SimpleDateFormat DATE_SIMPLE_FORMAT;
	private static SimpleDateFormat DATE_MONTH_FORMAT;
	private static SimpleDateFormat DATE_FORMAT_2;
	private static SimpleDateFormat DATE_FORMAT_3;
	private static SimpleDateFormat DATE_FORMAT_WEEKDAY;

	static
	{
		dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
		YEAR_FORMAT = new SimpleDateFormat("yyyy");
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		DATE_SIMPLE_FORMAT = new SimpleDateFormat("yyyyMMdd");
		DATE_MONTH_FORMAT = new SimpleDateFormat("yyyyMM");
		DATE_FORMAT_2 = new SimpleDateFormat("yyyy年MM月dd日E");
		DATE_FORMAT_3 = new SimpleDateFormat("yyyy年MM月dd日");
		DATE_FORMAT_WEEKDAY = new SimpleDateFormat("yyyy-MM-dd E");
	}

	public static String formatDateTime(Date date)
	{
		// Falls back to the empty string when format throws, so callers never get null.
		String str = "";
		try
		{
			str = dateTimeFormat.format(date);
		}
		catch (Exception e)
		{
		}
		return str;
	}

	private static java.sql.Date parseSqlDate(String dateString)
	{
		// Stays null when the text does not parse as yyyy-MM-dd.
		java.sql.Date sqlDate = null;
		try
		{
			sqlDate = new java.sql.Date(dateFormat.parse(dateString).getTime());
		}
		catch (Exception e)
		{
		}
		return sqlDate;
	}

	public static int getDayOfWeek(String dateString)
	{
		// Stays 1 if parsing or any later step throws.
		int week = 1;
		try
		{
			java.sql.Date date = parseSqlDate(dateString);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Calendar counts Sunday as 1 and Saturday as 7; this remaps to Monday 1 through
			// Sunday 7, e.g. MONDAY (2) becomes 1 and SUNDAY becomes 7.
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
				week = 7;
			else
				week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		}
		catch (Exception e)
		{
		}
		return week;
	}
}
