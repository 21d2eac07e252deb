/*
 * One page of VideoComment items with paging state, exposed through the ResponseItems methods.
 */
package com.quadavan.mwbox.comment.db.remote;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.CollectionUtils;

import java.util.List;

public class VideoCommentPage extends BaseEntity implements ResponseItems {
    public List<VideoComment> comments;
    public int next;
    public int count;
    /**
     * timeline is an int here, and getMorePage sends it as text.
     */
    public int timeline;

    @Override
    public List getItems() {
        return comments;
    }

    @Override
    public boolean hasMore() {
        return !CollectionUtils.isEmpty(comments) && next == 1;
    }

    @Override
    public String getMorePage() {
        return String.valueOf(timeline);
    }
}
