/*
 * Declares one empty private static byte array per release name. Nothing in this file reads them.
 */
package com.yy.mobagentsdk;

public class ReleaseNote {

    private static byte[] Ver_1_0_7 = {
    };

    private static byte[] Ver_1_0_6 = {
    };

    private static byte[] Ver_1_0_5 = {
    };

    private static byte[] Ver_1_0_4 = {
    };

    private static byte[] Ver_1_0_3 = {
    };

    private static byte[] Ver_1_0_2 = {
    };

    private static byte[] Ver_1_0_1 = {
    };
}
