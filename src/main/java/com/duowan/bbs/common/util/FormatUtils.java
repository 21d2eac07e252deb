/*
 * Turns timestamps, durations and byte counts into display strings. It covers default-locale
 * dates, relative "time ago" labels in Chinese, clock-style durations and sizes in megabytes.
 */
package com.duowan.bbs.common.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class FormatUtils {

    public static String getFormat(long currentTime) {
        // The pattern formats in the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString1 = formatter.format(new Date(currentTime));
        return dateString1;
    }

    public static String getFormat1(long currentTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString1 = formatter.format(new Date(currentTime));
        return dateString1;
    }

    public static String formatCommentTime(long timeMs) {

        // Elapsed seconds. A timestamp in the future gives a negative value and falls into the
        // first branch.
        long tempTime = (System.currentTimeMillis() - timeMs) / 1000;
        // The divisions are integer, so the values are already floored before Math.ceil. They hold
        // whole minutes, hours, days and 30-day months: 90,000 s gives 1500, 25, 1 and 0,
        // producing "1天前".
        int miao = (int) Math.ceil(tempTime / 60);
        int shiFen = (int) Math.ceil(tempTime / 60 / 60);
        int tian = (int) Math.ceil(shiFen / 24);
        int yue = (int) Math.ceil(tian / 30);

        String howLongTime;
        // Example: 45 s yields "45秒前"; 7,199 s yields 119 minutes, which fails the minute test
        // only at 3,600 s, so it shows "119分钟前".
        if (tempTime <= 10) {
            howLongTime = "刚刚";
        } else if (tempTime < 60) {
            howLongTime = tempTime + "秒前";
        } else if (miao < 60) {
            howLongTime = miao + "分钟前";
        } else if (shiFen < 24) {
            howLongTime = shiFen + "小时前";
        } else if (tian < 30) {
            howLongTime = tian + "天前";
        } else {
            howLongTime = yue + "个月前";
        }
        return howLongTime;
    }

    /**
     * Example: 3,725,000 ms becomes 3725 s, or 1 h 2 min 5 s, giving "1:02:05". Under an hour,
     * 65,000 ms gives "01:05", and the hour field is unpadded.
     */
    public static String formatDurationToTime(long timeMs) {
        long totalSeconds = timeMs / 1000;

        StringBuilder mFormatBuilder;
        Formatter mFormatter;
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        final long seconds = totalSeconds % 60;
        final long minutes = (totalSeconds / 60) % 60;
        final long hours = totalSeconds / 3600;

        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Divides by 1024² and keeps up to two decimals. 1,572,864 gives "1.5M" and 0 gives "0M".
     * DecimalFormat follows the default locale, so the decimal separator may differ.
     */
    public static String getSizeStr(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        double newCount = (double) size / 1024 / 1024;
        String exp = df.format(newCount);
        return String.format("%sM", exp);
    }
}
