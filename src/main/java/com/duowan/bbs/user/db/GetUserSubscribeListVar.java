/*
 * Response entity listing the users someone subscribes to, each with a uid, username, nickname and
 * two avatar strings; it holds data only.
 */
package com.duowan.bbs.user.db;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetUserSubscribeListVar extends BaseEntity {

    public ArrayList<SubscribeUser> list;

    public static class SubscribeUser implements Serializable{

        public String avatar;
        public int uid;
        public String username;
        public String nickname;
        public String member_avatar;

    }


}
