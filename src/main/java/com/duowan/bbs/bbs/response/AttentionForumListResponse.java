/*
 * Lists the followed forums together with plevel_setting, a map from integer keys to integer
 * values.
 */
package com.duowan.bbs.bbs.response;

import com.duowan.bbs.bbs.bean.AttentionForum;
import com.quadavan.library.BaseEntity;

import java.util.HashMap;
import java.util.List;

public class AttentionForumListResponse extends BaseEntity {

    public List<AttentionForum> forumlist;
    public HashMap<Integer, Integer> plevel_setting;

}
