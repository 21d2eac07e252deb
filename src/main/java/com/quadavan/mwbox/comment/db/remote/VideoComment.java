/*
 * Extends Comment with ids, article and commentary strings, its own reply list and extended text
 * and pictures.
 */
package com.quadavan.mwbox.comment.db.remote;

import com.quadavan.library.BaseEntity;

import java.util.List;

public class VideoComment extends Comment {
    public int type;
    public long cid;
    public long bid;
    public long postId;
    public String articleName;
    public String articleCover;
    public String commentaryTitle;
    public int uid;
    /**
     * Separate from the postReplies list inherited from Comment.
     */
    public List<Reply> replies;
    public int _type;
    public int _showYear;
    public Extend extend;

    /**
     * Inner class distinct from Note.Extend, though the two have the same fields.
     */
    public class Extend extends BaseEntity{
        public String text;
        public List<String> pics;
    }
}
