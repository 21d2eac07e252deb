/*
 * Turns a post's epoch-millisecond timestamp into a display label relative to the current clock.
 * Under a minute it gives a "recent" string and under an hour a minute count, both from app string
 * resources. Older times are compared by calendar day against today and yesterday, falling back to
 * month-day or full-date patterns.
 */
package com.duowan.bbs.util;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间相关工具类
 */
public class DateTimeUtil {
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat MONTH_DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm");
    private static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * 格式化帖子时间
     */
    public static String formatThreadTime(long time) {
		/* 计算帖子发表时间距离现在几分钟.几小时 */
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        // A timestamp in the future gives a negative difference, which passes the first test and
        // is shown as recent.
        long result = now - time;
        String ret;
        // Example: a post 90 000 ms old fails this test, then 90000 / 60 / 1000 = 1 fills the
        // minutes-ago string.
        if (result < 60 * 1000) {
            ret = AppContext.getInstance().getContext()
                    .getString(R.string.time_recently);
        } else if (result < 60 * 60 * 1000) {
            ret = AppContext
                    .getInstance()
                    .getContext()
                    .getString(R.string.time_minutes_ago,
                            result / 60 / 1000);
        } else {
            // Today's fields must be read before the add below, because the add and
            // setTimeInMillis both change c.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Stepping back one day lets Calendar handle month and year rollover, so yesterday's
            // date is right on the 1st of a month or on January 1.
            c.add(Calendar.DAY_OF_MONTH, -1);
            int year2 = c.get(Calendar.YEAR);
            int month2 = c.get(Calendar.MONTH);
            int day2 = c.get(Calendar.DAY_OF_MONTH);

            // The same Calendar is reused for the post's own date. This branch runs only past one
            // hour, so a post at 23:50 seen at 00:20 still reads "30 minutes ago" rather than
            // yesterday.
            c.setTimeInMillis(time);
            int year3 = c.get(Calendar.YEAR);
            int month3 = c.get(Calendar.MONTH);
            int day3 = c.get(Calendar.DAY_OF_MONTH);
            Date date = c.getTime();

            if (year3 == year && month3 == month && day3 == day) {
                ret = AppContext.getInstance().getContext()
                        .getString(R.string.time_today)
                        + " " + TIME_FORMAT.format(date);
            } else if (year3 == year2 && month3 == month2 && day3 == day2) {
                ret = AppContext.getInstance().getContext()
                        .getString(R.string.time_yesterday)
                        + " " + TIME_FORMAT.format(date);
            } else if (year3 == year) {
                ret = MONTH_DATE_FORMAT.format(date);
            } else {
                ret = FULL_DATE_FORMAT.format(date);
            }
        }
        return ret;
    }
}
