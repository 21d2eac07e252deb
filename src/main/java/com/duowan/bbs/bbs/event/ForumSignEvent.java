/*
 * Holds a single public fid value, set once by the constructor.
 */
package com.duowan.bbs.bbs.event;

public class ForumSignEvent {
    public int fid;

    public ForumSignEvent(int fid){
        this.fid = fid;
    }
}
