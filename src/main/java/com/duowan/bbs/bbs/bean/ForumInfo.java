/*
 * A serializable summary of one forum: its id and name, post, news and video counts, moderators,
 * game name, icon and attention count.
 */
package com.duowan.bbs.bbs.bean;

import java.io.Serializable;
import java.util.List;

public class ForumInfo implements Serializable {

    public int fid;
    public String name;
    public long posts;
    public List<Moderator> moderators;
    public String type;
    public long news_count;
    public long video_count;
    public String gamename;
    public String forumicon;
    public int attentioncount;
}
