/*
 * Turns raw numbers into display text: epoch milliseconds into date or date-time strings, time
 * elapsed since a timestamp into Chinese relative labels, playback durations into clock form, byte
 * sizes into megabytes, and large counts into K or W abbreviations. Every method is static and
 * builds its own formatter per call, so calls share no state. The relative-time methods read the
 * system clock themselves.
 */
package com.quadavan.library.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class FormatUtils {

	/**
	 * SimpleDateFormat built this way uses the default locale and time zone, so the same millis
	 * can print a different day on another device.
	 */
	public static String getFormat(long currentTime){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(new Date(currentTime));
	}
	
	public static String getFormat1(long currentTime){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date(currentTime));
	}
	
	public static String formatCommentTime1(long time) {
		long currentTime = System.currentTimeMillis();
		// Elapsed whole seconds, truncated by integer division; e.g. a time 90,500 ms ago gives
		// diff 90, minutes 1, hours 0, so the result is "1分钟前".
		long diff = (currentTime - time) / 1000;
		int minutes = (int) Math.ceil(diff / 60);
		int hours = (int) Math.ceil(diff / 3600);
		int days = (int) Math.ceil(hours / 24);
		// Ten seconds or less, including any future timestamp where diff is negative, gives "刚刚".
		if (diff <= 10) {
			return "刚刚";
		} else if (diff < 60) {
			return "" + diff + "秒前";
		} else if (minutes < 60) {
			return "" + minutes + "分钟前";
		} else if (hours < 24) {
			return "" + hours + "小时前";
		} else{
			// A day or older falls back to the full date-time string instead of a relative label.
			return getFormat1(time);
		}
	}

	/**
	 * Uses the same tiers as formatCommentTime1 but keeps going past a day, counting 30-day
	 * months; e.g. 45 days ago gives day 45, yue 1, so "1个月前".
	 */
	public static String formatCommentTime(long time) {
		long currentTime = System.currentTimeMillis();
		long diff = (currentTime - time) / 1000;
		int minutes = (int) Math.ceil(diff / 60);
		int hours = (int) Math.ceil(diff / 3600);
		int day = (int) Math.ceil(hours / 24);
		int yue = (int) Math.ceil(day / 30);
		if (diff <= 10) {
			return "刚刚";
		} else if (diff < 60) {
			return "" + diff + "秒前";
		} else if (minutes < 60) {
			return "" + minutes + "分钟前";
		} else if (hours < 24) {
			return "" + hours + "小时前";
		} else if (day < 30) {
			return "" + day + "天前";
		} else{
			return "" + yue + "个月前";
		}
	}
	
	/**
	 * Example: 3,725,000 ms gives 3725 s, split into 1 h, 2 min and 5 s, so "1:02:05"; 125,000 ms
	 * has no hours and gives "02:05".
	 */
	public static String formatDurationToTime(long duration) {
		long totalSeconds = duration/ 1000;
		StringBuilder mFormatBuilder = new StringBuilder();
		// A new Formatter per call is needed because format appends to its builder, and a reused
		// one would keep earlier output.
		Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		long seconds = totalSeconds % 60;
		long minutes = totalSeconds / 60 % 60;
		long hours = totalSeconds / 3600;
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
	}
	
	public static String getSizeStr(long size) {
		// Divides by 1024 twice; e.g. 1,572,864 bytes gives 1.5 and "1.5M", and "#.##" drops
		// trailing zeros, so 1,048,576 gives "1M".
		double newCount = (double)size / 1024 / 1024D;
		return String.format("%sM", new DecimalFormat("#.##").format(newCount));
	}
	
	/**
	 * W stands for 10,000 and K for 1,000; e.g. 12,345 gives 1.2345, rounded to "1.23W", and 1,500
	 * gives "1.5K". Anything below 1,000, negatives included, is printed unchanged.
	 */
	public static String getCountStr(long count) {
		if(count >= 10000){
			double newCount = (double)count / 10000D;
			return String.format("%sW", new DecimalFormat("#.##").format(newCount));
		}else if(count >= 1000){
			double newCount = (double)count / 1000D;
			return String.format("%sK", new DecimalFormat("#.##").format(newCount));
		}
		return count + "";
	}
}
