/*
 * Pairs a thread id with an author name, both set at construction.
 */
package com.duowan.bbs.bbs.bean;

public class PostAction {
    public int tid;
    public String author;

    public PostAction(int tid, String author) {
        this.tid = tid;
        this.author = author;
    }
}
