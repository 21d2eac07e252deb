/*
 * Wraps one page of MapResponse entries as ResponseItems, with next and timeline deciding whether
 * another page follows.
 */
package com.quadavan.mwbox.map.response;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.CollectionUtils;

import java.util.List;

public class GetMapList extends BaseEntity implements ResponseItems {
    public List<MapResponse> maps;
    public int next;
    public long timeline;

    @Override
    public List getItems() {
        return maps;
    }

    @Override
    public boolean hasMore() {
        // There are more pages only when this page has maps and next is 1. An empty or null list
        // ends paging even if next is 1.
        return !CollectionUtils.isEmpty(maps) && next == 1;
    }

    @Override
    public String getMorePage() {
        // The next page key is timeline as a decimal string, for example 1500 becomes "1500".
        return String.valueOf(timeline);
    }
}
