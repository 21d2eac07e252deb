/*
 * Maps a name to the uppercase group letter a friend list sorts under. A leading ASCII letter is
 * upper-cased. A leading character that encodes to two GB2312 bytes is looked up in a table of
 * code ranges. Anything else yields "#".
 */
package com.duowan.bbs.common.util;

import java.io.UnsupportedEncodingException;

/**
 * 取名字的首字母，用于好友按 A~Z 分组排序。
 */
public class FirstLetterUtil {

    // GB2312 一级汉字按拼音排序，以下是各首字母区段的起始区位码，最后一个为结束位置
    private static final int[] SECTION_START = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA
    };
    private static final char[] SECTION_LETTER = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J',
            'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
            'T', 'W', 'X', 'Y', 'Z'
    };

    /**
     * 英文字母返回大写字母，常用汉字返回拼音首字母（大写），其它（数字、符号、空串）返回 "#"。
     */
    public static String getFirstLetter(String name) {
        if (name == null || name.length() == 0) {
            return "#";
        }
        char c = name.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        char letter = getChineseFirstLetter(c);
        return letter == 0 ? "#" : String.valueOf(letter);
    }

    private static char getChineseFirstLetter(char c) {
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        // Only two-byte encodings are looked up; any other length gives 0, which getFirstLetter
        // turns into "#".
        if (bytes.length != 2) {
            return 0;
        }
        // Java bytes are signed, so each one is masked first. For example, a high byte of -60
        // becomes 196, giving code = 196 * 256 + low.
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        // Range i runs from SECTION_START[i] up to, but not including, SECTION_START[i + 1], so
        // the 24 bounds give 23 ranges. Codes below the first bound, or at or past the last,
        // return 0.
        for (int i = 0; i < SECTION_LETTER.length; i++) {
            if (code >= SECTION_START[i] && code < SECTION_START[i + 1]) {
                return SECTION_LETTER[i];
            }
        }
        return 0;
    }
}
