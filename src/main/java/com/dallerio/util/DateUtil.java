/*
 * Formats the current time and normalizes date strings, creating a new SimpleDateFormat on each
 * call.
 */
package com.dallerio.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 获取当前时间, e.g. "2015-03-08 14:05:09"
	 */
	public static String getStringDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 日期字符串转为yyyy-MM-dd, e.g. "2015-3-8 14:05:09" gives "2015-03-08". A value that is not
	 * a date is returned unchanged.
	 */
	public static String stringDate1(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Parsing reads the leading date and ignores what follows; a null date also reaches
			// the catch and comes back as null.
			return sdf.format(sdf.parse(date));
		} catch (Exception e) {
			return date;
		}
	}
}
