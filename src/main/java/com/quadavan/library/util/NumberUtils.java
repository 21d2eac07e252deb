package com.quadavan.library.util;

public class NumberUtils {

    /**
     * Returns def for null, blank or non-numeric text, e.g. "14px" gives def.
     */
    public static int parseInt(String str, int def) {
        if (str == null) {
            return def;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Like parseInt, with 0 as the default.
     */
    public static long parseLongDef(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
