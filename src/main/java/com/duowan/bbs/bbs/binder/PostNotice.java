/*
 * Holds one line of notice text for PostNoticeViewBinder to show.
 */
package com.duowan.bbs.bbs.binder;

public class PostNotice {

    public String text;

    public PostNotice(String text) {
        this.text = text;
    }
}
