/*
 * Formats dates as strings with SimpleDateFormat, creating a new formatter on every call so no
 * formatter instance is shared between calls or threads.
 */
package com.galrorio.net.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 用来将日期转为字符串
 *
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {
	/**
	 * The E letter adds the weekday name in the default locale, so the output text depends on the
	 * device language.
	 */
	private static String FULL_FORMAT = "yyyy年MM月dd日 E HH:mm";
	private static String STANDARD_FORMAT = "yyyy-MM-dd HH:mm";


	public static String getCurrentDateString() {
		SimpleDateFormat sdf = new SimpleDateFormat(FULL_FORMAT);
		Calendar c = Calendar.getInstance();
		Date now = c.getTime();
		String dateString = sdf.format(now);
		return dateString;
	}
	
	public static String getStandardDateString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(STANDARD_FORMAT);
		String dateString = sdf.format(date);
		return dateString;
	}
	
	/**
	 * 将日期对象转化成指定格式的字符串格式
	 */
	public static String dateToString(Date date, String format) {
		// A null date gives an empty string; an invalid pattern in format still throws
		// IllegalArgumentException from the SimpleDateFormat constructor.
		if (date == null) {
			return "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(date);
		}
	}
}
