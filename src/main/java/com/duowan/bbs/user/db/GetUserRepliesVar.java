/*
 * Response entity for one page of a user's replies, exposing data as the page items for paging.
 * Each UserReplyItem describes a thread with counts, poster fields, images and an attachment
 * value. Its messagelist holds the user's ReplyItem messages in that thread.
 */
package com.duowan.bbs.user.db;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetUserRepliesVar extends BaseEntity implements ResponseItems {

    public int perpage;
    public int morePage = 1;
    public ArrayList<UserReplyItem> data;

    @Override
    public List getItems() {
        return data;
    }

    @Override
    public boolean hasMore() {
        // Paging stops once a page arrives empty or missing.
        return data != null && !data.isEmpty();
    }

    @Override
    public String getMorePage() {
        // Pre-increment: the first call returns "2" and the next returns "3".
        morePage++;
        return String.valueOf(morePage);
    }

    public static class UserReplyItem implements Serializable {
        public int replies;
        public int authorid;
        public int fid;
        public int tid;
        public String member_avatar;
        public String forumname;
        public String lastposter;
        public String lastpost;
        public String author;
        public String dateline;
        public int displayorder;
        public int digest;
        public String subject;
        public int views;
        public ArrayList<ReplyItem> messagelist;
        public int attachment;
        public ArrayList<String> imagelist;
        public int imagecount;
        /**
         * These are single-bit masks that don't overlap, so a value of 0xA carries both bits.
         */
        public final static int ATTACHMENT_IMAGE_BIT = 0x2;
        public final static int ATTACHMENT_VIDEO_BIT = 0x8;
    }

    public static class ReplyItem implements Serializable {

        public int pid;
        public String message;
        public String time;
    }
}
