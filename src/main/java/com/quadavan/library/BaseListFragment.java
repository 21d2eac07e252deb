/*
 * Base fragment for a refreshable, paged list. A subclass registers its item types and implements
 * onLoadData, then reports each result through ResponseSubscriber, which calls refreshStart and
 * refreshComplete. onBaseAfterViews sets up pull modes, the adapter wrapped in WrapAdapter, a
 * footer progress bar and a scroll listener that loads more. A refresh resets paging and sets
 * isRefresh so the next response replaces items; a load-more sets mLoadMore and asks for
 * mMorePage, and its response is appended. The stateful layout then shows progress, empty or
 * content depending on items and headers.
 */
package com.quadavan.library;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.recyclerview.LoadMoreOnScrollListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.footer.ClassicFooter;
import me.dkzwm.widget.srl.extra.header.ClassicHeader;
import me.drakeet.multitype.MultiTypeAdapter;

public abstract class BaseListFragment extends BaseLazyFragment implements SmoothRefreshLayout.OnRefreshListener, com.quadavan.library.OnScrollTopListener {


    /**
     * Built on the first showProgressDialog and dropped by dismissProgressDialog, so the next show
     * builds a new dialog.
     */
    private Dialog tipDialog;

    /**
     * This nested type is not com.quadavan.library.OnScrollTopListener. The host activity must
     * implement this one to get scroll-to-top calls.
     */
    public interface OnScrollTopListener {
        void onScrollTop();
    }

    /**
     * Links the request callbacks to this fragment. An error passes null to refreshComplete, so
     * items and paging stay as they were and only the loading state is cleared.
     */
    public class ResponseSubscriber<T extends ResponseItems> extends BaseResponseDataSubscriber<T> {
        @Override
        public void onStart() {
            refreshStart();
        }

        @Override
        public void onDataResponse(T responseItems) {
            refreshComplete(responseItems);
        }

        @Override
        public void onError(Throwable throwable) {
            refreshComplete(null);
        }

        @Override
        public void onCompleted() {
            // Stops the refresh indicator again, and does so even when refreshComplete skipped its
            // work because the fragment was detached.
            if (mRefreshLayout != null)
                mRefreshLayout.refreshComplete();
        }
    }
    protected SmoothRefreshLayout mRefreshLayout;
    protected RecyclerView recyclerView;
    protected ProgressBar bottomProgressBar;
    /**
     * Stays true from doRefresh until the response, so handleResponse clears the old items before
     * adding new ones.
     */
    protected boolean isRefresh;
    /**
     * Blocks a second load-more until a response arrives or reset clears it.
     */
    protected boolean mLoadMore;
    protected boolean mHasMore;
    /**
     * Page marker from the last response, passed to onLoadData on the next load-more.
     */
    protected String mMorePage;
    /**
     * Backs the MultiTypeAdapter, but only when this fragment creates that adapter itself.
     */
    protected final List items = new ArrayList();
    protected MultiTypeAdapter multiTypeAdapter;
    protected WrapAdapter wrapAdapter;
    protected StatefulLayout statefulLayout;

    /**
     * Any mode other than refresh or both is handled like this one, with both pull directions
     * disabled.
     */
    public static final byte MODE_NONE = 0x00;
    public static final byte MODE_REFRESH = 0x01; //刷新
    public static final byte MODE_BOTH = 0x02; //上拉 +刷新

    protected abstract void registerRecyclerViewType(MultiTypeAdapter adapter);

    /**
     * @param page 要加载的分页标记，刷新时为 null
     */
    protected abstract void onLoadData(String page);

    /**
     * Runs before the layout manager and adapter are checked, so a subclass can set its own here;
     * they are kept, and an adapter that is not a WrapAdapter gets wrapped.
     */
    protected void onCreateRecyclerView(RecyclerView recyclerView) {

    }

    protected void onAdapter(WrapAdapter adapter) {
    }

    protected int refreshLayoutMode() {
        return MODE_REFRESH;
    }

    protected int loadMorePositionOffset() {
        return 5;
    }

