/*
 * A serializable record of one comment that links thread tid and post pid to its author and the
 * user replied to, with dateline kept as text.
 */
package com.duowan.bbs.bbs.bean;

import java.io.Serializable;

public class ForumComment implements Serializable {
    public int id;
    public int tid;
    public int pid;
    public int replied_uid;
    public String replied_username;
    public int authorid;
    public String author;
    public String comment;
    public String dateline;
}
