/*
 * Wraps one ForumComment in a public field that the constructor sets.
 */
package com.duowan.bbs.bbs.event;

import com.duowan.bbs.bbs.bean.ForumComment;

public class ReplyCommentEvent {
    public ForumComment comment;
    public ReplyCommentEvent(ForumComment comment){
        this.comment = comment;
    }
}
