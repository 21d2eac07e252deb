/*
 * Holds one image URL, set at construction.
 */
package com.duowan.bbs.bbs.bean;

public class PostImage {
    public String url;
    public PostImage(String url){
        this.url = url;
    }
}
