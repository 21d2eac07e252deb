/*
 * A TabTitle with a fixed name and a string id, where the one-argument constructor leaves id at
 * "0".
 */
package com.duowan.bbs.bbs.bean;

public class SimpleTabTitle implements TabTitle {
    private String name;
    public String id = "0";

    public SimpleTabTitle(String name){
        this.name = name;
    }

    public SimpleTabTitle(String id, String name){
        this.id = id;
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }
}
