package com.quadavan.library.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlStringUtils {

    /**
     * Picture size written into the file name as "<width>x<height>", e.g.
     * "http://host/pic/ab12_600x900.jpg".
     */
    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)");

    /**
     * Returns {width, height} read from the last path segment of the url, or {0, 0} when the url
     * carries no size.
     */
    public static int[] getSizeByURL(String url) {
        int[] size = new int[]{0, 0};
        if (url == null) {
            return size;
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        Matcher matcher = SIZE.matcher(name);
        while (matcher.find()) {
            // The last match wins, so "v2x1_600x900.jpg" reads 600x900.
            size[0] = NumberUtils.parseInt(matcher.group(1), 0);
            size[1] = NumberUtils.parseInt(matcher.group(2), 0);
        }
        return size;
    }
}
