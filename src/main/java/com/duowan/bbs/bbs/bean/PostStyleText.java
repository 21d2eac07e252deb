/*
 * Pairs a text run with its raw style property string, which is left unparsed here.
 */
package com.duowan.bbs.bbs.bean;

public class PostStyleText {
    public String text;
    public String property;
    public PostStyleText(String text, String property){
        this.text = text;
        this.property = property;
    }
}
