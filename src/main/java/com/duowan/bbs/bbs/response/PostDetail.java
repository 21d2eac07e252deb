/*
 * Models a thread detail page: the thread, the current page of posts, paging counts and an
 * optional poll. Every nested type here is Serializable. Unlike the nested types in ViewThreadVar,
 * ForumPost keeps anonymous and status as ints and adds member_avatar, pageIndex and orig_message,
 * and ForumPinfo.has_attention is an int.
 */
package com.duowan.bbs.bbs.response;

import com.duowan.bbs.bbs.bean.ForumComment;
import com.duowan.bbs.bbs.bean.ForumThread;
import com.duowan.bbs.bbs.bean.SpecialPoll;
import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class PostDetail extends BaseEntity {

    public int fid;
    public boolean forum_threadpay;

    public ArrayList<ForumPost> postlist;

    public int totalpage;
    public int ppp;
    public int jump_quote_reply_current_page;

    public ForumThread thread;

    public SpecialPoll special_poll;

    /**
     * Attachment data where only width and height are ints; ids, sizes and dates stay strings.
     */
    public static class ForumAttachment implements Serializable {
        public String aid;
        public String tid;
        public String uid;
        public String dateline;
        public String url;
        public String filename;//文件名
        public String filesize;//文件大小
        public String attachment;//附件路径
        public String remote;
        public int width;//图片的宽度
        public int height;//图片的高度
        public String imgalt;
        public String picid;
        public String thumb;
        public String readperm;
        public String price;
        public String payed;
        public String ext;//文件后缀名
        public String attachsize;//文件大小
        public String downloads;
    }

    public static class ForumPinfo implements Serializable {
        public String plevel;
        public int has_attention;
    }

    /**
     * One post in postlist. pinfo carries the author's plevel and has_attention, comments pairs a
     * total count with the included list, and attachments holds the post's pictures.
     */
    public static class ForumPost implements Serializable {
        public int pid;
        public int tid;
        public int first;
        public String author;
        public String subject;
        public String number;
        public int vcat_id;
        public int is_recommend;
        public String adminid;
        public String memberstatus;
        public String dateline;
        public String dateline_nor;
        public String attachment;//主题分享的图片以及语音
        public String htmlon;
        public String username;
        public String authortitle;//玩家头衔
        public String authortitlecolor;
        public String member_avatar;//发表帖子的玩家头像

        public int authorid;//发表帖子的玩家的ID

        public int anonymous;   //匿名贴标志
        public int pageIndex;
        public int groupid;
        public long dbdateline;
        public int status;

        public ForumPinfo pinfo;

        public ForumComments comments;

        public ArrayList<ForumAttachment> attachments;//图片信息


        public String orig_message;
        public String message;//内容
        public int support;
    }

    /**
     * count is a field of its own, so the total does not depend on how many comments list holds.
     */
    public static class ForumComments implements Serializable {
        public int count;
        public ArrayList<ForumComment> list;
    }
}
