/*
 * Response entity for one page of a user's activity feed. It exposes list as the page items and
 * tracks the next page number for paging.
 */
package com.duowan.bbs.user.db;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetUserDynamic extends BaseEntity implements ResponseItems {
    public String count;
    public ArrayList<DynamicItem> list;
    public int morePage = 1;

    @Override
    public List getItems() {
        return list;
    }

    @Override
    public boolean hasMore() {
        // A page that is empty or missing ends paging.
        return list != null && !list.isEmpty();
    }

    @Override
    public String getMorePage() {
        // Increments before returning, so the first call yields "2" and each further call moves
        // one page ahead; call it once per request.
        morePage++;
        return String.valueOf(morePage);
    }

    public class DynamicItem implements Serializable {
        public String author;
        public int authorid;
        public int tid;
        public int fid;
        public String from_link;
        public String channel;
        public String subject;
        public int replies;
        public String member_avatar;
        public String pic;
        public long dbdateline;
        public String type_name;
        public int typeid;
    }
}
