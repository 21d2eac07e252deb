/*
 * Holds one page of video search results for the ResponseItems paging contract: list supplies the
 * items, hasMore needs a non-empty list and next equal to 1, and getMorePage turns timeline into
 * text, so 1500 becomes "1500".
 */
package com.quadavan.mwbox.video.response;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.CollectionUtils;

import java.util.List;

public class GetVideoSearchList extends BaseEntity implements ResponseItems {
    public int next;
    public long timeline;
    public List<VideoMainModel> list;

    @Override
    public List getItems() {
        return list;
    }

    @Override
    public boolean hasMore() {
        return !CollectionUtils.isEmpty(list) && next == 1;
    }

    @Override
    public String getMorePage() {
        return String.valueOf(timeline);
    }
}
