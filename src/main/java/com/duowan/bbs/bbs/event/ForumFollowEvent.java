/*
 * Holds a forum fid and a follow value, both set by the constructor.
 */
package com.duowan.bbs.bbs.event;

public class ForumFollowEvent {
    public int fid;
    public int follow;
    public ForumFollowEvent(int fid, int follow){
        this.fid = fid;
        this.follow = follow;
    }
}
