/*
 * Response entity listing the forums a user follows, plus a plevel_setting map from integer to
 * integer. Each AttentionForum carries its id, names, icons, level and value numbers, and sign
 * status. The classes only carry data and contain no logic.
 */
package com.duowan.bbs.user.db;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class GetAttentionListVar extends BaseEntity {
    public HashMap<Integer, Integer> plevel_setting;
    public ArrayList<AttentionForum> forumlist;

    public static class AttentionForum implements Serializable {
        public String forum_name;
        public String iconpic;
        public int fid;
        public int hid_pname_text;
        public String pbackimg_url;
        public String pname;
        public int plevel;
        public int pvalue;
        public int sign_status;
        public String icon;
    }
}
