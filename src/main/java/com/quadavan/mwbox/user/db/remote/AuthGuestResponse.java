/*
 * Serializable payload of a guest authentication call, with session identifiers and token at the
 * top level and a nested account record that repeats uid, guest flag, token and yyuid.
 */
package com.quadavan.mwbox.user.db.remote;

import java.io.Serializable;

public class AuthGuestResponse implements Serializable {
    public long uid;
    public long miniId;
    public String token;
    public long yyuid;
    /**
     * Nested profile whose guest, token and yyuid fields are separate copies; nothing here keeps
     * them in step with the outer fields.
     */
    public User userAccount;
    public int guest;

    public static class User implements Serializable {
        public long uid;
        public String nick;
        public String head;
        public int gender;
        public String mobile;
        public String inRegion;
        public String inCity;
        public String introduction;
        public String qqId;
        public String weiboId;
        public String weixinId;
        public String qqNick;
        public String weiboNick;
        public String weixinNick;
        public long birthday;
        public int guest;
        public String token;
        public long yyuid;
    }

}
