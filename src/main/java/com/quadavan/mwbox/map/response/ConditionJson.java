/*
 * Holds the filter values isOriginal, mapType and tabType and turns them into JSON with Gson.
 * toJson returns an empty string if Gson throws.
 */
package com.quadavan.mwbox.map.response;

import com.google.gson.Gson;

import java.io.Serializable;

public class ConditionJson implements Serializable {

    public int isOriginal = 0;

    public int mapType = 0;

    public int tabType;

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