    /**
     * When true and the layout is a grid, the span lookup built by WrapAdapter from the span count
     * is installed.
     */
    protected boolean fixGridLayoutManager() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain these three ids, because onBaseAfterViews uses all three without
        // null checks.
        mRefreshLayout = ((SmoothRefreshLayout) view.findViewById(R.id.refreshLayout));
        statefulLayout = ((StatefulLayout) view.findViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) view.findViewById(R.id.recyclerView));
        onBaseAfterViews(view.getContext());
    }

    protected void onBaseAfterViews(Context context) {
        int model = refreshLayoutMode();
        if (model == MODE_REFRESH) {
            mRefreshLayout.setDisableRefresh(false);
        } else if (model == MODE_BOTH) {
            mRefreshLayout.setDisableRefresh(false);
            mRefreshLayout.setDisableLoadMore(false);
        } else {
            mRefreshLayout.setDisableRefresh(true);
            mRefreshLayout.setDisableLoadMore(true);
        }

        if (model == MODE_BOTH || model == MODE_REFRESH) {
            ClassicHeader header = new ClassicHeader(context);
            header.setLastUpdateTimeKey("header_last_update_time");
            mRefreshLayout.setHeaderView(header);
            header.setLastUpdateTextColor(getResources().getColor(R.color.a));
            header.setTitleTextColor(getResources().getColor(R.color.a));
            mRefreshLayout.setEnableKeepRefreshView(true);
        }

        // Removes every listener added earlier, so running setup again does not add the scroll-top
        // and load-more listeners twice.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(scrollTopListener);
        recyclerView.setItemAnimator(null);
        onCreateRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager == null) {
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        }
        // Three cases: no adapter builds the multi-type one over items, a WrapAdapter is reused,
        // and any other adapter is wrapped.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            multiTypeAdapter = new MultiTypeAdapter(items);
            registerRecyclerViewType(multiTypeAdapter);
            wrapAdapter = new WrapAdapter(multiTypeAdapter);
            recyclerView.setAdapter(wrapAdapter);
        } else if (adapter instanceof WrapAdapter) {
            wrapAdapter =  (WrapAdapter) adapter;
        } else {
            wrapAdapter =  new WrapAdapter(adapter);
            recyclerView.setAdapter(wrapAdapter);
        }
        onAdapter(wrapAdapter);
        //GridLayout Fix
        if(fixGridLayoutManager() && layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(wrapAdapter.createSpanSizeLookup(gridLayoutManager.getSpanCount()));
        }

        // Footer padding is bootomDP dp above and below the bar, 25 dp each by default; the bar
        // stays invisible until doLoadMore.
        if (isBottom()) {
            FrameLayout bottomLayout = new FrameLayout(context);
            int padding = UIUtils.dip2px(bootomDP());
            bottomLayout.setPadding(0, padding, 0, padding);
            bottomProgressBar = new ProgressBar(context);
            bottomProgressBar.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            bottomLayout.addView(bottomProgressBar, params);
            wrapAdapter.addFooter(bottomLayout);
        }
        if (refreshLayoutMode() == MODE_BOTH) {
            ClassicFooter footer = new ClassicFooter(context);
            footer.setLastUpdateTimeKey("footer_last_update_time");
            mRefreshLayout.setFooterView(footer);
        }

        recyclerView.addOnScrollListener(new LoadMoreOnScrollListener(mLoadMoreListener, loadMorePositionOffset()));
        mRefreshLayout.setOnRefreshListener(this);
        // When the fragment is already visible it refreshes now, after setLoaded; otherwise the
        // first load comes through onLazyLoad.
        if(getUserVisibleHint() && autoRefresh()) {
            setLoaded();
            doRefresh();
        }
    }

    /**
     * 自动刷新
     * @return
     */
    protected boolean autoRefresh() {
        return true;
    }

    protected boolean isBottom() {
        return true;
    }

    protected int bootomDP() {
        return 25;
    }

    @Override
    protected void onLazyLoad() {
        doRefresh();
    }

    @Override
    public void onRefreshBegin(boolean isRefresh) {
        // Pulling down refreshes and pulling up loads more; the parameter hides the field of the
        // same name.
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
    public void onScrollTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }
    /**
     * Arms itself once the first visible child has a position above 0. When scrolling stops with
     * item 0 at the top, it calls the activity once and disarms. Example: stop at item 12 to arm,
     * then scroll back and stop with item 0 at -4 px, and the callback fires; at -30 px it does
     * not.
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
                if (recyclerView == null || recyclerView.getChildCount() == 0) {
                    return;
                }
                View view = recyclerView.getChildAt(0);
                if (view == null) {
                    return;
                }

                int position = recyclerView.getChildAdapterPosition(view);
                if (position > 0) {
                    willScrollTop = true;
                }
                if (willScrollTop && position == 0) {
                    // Item 0 counts as at the top when its top edge is less than 10 pixels above
                    // the list.
                    if (view.getTop() == 0 || view.getTop() > -10) {
                        FragmentActivity activity = getActivity();
                        if (activity != null && activity instanceof OnScrollTopListener) {
                            // The flag is cleared only when the activity implements the nested
                            // interface; otherwise it stays armed.
                            willScrollTop = false;
                            ((OnScrollTopListener) activity).onScrollTop();
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Removes the listeners and the adapter from the list before the view is torn down.
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
            recyclerView.setAdapter(null);
        }
        super.onDestroyView();
    }

    protected void refreshStart() {
        if (isAdded()) {
            // Progress shows only over an empty list, so a refresh of existing rows keeps them
            // visible.
            if (items != null && items.isEmpty() && statefulLayout != null) {
                statefulLayout.showProgress();
            }
        }
    }

    protected void refreshComplete(ResponseItems responseItems) {
        // If the fragment is detached or a view is missing, nothing here runs; isRefresh and
        // mLoadMore then stay set, and load-more stays blocked until doRefresh calls reset.
        if (isAdded() && mRefreshLayout != null && statefulLayout != null && wrapAdapter != null) {
            handleResponse(responseItems);
            if (bottomProgressBar != null) {
                bottomProgressBar.setVisibility(View.INVISIBLE);
            }
            mRefreshLayout.refreshComplete(true);

            isRefresh = false;
            mLoadMore = false;
            // The empty view appears only when there are no items and no headers.
            if (items.isEmpty() && wrapAdapter.getHeaderCount() == 0) {
                statefulLayout.showEmpty();
            } else {
                statefulLayout.showContent();
            }
        }
    }

    private void handleResponse(ResponseItems responseItems) {
        // A null response, as sent on error, leaves items and paging untouched.
        if (responseItems == null || recyclerView == null || wrapAdapter == null) {
            return;
        }
        mHasMore = responseItems.hasMore();
        mMorePage = responseItems.getMorePage();

        if (isRefresh) {
            items.clear();
        }
        List newItems = responseItems.getItems();
        if (newItems != null && !newItems.isEmpty()) {
            int l = items.size();
            items.addAll(newItems);
            // Insert positions are shifted by the header count: with 1 header, 20 items and 10
            // new, the range starts at 21 with a count of 10. A list that was empty, including one
            // just cleared by a refresh, gets a full change instead.
            if (l == 0) {
                wrapAdapter.notifyDataSetChanged();
            } else {
                wrapAdapter.notifyItemRangeInserted(wrapAdapter.getHeaderCount() + l, newItems.size());
            }
        } else {
            // No new items still needs a full change, because a refresh may have just cleared the
            // list.
            wrapAdapter.notifyDataSetChanged();
        }
    }

    final LoadMoreOnScrollListener.Listener mLoadMoreListener = new LoadMoreOnScrollListener.Listener() {

        @Override
        public void onLoadMore(RecyclerView recyclerView) {
            // Scrolling loads more only while the last response said more pages exist.
            if (mHasMore) {
                doLoadMore();
            }
        }
    };

    protected void reset() {
        mHasMore = false;
        mLoadMore = false;
        mMorePage = null;
        if (bottomProgressBar != null) {
            bottomProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void doRefresh() {
        doRefresh(false);
    }

    /**
     * With scroll set, the list jumps to the top and the layout's own refresh runs; the load then
     * comes from onRefreshBegin, not from here.
     */
    public void doRefresh(boolean scroll) {
        reset();
        isRefresh = true;
        if (scroll) {
            recyclerView.scrollToPosition(0);
            mRefreshLayout.autoRefresh();
            return;
        }
        onLoadData(null);
    }


    public void doLoadMore() {
        if (mLoadMore) return; //避免重复请求
        // Clearing isRefresh makes the response add to the list instead of replacing it.
        isRefresh = false;
        mLoadMore = true;
        if (bottomProgressBar != null) {
            bottomProgressBar.setVisibility(View.VISIBLE);
        }
        onLoadData(mMorePage);
    }

    /**
     * 显示进度对话框
     *
     * @param message 显示到界面上的信息
     */
    protected void showProgressDialog(Context context, String message) {
        try {
            // The dialog is built once, centred and full screen, then reused with a new message
            // until it is dismissed.
            if (tipDialog == null) {
                tipDialog = new Dialog(context, R.style.mwbox_dialog);
                tipDialog.setContentView(R.layout.progress_dialog);
                WindowManager.LayoutParams p = tipDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
                p.gravity = Gravity.CENTER;
                p.height = WindowManager.LayoutParams.MATCH_PARENT;
                p.width = WindowManager.LayoutParams.MATCH_PARENT;
                tipDialog.getWindow().setAttributes(p); // 设置生效
            }
            TextView msg = (TextView) tipDialog.findViewById(R.id.msg);
            msg.setText(message);
            tipDialog.setCanceledOnTouchOutside(true);
            tipDialog.show();
        } catch (Exception e) {
            Log.v("===", "显示进度报错");
        }
    }

    /**
     * 取消对话框显示
     */
    protected void dismissProgressDialog() {
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

}
