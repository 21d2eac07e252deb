/*
 * Turns a map-type index into its label from the fixed types table.
 */
package com.quadavan.mwbox.map.response;

public class MapTypeModel {

    public static final String[] types = new String[]{
            "其他",//0
            "生存",//1
            "创造",//2
            "对战",//3
            "电路",//4
            "解谜",//5
            "酷跑"//6
    };

    /**
     * An index of -1 gives the all-types label. An index past the end of the table, such as 7,
     * falls back to "其他", the same label as index 0.
     */
    public static String getTypeByName(int index) {
        if (index == -1) {
            return "全部";
        }

        if (index > types.length - 1) {
            return "其他";
        }

        return types[index];
    }
}
