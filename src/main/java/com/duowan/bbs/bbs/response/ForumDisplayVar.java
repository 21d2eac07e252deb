/*
 * Models one page of a board listing and hands it to the paged list through ResponseItems.
 * getItems returns forum_threadlist, hasMore is true when has_more is positive, and getMorePage
 * returns morePage as text. TabFragment parses that text back into a page number, and reads forum,
 * threadtypes, sublist, has_digest and prestige to fill its parent screen.
 */
package com.duowan.bbs.bbs.response;

import com.duowan.bbs.bbs.bean.ForumThread;
import com.duowan.bbs.bbs.bean.Prestige;
import com.duowan.bbs.bbs.bean.TabTitle;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForumDisplayVar extends BaseEntity implements ResponseItems {

    public int has_more;
    public Forum forum;
    public ForumTopHotThread forumtophotthread;
    public ArrayList<ForumThread> forum_threadlist;
    public Prestige prestige;

    public int has_digest;

    public ThreadTypes threadtypes;

    public ArrayList<SubListItem> sublist;

    /**
     * Defaults to 1, so getMorePage gives "1" unless something else assigns this field.
     */
    public int morePage = 1;

    @Override
    public List getItems() {
        return forum_threadlist;
    }

    @Override
    public boolean hasMore() {
        // For example, has_more 0 marks the last page.
        return has_more > 0;
    }

    @Override
    public String getMorePage() {
        return String.valueOf(morePage);
    }

    public static class ForumTopHotThread implements Serializable {
        public int open;
        public ArrayList<ForumTopHotThreadItem> data;
    }

    public static class ForumTopHotThreadItem implements Serializable {
        public int tid;
        public String subject;
    }

    public static class ThreadTypes implements Serializable {

        public Boolean listable;
        public boolean required;
        public String prefix;
        public HashMap<String, String> icons;
        public HashMap<String, String> moderators;
        public List<TypeItem> types;
    }

    public static class Forum implements Serializable{
        public int fid;
        public String orderby;
        public int fup;
        public String posts;
        public String threads;
        public String todayposts;
        public String name;
        public String autoclose;
        public String appbanner;
        public int news;
        public int attentioncount;
        public String forumicon;
        public String gamename;
        public String gameicon;
        public int videos;
        public int mainboard;//主版块ID，不为0表示当前版块为分版，跳转到主版
        public boolean subforumonly;//1. 当前版块为分版  2.没有其他帖子
        /**
         * Set by TabFragment.setSubList for the child-section grid: the paddings alternate a right
         * gap between forums, and selected marks the forum at the parent's selectIndex.
         */
        public int paddingRight;
        public int paddingBottom;
        public boolean selected;

        public String password;//密码
    }

    public static class SubListItem implements Serializable {
        public String category;
        public ArrayList<Forum> data;
    }

    /**
     * One tab entry, whose getName returns type_name as the title. TabFragment also adds entries
     * of its own: latest with a null typeid, and digest with typeid "digest".
     */
    public static class TypeItem implements TabTitle {
        public String typeid;
        public String type_name;

        @Override
        public String getName() {
            return type_name;
        }
    }
}
