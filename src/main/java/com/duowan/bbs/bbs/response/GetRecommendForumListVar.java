package com.duowan.bbs.bbs.response;

import com.quadavan.library.BaseEntity;

import java.util.ArrayList;

/**
 * Recommended forums, each with fid, name and icon.
 */
public class GetRecommendForumListVar extends BaseEntity {
    public static class RecommendForum{
        public String icon;
        public String name;
        public int fid;
    }

    public ArrayList<RecommendForum> list ;
}
