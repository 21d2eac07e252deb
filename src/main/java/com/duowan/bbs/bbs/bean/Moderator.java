/*
 * A serializable moderator record with uid, name, group details, avatar and an is_following
 * integer flag.
 */
package com.duowan.bbs.bbs.bean;

import java.io.Serializable;

/**
 * 版主
 */
public class Moderator implements Serializable {
    public int uid;
    public String username;
    public int groupid;
    public String color;
    public String grouptitle;

    public String member_avatar;
    public int is_following;
}
