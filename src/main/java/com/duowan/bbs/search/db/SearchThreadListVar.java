/*
 * Response payload for one page of thread search: matched threads plus related forums, handed to
 * the paging list through ResponseItems.
 */
package com.duowan.bbs.search.db;

import com.duowan.bbs.bbs.bean.ForumItem;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchThreadListVar extends BaseEntity implements ResponseItems {

    public static class SearchThreadItem implements Serializable {
        public int id;
        public int fid;
        public String forumname;
        public int tid;
        public String author;
        public int authorid;
        public String subject;
        public String summary;
        public String message;
        public String dateline;
        public String member_avatar;
        public int replies;
    }

    public ArrayList<ForumItem> forumresult;

    public ArrayList<SearchThreadItem> searchresult;

    /**
     * Starts at 1. Each getMorePage call increments it before returning, so the first call gives
     * "2" and the next "3".
     */
    public int morePage = 1;

    @Override
    public List getItems() {
        return searchresult;
    }

    @Override
    public boolean hasMore() {
        // More pages are assumed as long as the latest page had at least one result. A null or
        // empty list stops paging.
        return searchresult != null && !searchresult.isEmpty();
    }

    @Override
    public String getMorePage() {
        ++morePage;
        return String.valueOf(morePage);
    }
}
