/*
 * Page of headlines requested by both tag fragments, exposed through ResponseItems with timeline
 * as the next cursor.
 */
package com.quadavan.mwbox.news.response;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.CollectionUtils;

import java.util.List;

public class GetArticlesList extends BaseEntity implements ResponseItems {
    public long timeline;
    public int next;
    public List<Articles> heandlines;

    @Override
    public List getItems() {
        return heandlines;
    }

    @Override
    public boolean hasMore() {
        return !CollectionUtils.isEmpty(heandlines) && next == 1;
    }

    @Override
    public String getMorePage() {
        // The long is written in decimal, so a timeline of 1500 becomes "1500".
        return String.valueOf(timeline);
    }
}
