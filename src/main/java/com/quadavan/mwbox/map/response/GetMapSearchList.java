/*
 * Wraps one page of search results, a list of MapResponse entries, as ResponseItems, with next and
 * timeline deciding paging.
 */
package com.quadavan.mwbox.map.response;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.CollectionUtils;

import java.util.List;

public class GetMapSearchList extends BaseEntity implements ResponseItems {

    public List<MapResponse> list;

    public long timeline;

    public int next;

    @Override
    public List getItems() {
        return list;
    }

    @Override
    public boolean hasMore() {
        // There are more pages only when list is non-empty and next equals 1. A null or empty list
        // ends paging whatever next holds.
        return !CollectionUtils.isEmpty(list) && next == 1;
    }

    @Override
    public String getMorePage() {
        // Returns timeline as a decimal string, used as the next page key.
        return String.valueOf(timeline);
    }
}
