/*
 * Holds the version text that MobAgentSDK.getVersion trims and returns.
 */
package com.yy.mobagentsdk;

public interface Version {
    String name = " 1.0.7-SNAPSHOT_1487141 ";
}
