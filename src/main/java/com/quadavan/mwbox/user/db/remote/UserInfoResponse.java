/*
 * Profile of one user with counts of friends, forum fans, follows, topics and contributions, an
 * isFriend flag where 1 means friend and 0 not, and a list of miniIds; search result pages hold
 * lists of these.
 */
package com.quadavan.mwbox.user.db.remote;

import com.quadavan.library.BaseEntity;

import java.util.ArrayList;

/**
 * 用户信息&列表
 */
public class UserInfoResponse extends BaseEntity {
    public long miniId;
    public String nick;
    public String head;
    public int gender;
    public int gold;
    public String text;
    public int friendCount;
    public int bbsFansCount;
    public int bbsFollowCount;
    public int isFriend;//是否好友的标识 1：是 0：否
    public ArrayList<Long> miniIds;//迷你号
    public int bbsTopicCount;//帖子数
    public long yyuid;//YY所需要的用户标识
    public int mapContributeCount;//稿件数
}
