/*
 * Response entity for a user's info. UserData holds identity, registration date, status text,
 * group, signature HTML, credit counters and a list of Medals, each with a rank, name, image and
 * description.
 */
package com.duowan.bbs.user.db;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfo extends BaseEntity {

    public UserData info;

    /**
     * This is an inner class rather than a static one, so each instance is tied to an enclosing
     * UserInfo.
     */
    public class UserData implements Serializable {
        public int uid;
        public String username;
        public String nickname;
        public String avatar;
        public String customstatus;
        public int gender; // 0: 未知 1: 男生 2: 女生 3: 女王
        public String regdate;
        public int credits;
        public ArrayList<Medals> medals;
        public int groupid;
        public String groupname;
        public String sightml;
        public int extcredits1; // 积分
        public int extcredits2; // 经验
        public int extcredits4; // 黄钻
        public int extcredits5; // 钻石
        public int extcredits6; // 灌水币
        public int extcredits7; // 水滴
        public int extcredits8; // 声望

    }

    public class Medals implements Serializable {
        public int rank;
        public String name;
        public String image;
        public String medalDescription;
    }
}
