/*
 * A serializable draft with title, content, a numeric update time and a selection flag.
 */
package com.duowan.bbs.bbs.bean;

import java.io.Serializable;

public class Draft implements Serializable {
    public String title;
    public String content;
    public long updateTime;

    public boolean selected;
}
