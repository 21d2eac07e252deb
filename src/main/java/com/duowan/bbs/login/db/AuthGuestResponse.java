/*
 * Holds the forum login response entity, which extends BaseEntity, plus a nested serializable
 * holder for the app account's uid, yyuid and token.
 */
package com.duowan.bbs.login.db;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;

/**
 * 论坛登录（verifyToken / activeUser）的 Variables：auth、saltkey、member_uid、member_username
 * 等来自 BaseEntity。
 */
public class AuthGuestResponse extends BaseEntity {

    /**
     * 第三方登录得到的盒子账号，激活论坛账号时用。
     */
    public static class User implements Serializable {
        public long uid;
        public long yyuid;
        public String token;
    }
}
