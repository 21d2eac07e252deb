/*
 * Flat map record holding ids, name, cover, download URL, type, size, author and text fields.
 * toJson turns it into JSON with Gson and returns an empty string if Gson throws.
 */
package com.quadavan.mwbox.map.response;

import com.google.gson.Gson;

import java.io.Serializable;

public class MapJson implements Serializable {

    public long id;
    public String name;
    public String cover;
    public String gameMapId;
    public long miniId;
    public String url;
    public int type;
    // 1 原创，其余为转载
    public int isOriginal;
    public long size;
    public String introduction;
    public String author;

    /**
     * pics is a single string here, while MapResponse holds pics as a list of strings.
     */
    public String pics;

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
