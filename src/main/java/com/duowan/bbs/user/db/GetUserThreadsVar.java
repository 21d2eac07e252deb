/*
 * Response entity for one page of a user's threads as ForumThread entries; paging continues while
 * pages come back non-empty.
 */
package com.duowan.bbs.user.db;

import com.duowan.bbs.bbs.bean.ForumThread;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;

import java.util.ArrayList;
import java.util.List;

public class GetUserThreadsVar extends BaseEntity implements ResponseItems {
    public int perpage;
    public ArrayList<ForumThread> data;
    public int morePage = 1;

    @Override
    public List getItems() {
        return data;
    }

    @Override
    public boolean hasMore() {
        return data != null && !data.isEmpty();
    }

    @Override
    public String getMorePage() {
        // Advances before returning, so the first call gives "2".
        morePage++;
        return String.valueOf(morePage);
    }
}
