/*
 * Holds the warning text that PostWarnViewBinder displays.
 */
package com.duowan.bbs.bbs.binder;

public class PostWarn {
    public String text;

    public PostWarn(String text) {
        this.text = text;
    }
}
