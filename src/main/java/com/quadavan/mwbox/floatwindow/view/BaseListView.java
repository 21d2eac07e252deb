/*
 * A reusable list view that puts a RecyclerView inside a pull-to-refresh layout and a layout that
 * switches between progress, empty and content states. Subclasses plug in through hooks that run
 * during construction (onCreateRecyclerView, registerRecyclerViewType, onAdapter and
 * refreshLayoutMode), and they fetch pages in onLoadData. doRefresh and doLoadMore set the paging
 * flags and call onLoadData with either null or the stored page token. The subclass subscribes a
 * ResponseSubscriber, whose callbacks lead to refreshComplete, which merges the items, notifies
 * the adapter and picks the visible state. Items live in one shared list that the MultiTypeAdapter
 * reads and the WrapAdapter extends with a footer spinner.
 */
package com.quadavan.mwbox.floatwindow.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.recyclerview.LoadMoreOnScrollListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;
import com.quadavan.mwbox.R;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.footer.ClassicFooter;
import me.dkzwm.widget.srl.extra.header.ClassicHeader;
import me.drakeet.multitype.MultiTypeAdapter;

public class BaseListView extends LinearLayout implements SmoothRefreshLayout.OnRefreshListener {

    protected SmoothRefreshLayout mRefreshLayout;
    protected StatefulLayout statefulLayout;
    protected RecyclerView recyclerView;
    protected MultiTypeAdapter multiTypeAdapter;
    protected WrapAdapter wrapAdapter;
    /**
     * Backing list handed to the MultiTypeAdapter; refreshes clear it and pages append to it, so
     * it must stay the same instance the adapter was built with.
     */
    protected final List items = new ArrayList();
    /**
     * Page token from the last response, which doLoadMore passes to onLoadData; null means the
     * first page.
     */
    protected String mMorePage;
    /**
     * True while a load-more request is in flight; doLoadMore skips new requests until
     * refreshComplete clears it.
     */
    protected boolean mLoadMore;
    /**
     * Whether the last response reported another page; the scroll listener only loads more when
     * this is true.
     */
    protected boolean mHasMore;
    protected ProgressBar bottomProgressBar;
    /**
     * Marks the pending request as a refresh, so handleResponse clears the old items before adding
     * the new ones.
     */
    protected boolean isRefresh;
    protected boolean isGallery;


    public BaseListView(Context context) {
        super(context);
        initView(context);
    }

    public BaseListView(Context context, boolean isGallery) {
        super(context);
        // Assigned before initView because initView calls the overridable hooks, and subclasses
        // read isGallery from them.
        this.isGallery = isGallery;
        initView(context);
    }

    /**
     * Runs inside the base constructor, so fields a subclass sets in its own constructor are not
     * assigned yet; a layout manager or adapter set here is kept instead of the defaults.
     */
    protected void onCreateRecyclerView(RecyclerView recyclerView) {

    }

