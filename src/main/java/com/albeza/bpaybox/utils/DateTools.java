/*
 * Formats the current moment as strings in fixed patterns under a China locale, and gives the
 * weekday as a Chinese name.
 */
package com.albeza.bpaybox.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTools {

	private static String now(String pattern) {
		// A new formatter per call means no SimpleDateFormat instance is shared between threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** yyyyMMddHHmmss */
	public static String getCurrentTradeTime() {
		return now("yyyyMMddHHmmss");
	}

	public static String getCurrentSignatureTime() {
		return now("yyyy-MM-dd HH:mm:ss");
	}

	public static String getDateTime() {
		return now("yyyy-MM-dd");
	}

	public static String getWeekday() {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
		// string that starts with 日.
		return "星期" + "日一二三四五六".charAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
	}
}
