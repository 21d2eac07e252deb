/*
 * Starts loading more data during a scroll: each downward scroll compares the layout's last
 * visible position with the end of the list and calls onLoadMore. It may fire on several scroll
 * events in a row.
 */
package com.quadavan.library.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls the listener when a downward scroll shows one of the last (offset + 1) positions. Works
 * with LinearLayoutManager and its subclass GridLayoutManager.
 */
public class LoadMoreOnScrollListener extends RecyclerView.OnScrollListener {

    public interface Listener {
        void onLoadMore(RecyclerView recyclerView);
    }

    private final Listener listener;
    private final int offset;

    /**
     * @param offset 距离列表末尾多少个位置时开始加载，0 表示滑到最后一项
     */
    public LoadMoreOnScrollListener(Listener listener, int offset) {
        this.listener = listener;
        this.offset = offset;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Upward and purely horizontal scrolls (dy <= 0) and a null listener never trigger a load.
        if (dy <= 0 || listener == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        int itemCount = layoutManager.getItemCount();
        // NO_POSITION and an empty list are skipped; with 20 items and offset 2, the load fires
        // once position 17 or later is visible.
        if (lastPosition != RecyclerView.NO_POSITION && itemCount > 0 && lastPosition >= itemCount - 1 - offset) {
            listener.onLoadMore(recyclerView);
        }
    }
}
