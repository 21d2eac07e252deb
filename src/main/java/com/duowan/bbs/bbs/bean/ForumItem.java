/*
 * A serializable forum entry with id, parent fup, type and per-user flags, where getName returns
 * name and subclasses may override it.
 */
package com.duowan.bbs.bbs.bean;

import java.io.Serializable;

public class ForumItem implements Serializable {
    public int fid;
    public String name;
    public String type;
    public int fup;
    public int is_attention;
    public String icon;
    public int sign_status;

    public String getName() {
        return this.name;
    }
}
