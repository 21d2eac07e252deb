package com.quadavan.library.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StringUtils {

    /**
     * True for null or "". Blank text such as " " is not empty.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * null becomes "".
     */
    public static String defStr(String str) {
        return str == null ? "" : str;
    }

    /**
     * True when the path ends in ".gif", in any case. Only the name is checked, not the content.
     */
    public static boolean hasGif(String path) {
        return path != null && path.toLowerCase(Locale.US).endsWith(".gif");
    }

    /**
     * Elapsed time since a millisecond time, e.g. "5分钟前"; the same rules as
     * FormatUtils.formatCommentTime.
     */
    public static String passedTime(long time) {
        return FormatUtils.formatCommentTime(time);
    }

    /**
     * Month and day of a millisecond time, e.g. "03-15".
     */
    public static String mdTime(long time) {
        return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /**
     * 24-hour time of a millisecond time, e.g. "09:05".
     */
    public static String hmTime(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Counts from 10000 up in units of 万 with one decimal: 12345 gives "1.2万", 9999 gives "9999".
     */
    public static String shortNumStr(long count) {
        if (count >= 10000) {
            return new DecimalFormat("#.#").format(count / 10000D) + "万";
        }
        return String.valueOf(count);
    }

    /**
     * Byte count for display, e.g. "1.5MB"; the same as FileUtils.getFormatSize.
     */
    public static String getSizeDesc(long size) {
        return FileUtils.getFormatSize(size);
    }

    /**
     * The forum login cookie: "auth=<auth>;saltkey=<saltkey>;yyuid=<yyuid>". Callers append more
     * ";name=value" pairs to it.
     */
    public static String getUserCookie(String auth, String saltkey, long yyuid) {
        return String.format(Locale.US, "auth=%s;saltkey=%s;yyuid=%d", auth, saltkey, yyuid);
    }

    /**
     * Splits a "name=value;name=value" cookie into Set-Cookie strings, one per pair and domain:
     * "auth=x" with domain ".a.com" gives "auth=x; domain=.a.com; path=/". Pieces without "=" are
     * skipped.
     */
    public static List<String> getSetCookie(String cookie, List<String> domains) {
        List<String> list = new ArrayList<>();
        if (isEmpty(cookie)) {
            return list;
        }
        for (String pair : cookie.split(";")) {
            pair = pair.trim();
            if (pair.indexOf('=') <= 0) {
                continue;
            }
            for (String domain : domains) {
                list.add(pair + "; domain=" + domain + "; path=/");
            }
        }
        return list;
    }
}
