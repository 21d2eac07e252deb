/*
 * Holds a single category name, set once by the constructor.
 */
package com.duowan.bbs.bbs.bean;

public class ChildSectionCategory {
    public String name;
    public ChildSectionCategory(String name){
        this.name = name;
    }
}
