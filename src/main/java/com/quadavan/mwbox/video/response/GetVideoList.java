/*
 * Holds one page of a video list response for the ResponseItems paging contract: videos are the
 * items, more pages exist only when videos is non-empty and next is 1, and timeline, as text, is
 * the next page cursor.
 */
package com.quadavan.mwbox.video.response;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.CollectionUtils;

import java.util.List;

public class GetVideoList extends BaseEntity implements ResponseItems {
    public int next;
    public long timeline;
    public List<VideoMainModel> videos;

    @Override
    public List getItems() {
        return videos;
    }
    @Override
    public boolean hasMore() {
        return !CollectionUtils.isEmpty(videos) && next == 1;
    }
    @Override
    public String getMorePage() {
        return String.valueOf(timeline);
    }

}
