/*
 * Cursor pagination: more items exist only when next equals 1, and the stored timeline string is
 * the next cursor.
 */
package com.quadavan.library.net.response;

import java.io.Serializable;

public abstract class TimelineResponse implements Serializable, ResponseItems {
    public int next;
    public String timeline;

    @Override
    public boolean hasMore() {
        return next == 1;
    }

    @Override
    public String getMorePage() {
        return timeline;
    }
}
