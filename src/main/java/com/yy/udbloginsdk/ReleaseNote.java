/*
 * Keeps one private static byte array per release version, and each array shown here is empty.
 */
package com.yy.udbloginsdk;

public class ReleaseNote {
	private static byte[] Ver_2_0_3 = {};
	private static byte[] Ver_2_0_2 = {};
	private static byte[] Ver_2_0_1 = {};
	private static byte[] Ver_2_0_0 = {};
	private static byte[] Ver_1_0_0 = {  };
}
