/*
 * NAME is PROJ_VER and SVN_REV joined by an underscore.
 */
package com.yy.udbauth;

public interface Version {
	String NAME = "2.4.8-SNAPSHOT_1488957";

	String PROJ_VER = "2.4.8-SNAPSHOT";

	String SVN_REV = "1488957";
}
