/*
 * Pairs a source and a destination MapJson with a creation time. toJson turns the whole object
 * into JSON with Gson and returns an empty string on failure.
 */
package com.quadavan.mwbox.map.response;

import com.google.gson.Gson;

import java.io.Serializable;

public class ImportJson implements Serializable {

    public MapJson src;
    public MapJson dest;
    public long createTime;

    public String toJson() {
        String bid = "";
        try {
            Gson gson = new Gson();
            bid = gson.toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bid;
    }
}
