/*
 * Wraps one placeholder image resource and message as a response with a single page, whose item
 * list holds only itself, so that a list expecting paged ResponseItems can show an empty state.
 */
package com.quadavan.mwbox.map.provider;

import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.mwbox.R;

import java.util.ArrayList;
import java.util.List;

public class EmptyContent implements ResponseItems {
    public int imageId;
    public String text;

    public EmptyContent() {
        this(R.mipmap.base_empty, "没有数据哦~");
    }

    public EmptyContent(int imageId, String text) {
        this.imageId = imageId;
        this.text = text;
    }

    @Override
    public List<EmptyContent> getItems() {
        List<EmptyContent> items = new ArrayList<>();
        items.add(this);
        return items;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public String getMorePage() {
        return null;
    }
}
