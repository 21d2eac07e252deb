/*
 * Response entity whose user holds both a uid and a yyuid as long values.
 */
package com.duowan.bbs.user.db;

import com.quadavan.library.BaseEntity;

public class GetYyuidOrUidVar extends BaseEntity {

    public User user;

    public static class User {
        public long uid;
        public long yyuid;
    }
}
