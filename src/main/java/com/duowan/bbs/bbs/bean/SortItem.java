/*
 * Pairs an integer id with a display name, both set at construction.
 */
package com.duowan.bbs.bbs.bean;

public class SortItem {
    public int id;
    public String name;

    public SortItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
