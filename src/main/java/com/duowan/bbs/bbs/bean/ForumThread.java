/*
 * A serializable model of one forum thread: id, subject, counters, author, timestamps and many
 * display flags. Most fields are plain values, but threadicon and attachment are bit sets read
 * with the constants declared at the top.
 */
package com.duowan.bbs.bbs.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ForumThread implements Serializable {

    /**
     * THREADICON_ values are distinct powers of two, so one threadicon int can combine them; for
     * example, 3 has the 1 and 2 bits set.
     */
    public static final int THREADICON_ZDING = 1;
    public static final int THREADICON_HOT = 2;
    public static final int THREADICON_JIANG = 4;
    public static final int THREADICON_JING = 8;

    /**
     * Masks for the attachment field. A nonzero attachment & 0x2 marks images and a nonzero
     * attachment & 0x8 marks video, so for example 10 marks both.
     */
    public static final int ATTACHMENT_IMAGE_BIT = 0x2;
    public static final int ATTACHMENT_VIDEO_BIT = 0x8;

    /**
     * 帖子ID
     */
    public int tid;

    /**
     * 是否已读
     */
    public boolean readed;

    /**
     * 主题
     */
    public String subject;

    /**
     * 主题简要描述
     */
    public String summary;

    /**
     * 点击次数
     */
    public String views;

    /**
     * 回复次数
     */
    public int replies;


    /**
     * 帖子发布时间
     */
    public String dateline;

    /**
     * 用户组id
     */
    public int groupid;
    public String color;


    public long dbdateline;
    public String dblastpost;
    public int status;
    public int special;
    /**
     * 附件标志，按位判断图片与视频
     */
    public int attachment;

    public int vcat_id;
    public String type_name;
    public int closed;


    public int displayorder;
    public String author;
    public String authorid;
    public int imagecount;
    public String member_avatar;
    public String commend;
    public String lastpost;
    public String lastposter;
    public int favour_status;
    public String readperm;
    public int price;
    public String replycredit;
    public int digest;
    public int need_pay;
    public ArrayList<String> imagelist;
    public ArrayList<String> imagelist_height;
    public int recommend_add;
    public String forumname;
    public int isAd;
    public int threadicon;
    public String heatlevel;
    public int is_recommend;

}
