package com.quadavan.mwbox.user.db.remote;

import com.quadavan.library.BaseEntity;

/**
 * User profile data from the server, also used as the sender of a message.
 */
public class Account extends BaseEntity {
    public String nick;//昵称
    public String head;//头像
    public int gender;//性别
    public long miniId;//迷你号
    public long maUid;
    public long yyuid;//YY的用户ID
    public String text;//个人简介
}
