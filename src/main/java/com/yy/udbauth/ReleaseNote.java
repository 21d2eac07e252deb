/*
 * Declares one empty private static byte array per release name, from Ver2_0_0 to Ver2_4_8.
 * Nothing in this file reads them, and none holds data.
 */
package com.yy.udbauth;

public class ReleaseNote {

	private static byte[] Ver2_4_8 = {};

	private static byte[] Ver2_4_7 = {};

	private static byte[] Ver2_4_6 = {};

	private static byte[] Ver2_4_5 = {};

	private static byte[] Ver2_4_0 = {};

	private static byte[] Ver2_1_2 = {};

	private static byte[] Ver2_1_1 = {};

	private static byte[] Ver2_1_0 = {};

	private static byte[] Ver2_0_5 = {};

	private static byte[] Ver2_0_4 = {};
	
	private static byte[] Ver2_0_3 = {};

	private static byte[] Ver2_0_2 = {};

	private static byte[] Ver2_0_1 = {};

	private static byte[] Ver2_0_0 = {};

}
