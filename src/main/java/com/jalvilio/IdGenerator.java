/*
 * Builds 20-digit ids from the current Shanghai-zone time to the millisecond plus a 3-digit
 * counter, and 32-character hex UUID strings.
 */
package com.jalvilio;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 主键ID生成器，17位日期/时间+3位数字流水号共20位数字
 * 
 */
public final class IdGenerator
{
	/**
	 * Shared counter, read and advanced under lock and reset to 0 after 999; it supplies the last
	 * three digits.
	 */
	private static int SEQUENCE = 0;
	private static final Object lock = new Object();

	/**
	 * Fixed width: pads with leading zeros and drops higher digits, with no grouping separators;
	 * e.g. width 3 turns 7 into 007.
	 */
	private static NumberFormat createNumberFormat(int length)
	{
		NumberFormat f = NumberFormat.getNumberInstance();
		f.setMinimumIntegerDigits(length);
		f.setMaximumIntegerDigits(length);
		f.setGroupingUsed(false);
		return f;
	}

	public static String generateId()
	{
		long sequence;
		synchronized (lock)
		{
			sequence = SEQUENCE++;
			if (SEQUENCE == 1000)
				SEQUENCE = 0;
		}
		NumberFormat s2 = createNumberFormat(2);
		NumberFormat s3 = createNumberFormat(3);
		NumberFormat s4 = createNumberFormat(4);
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
		StringBuffer datetime = new StringBuffer();
		datetime.append(s4.format(c.get(Calendar.YEAR)));
		// Calendar.MONTH is zero-based, so January is 0 and becomes 01.
		datetime.append(s2.format(c.get(Calendar.MONTH) + 1));
		datetime.append(s2.format(c.get(Calendar.DATE)));
		datetime.append(s2.format(c.get(Calendar.HOUR_OF_DAY)));
		datetime.append(s2.format(c.get(Calendar.MINUTE)));
		datetime.append(s2.format(c.get(Calendar.SECOND)));
		datetime.append(s3.format(c.get(Calendar.MILLISECOND)));
		StringBuilder sb = new StringBuilder(String.valueOf(datetime));
		sb.append(createNumberFormat(3).format(sequence));
		return sb.toString();
	}

	public static String generateUuid()
	{
		return UUID.randomUUID().toString().replaceAll("-", "");
	}
}
