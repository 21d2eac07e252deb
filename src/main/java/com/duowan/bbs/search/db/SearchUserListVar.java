/*
 * Response payload for one page of user search, with the same paging rules as the thread search
 * payload.
 */
package com.duowan.bbs.search.db;

import com.duowan.bbs.bbs.bean.ForumItem;
import com.duowan.bbs.user.db.GetFriendVar;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;

import java.util.ArrayList;
import java.util.List;

public class SearchUserListVar extends BaseEntity implements ResponseItems {

    public static class SearchUserItem extends GetFriendVar.FriendItem {

        /**
         * is_subscribe is compared against these values: 1 means followed, 0 means not followed.
         */
        public static final int UN_UBSCRIBED = 0;
        public static final int SUBSCRIBED = 1;
        public String nickname;
        public int is_subscribe;

    }

    public ArrayList<ForumItem> forumresult;

    public ArrayList<SearchUserItem> searchresult;

    public int morePage = 1;

    @Override
    public List getItems() {
        return searchresult;
    }

    @Override
    public boolean hasMore() {
        return searchresult != null && !searchresult.isEmpty();
    }

    @Override
    public String getMorePage() {
        // Each call moves the counter forward, so calling it twice without loading skips a page
        // number.
        ++morePage;
        return String.valueOf(morePage);
    }

}