    /**
     * Called only when no adapter was set in onCreateRecyclerView, to register item types on the
     * newly built MultiTypeAdapter.
     */
    protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter) {
    }

    /**
     * Subclasses start a request here and subscribe a ResponseSubscriber; morePage is null for a
     * refresh and the stored token for load-more.
     */
    protected void onLoadData(String morePage) {
    }

    //============================================Base================================================================

    protected void onAdapter(WrapAdapter wrapAdapter) {
    }

    /**
     * 1: pull-to-refresh only, 2: refresh and load more, anything else: both disabled
     */
    protected int refreshLayoutMode() {
        return 1;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.base_list, this);
        mRefreshLayout = (SmoothRefreshLayout) findViewById(R.id.refreshLayout);
        statefulLayout = (StatefulLayout) findViewById(R.id.statefulLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        onBaseAfterViews(context);
        statefulLayout.setEmptyImageDrawable(null);
    }

    /**
     * @param context for layoutmanager
     */
    private void onBaseAfterViews(Context context) {

        int refreshLayoutMode = refreshLayoutMode();
        //设置下拉刷新，上拉加载模式
        if (refreshLayoutMode == 1) {
            mRefreshLayout.setDisableRefresh(false);
        } else if (refreshLayoutMode == 2) {
            mRefreshLayout.setDisableRefresh(false);
            mRefreshLayout.setDisableLoadMore(false);
        } else {
            mRefreshLayout.setDisableRefresh(true);
            mRefreshLayout.setDisableLoadMore(true);
        }
        // Only modes 1 and 2 get a header view, so any other mode leaves the refresh layout
        // without one.
        boolean canRefresh = refreshLayoutMode == 2 || refreshLayoutMode == 1;
        if (canRefresh) {
            ClassicHeader classicHeader = new ClassicHeader(context);
            classicHeader.setLastUpdateTimeKey("header_last_update_time");
            mRefreshLayout.setHeaderView(classicHeader);
            mRefreshLayout.setEnableKeepRefreshView(true);
        }
        // Runs before onCreateRecyclerView, so scroll listeners a subclass adds there are kept.
        recyclerView.clearOnScrollListeners();
        onCreateRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Falls back to a vertical LinearLayoutManager only when the hook did not set a layout
        // manager.
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Three cases: with no adapter, a MultiTypeAdapter is built over items and wrapped; an
        // existing WrapAdapter is reused; any other adapter is wrapped. In every case wrapAdapter
        // is non-null afterwards.
        if (adapter == null) {
            this.multiTypeAdapter = new MultiTypeAdapter(this.items);
            registerRecyclerViewType(this.multiTypeAdapter);
            this.wrapAdapter = new WrapAdapter(this.multiTypeAdapter);
            recyclerView.setAdapter(this.wrapAdapter);
        } else if (adapter instanceof WrapAdapter) {
            this.wrapAdapter = (WrapAdapter) adapter;
        } else {
            this.wrapAdapter = new WrapAdapter(adapter);
            recyclerView.setAdapter(this.wrapAdapter);
        }
        this.onAdapter(this.wrapAdapter);
        // Footer holding a centered spinner with 25 dp of padding above and below; it stays
        // invisible until doLoadMore shows it while a page loads.
        FrameLayout bottom = new FrameLayout(context);
        int padding = UIUtils.dip2px(25);
        bottom.setPadding(0, padding, 0, padding);
        bottomProgressBar = new ProgressBar(context);
        bottomProgressBar.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        bottom.addView(this.bottomProgressBar, lp);
        wrapAdapter.addFooter(bottom);
        if (refreshLayoutMode() == 2) {
            ClassicFooter footer = new ClassicFooter(context);
            footer.setLastUpdateTimeKey("footer_last_update_time");
            mRefreshLayout.setFooterView(footer);
        }
        // Scroll-based paging that runs alongside the refresh layout's own footer; the offset
        // comes from loadMorePositionOffset, which subclasses can override.
        recyclerView.addOnScrollListener(new LoadMoreOnScrollListener(mLoadMoreListener, loadMorePositionOffset()));
        mRefreshLayout.setOnRefreshListener(this);
    }

    protected int loadMorePositionOffset() {
        return 5;
    }

    final LoadMoreOnScrollListener.Listener mLoadMoreListener = new LoadMoreOnScrollListener.Listener() {

        @Override
        public void onLoadMore(RecyclerView recyclerView) {
            // Ignored until a response has reported more pages, so scrolling alone never requests
            // past the last page.
            if (BaseListView.this.mHasMore) {
                doLoadMore();
            }
        }
    };

    //加载
    public void doRefresh() {
        this.reset();
        this.isRefresh = true;
        this.onLoadData(null);
    }

    /**
     * Clears the paging state and hides the footer spinner; items stay until handleResponse clears
     * them, so the old list remains visible during a refresh.
     */
    protected void reset() {
        this.mHasMore = false;
        this.mLoadMore = false;
        this.mMorePage = null;
        if (this.bottomProgressBar != null) {
            this.bottomProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRefreshBegin(boolean isRefresh) {
        if (isRefresh) {
            this.doRefresh();
        } else {
            this.doLoadMore();
        }

    }

    public void doLoadMore() {
        // mLoadMore stays true until refreshComplete runs, on success or error, which blocks
        // duplicate page requests.
        if (!this.mLoadMore) {
            this.isRefresh = false;
            this.mLoadMore = true;
            if (this.bottomProgressBar != null) {
                this.bottomProgressBar.setVisibility(View.VISIBLE);
            }
            this.onLoadData(mMorePage);
        }
    }

    @Override
    public void onRefreshComplete(boolean b) {

    }

    /**
     * Every finished request ends here, with a null response on error; that skips merging but
     * still stops the refresh animation and clears isRefresh and mLoadMore so the next request can
     * run.
     */
    protected void refreshComplete(ResponseItems response) {
        if (this.mRefreshLayout != null && this.statefulLayout != null && this.wrapAdapter != null) {
            this.handleResponse(response);
            if (this.bottomProgressBar != null) {
                this.bottomProgressBar.setVisibility(View.INVISIBLE);
            }

            this.mRefreshLayout.refreshComplete(true);
            this.isRefresh = false;
            this.mLoadMore = false;
            // Headers count as content, so the empty state appears only when there are neither
            // items nor headers.
            if (this.items.isEmpty() && this.wrapAdapter.getHeaderCount() == 0) {
                this.statefulLayout.showEmpty();
            } else {
                this.statefulLayout.showContent();
            }
        }
    }

    private void handleResponse(ResponseItems response) {
        if (response != null && this.recyclerView != null && this.wrapAdapter != null) {
            // Paging state is taken from each response before merging, so the next doLoadMore uses
            // the new token.
            this.mHasMore = response.hasMore();
            this.mMorePage = response.getMorePage();
            int positionStart;
            if (this.isRefresh) {
                this.items.clear();
            }

            List items = response.getItems();
            if (items != null && !items.isEmpty()) {
                positionStart = this.items.size();
                this.items.addAll(items);
                // If the list was empty before adding (as after a refresh clear), everything is
                // rebound. Otherwise only the new range is announced, shifted by the header count:
                // 15 existing items, 1 header and 15 new items give notifyItemRangeInserted(16,
                // 15).
                if (positionStart == 0) {
                    this.wrapAdapter.notifyDataSetChanged();
                } else {
                    this.wrapAdapter.notifyItemRangeInserted(positionStart + this.wrapAdapter.getHeaderCount(), items.size());
                }
            } else {
                // A response with no items still rebinds, so a refresh that returns nothing shows
                // the emptied list.
                this.wrapAdapter.notifyDataSetChanged();
            }

        }
    }



    //refreshLayout
    public class ResponseSubscriber<T extends ResponseItems> extends BaseResponseDataSubscriber<T> {

        /**
         * Ends the refresh layout's animation when the stream completes, alongside the
         * refreshComplete call made for data or errors.
         */
        @Override
        public void onCompleted() {
            mRefreshLayout.refreshComplete();
        }

        @Override
        public void onDataResponse(T t) {
            refreshComplete(t);
        }

        @Override
        public void onError(Throwable e) {
            // Errors reuse the null-response path, so the flags reset and the state layout leaves
            // the progress view.
            refreshComplete(null);
        }


        @Override
        public void onStart() {
            refreshStart();
        }
    }

    /**
     * Shows the full progress view only while the list is empty; once items are present, the
     * refresh header or footer spinner is the only indicator.
     */
    protected void refreshStart() {
        if (this.items != null && items.isEmpty()) {
            if (this.statefulLayout != null) {
                this.statefulLayout.showProgress();
            }
        }
    }
}
