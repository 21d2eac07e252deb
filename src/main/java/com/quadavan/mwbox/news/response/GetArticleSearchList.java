/*
 * Page of article search results exposed through ResponseItems; getMorePage gives timeline as the
 * next cursor.
 */
package com.quadavan.mwbox.news.response;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.CollectionUtils;

import java.util.List;

public class GetArticleSearchList extends BaseEntity implements ResponseItems {
    public long timeline;
    public int next;
    public List<Articles> list;

    @Override
    public List getItems() {
        return list;
    }

    @Override
    public boolean hasMore() {
        // Needs both items and next == 1; an empty list with next set to 1 still reports no more
        // pages.
        return !CollectionUtils.isEmpty(list) && next == 1;
    }

    @Override
    public String getMorePage() {
        return String.valueOf(timeline);
    }
}
