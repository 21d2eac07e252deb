/*
 * Builds Chinese relative or short timestamps by formatting both the current time and the given
 * time with SimpleDateFormat in the default zone, then comparing substrings at fixed positions.
 * getSinceTimeText compares the year, month and day fields, while the other two methods compare
 * the date prefix of a "yyyy年MM月dd日HH:mm" string. The field m, one minute in milliseconds, sets
 * every elapsed-time threshold.
 */
package com.quadavan.library.util;

import java.text.SimpleDateFormat;

public class TimeFormatter {
	public static long m = 60 * 1000;

	/**
	 * Differences are between calendar fields, not elapsed time: a time on the last day of one
	 * year, viewed on the first day of the next, gives "1年前", and a time on the last day of one
	 * month, viewed on the first day of the next, gives "1个月前".
	 */
	public static String getSinceTimeText(long millis) {
		String returnValue = "";

		long currentTime = System.currentTimeMillis();
		// Eight digits for four-digit years, so [0,4) is the year, [4,6) the month and [6,8) the
		// day.
		SimpleDateFormat formart = new SimpleDateFormat("yyyyMMdd");
		String current = formart.format(currentTime);
		String time = formart.format(millis);

		String cyear = current.substring(0, 4);
		String tyear = time.substring(0, 4);
		if (Integer.parseInt(cyear) == Integer.parseInt(tyear)) {
			String cmonth = current.substring(4, 6);
			String tmonth = time.substring(4, 6);

			if (Integer.parseInt(cmonth) == Integer.parseInt(tmonth)) {
				String cday = current.substring(6, 8);
				String tday = time.substring(6, 8);

				// The same day gives a relative label, a one-day gap gives "昨天", and larger gaps
				// give the day count.
				if (Integer.parseInt(cday) == Integer.parseInt(tday)) {
					// Truncates to whole units; e.g. 150,000 ms gives 2 and "2分钟前", and a later
					// time today is negative and falls under "刚刚".
					long minuteTime = (currentTime - millis);
					if (minuteTime < m)
						returnValue = "刚刚";
					else if (minuteTime < m * 60)
						returnValue = minuteTime / m + "分钟前";
					else if (minuteTime < m * 60 * 24)
						returnValue = minuteTime / (m * 60) + "小时前";
					else
						returnValue = "未知";
				} else if(Integer.valueOf(cday) - Integer.valueOf(tday) == 1)
					returnValue = "昨天";
				else
					returnValue = Integer.valueOf(cday)
							- Integer.valueOf(tday) + "天前";
			} else
				returnValue = Integer.valueOf(cmonth)
						- Integer.valueOf(tmonth) + "个月前";
		} else
			returnValue = Integer.valueOf(cyear) - Integer.valueOf(tyear)
					+ "年前";

		return returnValue;
	}

	public static String getTimeFormat1(long millis) {
		String returnValue = "";

		long currentTime = System.currentTimeMillis();
		// The output is 16 characters: [0,11) is the date up to 日, [11,16) is HH:mm, and [5,16)
		// drops the year.
		SimpleDateFormat formart = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
		String current = formart.format(currentTime);
		String time = formart.format(millis);

		String cyear = current.substring(0, 4);
		String tyear = time.substring(0, 4);
		if (Integer.parseInt(cyear) == Integer.parseInt(tyear)) {
			// The same date gives "今天" plus HH:mm, another day this year drops the year, and a
			// different year keeps the whole string.
			if (current.substring(0, 11).equals(time.substring(0, 11))) {
				returnValue = "今天" + time.substring(11, 16);
			} else {
				returnValue = time.substring(5, 16);
			}
		} else {
			returnValue = time;
		}

		return returnValue;
	}

	/**
	 * Works like getTimeFormat1 except that times from today become elapsed minutes or hours, as
	 * in getSinceTimeText.
	 */
	public static String getTimeFormat2(long millis) {
		String returnValue = "";

		long currentTime = System.currentTimeMillis();
		SimpleDateFormat formart = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
		String current = formart.format(currentTime);
		String time = formart.format(millis);

		String cyear = current.substring(0, 4);
		String tyear = time.substring(0, 4);
		if (Integer.parseInt(cyear) == Integer.parseInt(tyear)) {
			if (current.substring(0, 11).equals(time.substring(0, 11))) {
				long minuteTime = (currentTime - millis);
				if (minuteTime < m)
					returnValue = "刚刚";
				else if (minuteTime < m * 60)
					returnValue = minuteTime / m + "分钟前";
				else if (minuteTime < m * 60 * 24)
					returnValue = minuteTime / (m * 60) + "小时前";
				else
					returnValue = "未知";
			} else {
				returnValue = time.substring(5, 16);
			}
		} else {
			returnValue = time;
		}

		return returnValue;
	}
}
