/*
 * Carries an int network type value as a simple event payload.
 */
package com.quadavan.mwbox.common.event;

public class NetworkEvent {

    public int networkType;

    public NetworkEvent(int networkType) {
        super();
        this.networkType = networkType;
    }
}
