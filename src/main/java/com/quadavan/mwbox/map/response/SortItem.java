/*
 * Pairs an integer id with a display name for one sort option.
 */
package com.quadavan.mwbox.map.response;

public class SortItem {
    public int id;
    public String name;

    public SortItem(int pId, String pName) {
        id = pId;
        name = pName;
    }}
