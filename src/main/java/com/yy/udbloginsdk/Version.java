/*
 * Holds the SDK version string, whose surrounding spaces LoginSDK.getVersion trims off.
 */
package com.yy.udbloginsdk;

/**
 * 登录SDK版本号
 */
public interface Version {
	String name = " 2.0.3_1483467 ";
}
