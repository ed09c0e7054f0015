/*
 * Formats epoch milliseconds as minute-precision text in the device's default time zone.
 */
package com.calnolor.jttxl.netty.util;

import java.text.SimpleDateFormat;

public class DateUtil {

	/**
	 * 将毫秒时间格式化为 yyyy-MM-dd HH:mm 字符串
	 */
	public static String formatDateTime(long millSeconds) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return simpleDateFormat.format(millSeconds);
	}

}
