/*
 * Models a thread-view reply with its own nested ForumThread, ForumPost, attachment, pinfo and
 * comment types. The unqualified ForumThread and ForumPost fields resolve to these nested classes,
 * not to bean.ForumThread or PostDetail's types. Compared with PostDetail, tid, anonymous, status
 * and has_attention are strings here, posts add an imagelist, and none of the nested classes are
 * Serializable.
 */
package com.duowan.bbs.bbs.response;

import com.duowan.bbs.bbs.bean.ForumComment;
import com.quadavan.library.BaseEntity;

import java.util.ArrayList;

public class ViewThreadVar extends BaseEntity {

    public int fid;

    /**
     * Resolves to the nested ForumThread below, whose tid is a String.
     */
    public ForumThread thread;
    public ArrayList<ForumPost> postlist;



    public int totalpage;

    public int ppp;

    public int jump_quote_reply_current_page;

    public static class ForumAttachment {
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

    public static class ForumThread {
        /**
         * Bit flags tested against threadicon with a bitwise and: pinned is 1, hot is 2,
         * THREADICON_JIANG is 4 and featured is 8. For example, threadicon 9 is 8|1, which marks a
         * pinned, featured thread.
         */
        public static final int THREADICON_ZDING = 1 << 0;//置顶
        public static final int THREADICON_HOT = 1 << 1; //热门
        public static final int THREADICON_JIANG = 1 << 2;
        public static final int THREADICON_JING = 1 << 3; //精品

        /**
         * Masks with the values 2 and 8. These are the same bits as THREADICON_HOT and
         * THREADICON_JING, so a mask only has meaning against the field it is applied to.
         */
        public static final int ATTACHMENT_IMAGE_BIT = 1 << 1;
        public static final int ATTACHMENT_VIDEO_BIT = 1 << 3;

        public String typeid;
        public String type_name;
        public String tid;
        public String subject;//标题
        public String dateline;
        public String author;//作者
        public int authorid;
        public String price;//悬赏金额
        public int is_recommend;
        public int forum_fid;
        public String forum_name;//版块
        public String closed;//关闭标注，主题关闭为1
        public String attachment;//主题分享的图片以及语音
        public int replies;//回复数
        public int views;//查看数
        public int favour_status;//关注状态 1为已关注

        /**
         * A combination of the THREADICON_* bits above; 0 means no flag is set.
         */
        public int threadicon;

        public int recommend_add;
    }

    public static class ForumPinfo {
        public String plevel;
        public String has_attention;
    }

    /**
     * One post in postlist. Unlike PostDetail.ForumPost, it keeps anonymous and status as strings
     * and adds imagelist.
     */
    public static class ForumPost {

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

        public int authorid;//发表帖子的玩家的ID
        public String anonymous;   //匿名贴标志

        public int groupid;
        public long dbdateline;
        public int support;
        public String status;  //屏蔽后的状态不可回复

        public ForumPinfo pinfo;
        public ForumComments comments;
        public ArrayList<ForumAttachment> attachments;//图片信息

        public String message;//内容
        /**
         * A list of integers kept next to attachments; only this ForumPost class has it, not
         * PostDetail's.
         */
        public ArrayList<Integer> imagelist;
    }

    /**
     * count is a field of its own, so the total does not depend on how many comments list holds.
     */
    public static class ForumComments {
        public int count;
        public ArrayList<ForumComment> list;
    }
}
