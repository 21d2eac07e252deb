/*
 * One page of user search results, read by paging lists through ResponseItems as items, a has-more
 * flag and the cursor for the next request.
 */
package com.quadavan.mwbox.user.db.remote;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.CollectionUtils;

import java.util.List;

public class GetUserSearchList extends BaseEntity implements ResponseItems {
    public int next;

    public long timeline;

    public List<UserInfoResponse> list;


    @Override
    public List getItems() {
        return list;
    }

    @Override
    public boolean hasMore() {
        // Paging goes on only when this page has entries and next equals 1; an empty page stops
        // paging whatever next says.
        return !CollectionUtils.isEmpty(list) && next == 1;
    }

    @Override
    public String getMorePage() {
        return String.valueOf(timeline);
    }
}
