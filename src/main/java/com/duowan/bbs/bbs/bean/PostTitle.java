/*
 * Holds the title text, set at construction.
 */
package com.duowan.bbs.bbs.bean;

public class PostTitle {
    public String text;

    public PostTitle(String text) {
        this.text = text;
    }
}
