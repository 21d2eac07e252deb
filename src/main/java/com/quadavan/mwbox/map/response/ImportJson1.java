/*
 * Keeps the source and destination as JSON strings plus a creation time. getSrc and getDest parse
 * those strings into new MapJson objects on every call.
 */
package com.quadavan.mwbox.map.response;

import com.google.gson.Gson;

import java.io.Serializable;

public class ImportJson1 implements Serializable {

    public String src;
    public String dest;
    public long createTime;

    public MapJson getDest() {
        Gson gson = new Gson();
        return gson.fromJson(dest, MapJson.class);
    }

    public MapJson getSrc() {
        Gson gson = new Gson();
        return gson.fromJson(src, MapJson.class);
    }

}
