package com.quadavan.mwbox.map.response;

import java.io.Serializable;

/**
 * Minimal map status record that carries an audit message.
 */
public class MapSimpleResponse implements Serializable {

    public long mapId;
    public String name;
    public int status;
    public String auditMsg;

}
