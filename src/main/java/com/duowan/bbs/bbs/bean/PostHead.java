/*
 * Bundles a thread, its PostDetail.ForumPost and a SpecialPoll into one object, and the
 * constructor stores the three references as given.
 */
package com.duowan.bbs.bbs.bean;

import com.duowan.bbs.bbs.response.PostDetail;

public class PostHead {
    public PostDetail.ForumPost post;
    public ForumThread thread;
    public SpecialPoll specialPoll;

    public PostHead(ForumThread thread, PostDetail.ForumPost post, SpecialPoll specialPoll) {
        this.thread = thread;
        this.post = post;
        this.specialPoll = specialPoll;
    }
}
