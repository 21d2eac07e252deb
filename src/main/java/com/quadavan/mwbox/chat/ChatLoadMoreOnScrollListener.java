/*
 * Watches a RecyclerView's vertical scroll and calls the Listener on each upward scroll event
 * while the first visible item is within positionOffset of the top. Nothing here remembers that a
 * load is already running, so consecutive qualifying events each fire the callback.
 */
package com.quadavan.mwbox.chat;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 聊天记录的加载更多：较早的消息在列表上方，所以向上滑到第 positionOffset 项以内时回调 onLoadMore。
 */
public class ChatLoadMoreOnScrollListener extends RecyclerView.OnScrollListener {

    public interface Listener {
        void onLoadMore(RecyclerView recyclerView);
    }

    private final Listener listener;
    private final int positionOffset;

    public ChatLoadMoreOnScrollListener(Listener listener, int positionOffset) {
        this.listener = listener;
        this.positionOffset = positionOffset;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // 只在向上滑动时检查
        if (dy >= 0 || listener == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only LinearLayoutManager and its subclasses provide findFirstVisibleItemPosition; with
        // any other layout manager this listener never fires.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        // Example: with positionOffset 3, first visible item 2 fires (2 <= 3) and item 5 does not.
        // NO_POSITION (-1) comes back for an empty or not-yet-laid-out list, and is excluded
        // because -1 would otherwise pass the <= test.
        int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        if (first != RecyclerView.NO_POSITION && first <= positionOffset) {
            listener.onLoadMore(recyclerView);
        }
    }
}
