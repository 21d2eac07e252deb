/*
 * Base for paged list screens: it wires a pull-to-refresh layout, a StatefulLayout and a
 * RecyclerView whose WrapAdapter wraps a MultiTypeAdapter over the shared items list. A subclass
 * registers item types and implements onLoadData(page), then passes each result to
 * refreshComplete(). doRefresh() resets paging and loads with a null page, while scrolling near
 * the end or pulling up calls doLoadMore() with the next page. The isRefresh and mLoadMore flags
 * carry state between the request and its response, so each load must end in refreshComplete() for
 * the next one to run.
 */
package com.duowan.bbs.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quadavan.library.BaseApplication;
import com.quadavan.library.BaseLazyFragment;
import com.quadavan.library.OnScrollTopListener;
import com.quadavan.library.R;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.recyclerview.LoadMoreOnScrollListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.IRefreshView;
import me.dkzwm.widget.srl.extra.footer.ClassicFooter;
import me.dkzwm.widget.srl.extra.header.ClassicHeader;
import me.drakeet.multitype.MultiTypeAdapter;

public abstract class BBsBaseListFragment extends BaseLazyFragment
                                          implements SmoothRefreshLayout.OnRefreshListener, OnScrollTopListener {
    /**
     * Return values for refreshLayoutMode(): NONE disables both pull directions, REFRESH enables
     * pull-down without touching load-more, and BOTH enables both and also installs a pull-up
     * footer.
     */
    public static final byte MODE_NONE = 0;
    public static final byte MODE_REFRESH = 1;
    public static final byte MODE_BOTH = 2;

    protected SmoothRefreshLayout mRefreshLayout;
    protected StatefulLayout statefulLayout;
    protected RecyclerView recyclerView;
    protected ProgressBar bottomProgressBar;

    /**
     * Page counter for scroll-triggered loading; reset() puts it back to 1 and each scroll
     * load-more increments it first, so the first such request asks for page 2.
     */
    protected int mCurrentPage = 1;
    /**
     * True from doLoadMore() until refreshComplete(); while set, further load-more calls are
     * ignored.
     */
    public boolean mLoadMore;
    /**
     * While true, handleResponse() replaces the items instead of appending; doRefresh() sets it,
     * and doLoadMore() and refreshComplete() clear it.
     */
    public boolean isRefresh;
    public boolean mHasMore;
    /**
     * Page argument for the next doLoadMore(); taken from the last response, or overwritten with
     * the page counter on the scroll path.
     */
    private String mMorePage;
    protected MultiTypeAdapter multiTypeAdapter;
    protected WrapAdapter wrapAdapter;
    /**
     * Mutated in place by clear() and addAll(), so the MultiTypeAdapter built over it sees every
     * change without being rebuilt.
     */
    protected final List items = new ArrayList();

    /**
     * Runs before the defaults are applied, so a layout manager or adapter set here is kept
     * instead of being replaced.
     */
    protected void onCreateRecyclerView(RecyclerView recyclerView) {

    }

    /**
     * Runs after the WrapAdapter is chosen and before the bottom footer is added.
     */
    protected void onAdapter(WrapAdapter wrapAdapter) {
    }

    protected int refreshLayoutMode() {
        return MODE_REFRESH;
    }

    protected int loadMorePositionOffset() {
        return 5;
    }

    /**
     * When true and the layout manager is a GridLayoutManager, the span size lookup built by the
     * WrapAdapter is installed on it.
     */
    protected boolean fixGridLayoutManager() {
        return false;
    }

    /**
     * When false, bottomProgressBar stays null; the later visibility changes all check for that.
     */
    protected boolean addBottomFooter() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        statefulLayout = view.findViewById(R.id.statefulLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Setup runs only after the three views are found, because it dereferences each of them.
        onBaseAfterViews(view.getContext());
    }

    public IRefreshView getRefreshHead(Context context) {
        ClassicHeader classicHeader = new ClassicHeader(context);
        classicHeader.setLastUpdateTimeKey("header_last_update_time");
        return classicHeader;
    }

    protected void onBaseAfterViews(Context context) {
        final int mode = refreshLayoutMode();
        if (mode == MODE_REFRESH) {
            mRefreshLayout.setDisableRefresh(false);
        } else if (mode == MODE_BOTH) {
            mRefreshLayout.setDisableRefresh(false);
            mRefreshLayout.setDisableLoadMore(false);
        } else {
            mRefreshLayout.setDisableRefresh(true);
            mRefreshLayout.setDisableLoadMore(true);
        }

        final boolean canRefresh = mode == MODE_BOTH || mode == MODE_REFRESH;
        if (canRefresh) {
            mRefreshLayout.setHeaderView(getRefreshHead(context));
            mRefreshLayout.setEnableKeepRefreshView(true);
        }

        // Drops any scroll listeners already on the view so that the two added below are not
        // attached twice.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(scrollTopListener);
        onCreateRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        }

        // Three cases: with no adapter, one is built over items and types are registered; an
        // existing WrapAdapter is reused; any other adapter gets wrapped. In the last two cases
        // multiTypeAdapter stays null.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            multiTypeAdapter = new MultiTypeAdapter(items);
            registerRecyclerViewType(multiTypeAdapter);
            wrapAdapter = new WrapAdapter(multiTypeAdapter);
            recyclerView.setAdapter(wrapAdapter);
        } else if(adapter instanceof WrapAdapter) {
            wrapAdapter = (WrapAdapter) adapter;
        } else {
            wrapAdapter = new WrapAdapter(adapter);
            recyclerView.setAdapter(wrapAdapter);
        }
        onAdapter(wrapAdapter);

        if (fixGridLayoutManager() && layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(wrapAdapter.createSpanSizeLookup(gridLayoutManager.getSpanCount()));
        }

        if (addBottomFooter()) {
            FrameLayout bottomLayout = new FrameLayout(context);
            // 25dp of padding above and below the centred progress bar, which starts hidden.
            int padding = UIUtils.dip2px(25);
            bottomLayout.setPadding(0, padding, 0, padding);
            bottomProgressBar = new ProgressBar(context);
            bottomProgressBar.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            bottomLayout.addView(bottomProgressBar, layoutParams);
            wrapAdapter.addFooter(bottomLayout);
        }
        if (refreshLayoutMode() == MODE_BOTH) {
            ClassicFooter footer = new ClassicFooter(context);
            footer.setLastUpdateTimeKey("footer_last_update_time");
            mRefreshLayout.setFooterView(footer);
        }

        // Added after the scroll-to-top listener, so the view ends with exactly these two
        // listeners.
        recyclerView.addOnScrollListener(new LoadMoreOnScrollListener(mLoadMoreListener, loadMorePositionOffset()));
        mRefreshLayout.setOnRefreshListener(this);

        // Loads at once only when visible, auto refresh is allowed and a uid is set; otherwise
        // this method starts no load.
        if (getUserVisibleHint() && autoRefresh() && !TextUtils.isEmpty(BaseApplication.APP_UID)) {
            setLoaded();
            doRefresh();
        }

    }

    protected boolean autoRefresh() {
        return true;
    }

    @Override
    protected void onLazyLoad() {
        doRefresh();
    }

    @Override
    public void onRefreshBegin(boolean isRefresh) {
        // A pull-up from the footer calls doLoadMore() directly, using mMorePage as last set and
        // without advancing mCurrentPage.
        if (isRefresh) {
            doRefresh();
        } else {
            doLoadMore();
        }
    }

    @Override
    public void onRefreshComplete(boolean isSuccessful) {
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter and listeners from the view; the fields keep their references.
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
            recyclerView.setAdapter(null);
        }
        super.onDestroyView();
    }
    final LoadMoreOnScrollListener.Listener mLoadMoreListener = new LoadMoreOnScrollListener.Listener() {
        @Override
        public void onLoadMore(RecyclerView recyclerView) {
            // Does nothing once a response reported no more pages, or while a load-more is pending.
            if (mHasMore && !mLoadMore) {
                // Pre-increment: right after reset() the counter is 1, so this sends "2".
                mMorePage = String.valueOf(++mCurrentPage);
                doLoadMore();
            }
        }
    };

    @Override
    public void onScrollTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Sets a flag once the list stops with its first visible position above 0. When it later stops
     * back at position 0 with the top within 10 px, it tells the activity once, if the activity
     * implements OnScrollTopListener.
     */
    final RecyclerView.OnScrollListener scrollTopListener = new RecyclerView.OnScrollListener() {
        private boolean willScrollTop;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    View mFirstChild = recyclerView.getChildAt(0);
                    if (null != mFirstChild) {
                        final int position = recyclerView.getChildAdapterPosition(mFirstChild);
                        if (position > 0) {
                            willScrollTop = true;
                        }
                        // The two getTop() tests together amount to getTop() > -10.
                        if (willScrollTop && position == 0 && (mFirstChild.getTop() == 0 || mFirstChild.getTop() > -10)) {
                            FragmentActivity activity = getActivity();
                            if (activity != null && (activity instanceof OnScrollTopListener)) {
                                // Cleared only when an activity listener exists; without one the
                                // flag stays set.
                                willScrollTop =false;
                                ((OnScrollTopListener)activity).onScrollTop();
                            }
                        }
                    }
                }
            }
        }
    };

    protected void refreshStart() {
        // Shows the progress state only for an empty list, so refreshing existing content leaves
        // it visible.
        if (isAdded() && items != null && items.isEmpty() && statefulLayout != null) {
            statefulLayout.showProgress();
        }
    }

    /**
     * A null page means the first page; otherwise it is the page string from mMorePage. Until
     * refreshComplete() runs, mLoadMore stays true and blocks further load-more.
     */
    protected abstract void onLoadData(String page);

    protected void refreshComplete(ResponseItems responseItems) {
        // If the fragment is detached or a view is missing, everything is skipped, including
        // clearing isRefresh and mLoadMore.
        if (isAdded() && mRefreshLayout != null && statefulLayout != null && wrapAdapter != null) {
            handleResponse(responseItems);
            if (bottomProgressBar != null) {
                bottomProgressBar.setVisibility(View.INVISIBLE);
            }
            mRefreshLayout.refreshComplete(true);
            isRefresh = false;
            mLoadMore = false;

            // The empty state shows only when there are no items and no headers either.
            if (items.isEmpty() && wrapAdapter.getHeaderCount() == 0) {
                statefulLayout.showEmpty();
            } else {
                statefulLayout.showContent();
            }
        }
    }


    private void handleResponse(ResponseItems responseItems) {
        // A null response leaves the items and the paging state unchanged, though the caller still
        // clears the flags.
        if (responseItems == null || recyclerView == null || wrapAdapter == null) {
            return;
        }

        mHasMore = responseItems.hasMore();
        mMorePage = responseItems.getMorePage();

        // On a refresh the old items go first, so a refresh with an empty result leaves the list
        // empty and notifies the adapter.
        if (isRefresh) {
            items.clear();
        }

        List responseList = responseItems.getItems();
        if (responseList == null || responseList.isEmpty()) {
            wrapAdapter.notifyDataSetChanged();
            return;
        }

        int startIndex = items.size();
        items.addAll(responseList);
        // An empty list before the append gets a full notify, since there is no earlier range to
        // offset from.
        if (startIndex == 0) {
            wrapAdapter.notifyDataSetChanged();
        } else {
            // The inserted range starts after the headers and the old items, e.g. one header, 20 items
            // plus 10 new notifies positions 21 to 30.
            int positionStart = wrapAdapter.getHeaderCount() + startIndex;
            wrapAdapter.notifyItemRangeInserted(positionStart, responseList.size());
        }
    }

    protected void reset() {
        // Without more pages known, scroll load-more stays off until a response reports hasMore().
        mHasMore = false;
        mLoadMore = false;
        mMorePage = null;
        mCurrentPage = 1;
        if (bottomProgressBar != null) {
            bottomProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    protected abstract void registerRecyclerViewType(MultiTypeAdapter adapter);

    public void doRefresh() {
        doRefresh(false);
    }

    public void doRefresh(boolean scrollTop) {
        // reset() runs before isRefresh is set, so the coming response replaces the items.
        reset();
        isRefresh = true;
        // With scrollTop, loading is left to the refresh started by autoRefresh(), whose
        // onRefreshBegin(true) leads back to doRefresh().
        if (scrollTop) {
            recyclerView.scrollToPosition(0);
            mRefreshLayout.autoRefresh();
            return;
        }
        onLoadData(null);
    }

    public void doLoadMore() {
        // A load-more already pending means this call does nothing.
        if (mLoadMore == true) {
            return;
        }
        isRefresh = false;
        mLoadMore = true;
        if (bottomProgressBar != null) {
            bottomProgressBar.setVisibility(View.VISIBLE);
        }
        onLoadData(mMorePage);
    }
}
