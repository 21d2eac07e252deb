/*
 * Base fragment that turns a SmoothRefreshLayout, a StatefulLayout and a RecyclerView into a paged
 * list backed by the shared items list. onViewCreated finds the views, then onBaseAfterViews sets
 * the refresh mode, header and footer, adapters and scroll listeners, and starts a refresh if the
 * fragment is already visible. doRefresh and doLoadMore update the paging flags and call the
 * subclass's onLoadData. Results come back through refreshComplete, and handleResponse merges each
 * page into items at the top of the list. The isRefresh and mLoadMore flags are shared by all of
 * these: a refresh empties items before merging, and mLoadMore blocks a second load-more until
 * refreshComplete clears it.
 */
package com.quadavan.mwbox.chat.fragment;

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

import com.quadavan.library.BaseLazyFragment;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.chat.ChatLoadMoreOnScrollListener;
import com.quadavan.mwbox.chat.event.ChatHideInputLayoutEvent;
import com.quadavan.mwbox.chat.view.ChatClassicHeader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.footer.ClassicFooter;
import me.drakeet.multitype.MultiTypeAdapter;

public abstract class ChatBaseListFragment extends BaseLazyFragment implements SmoothRefreshLayout.OnRefreshListener,
        com.quadavan.library.OnScrollTopListener {

    /**
     * Built lazily by showProgressDialog and set back to null on dismiss, so the next show builds
     * a new dialog.
     */
    private Dialog tipDialog;

    /**
     * A host activity that implements this nested interface is told when the list comes back to
     * its first row; see scrollTopListener.
     */
    public interface OnScrollTopListener {

        public abstract void onScrollTop();
    }


    protected StatefulLayout statefulLayout;
    protected SmoothRefreshLayout mRefreshLayout;

    protected RecyclerView recyclerView;
    /**
     * Shared by reference with the MultiTypeAdapter, so it is changed in place and each change
     * must be followed by a notify on wrapAdapter.
     */
    protected final List items = new ArrayList();

    protected MultiTypeAdapter multiTypeAdapter;
    protected WrapAdapter wrapAdapter;

    /**
     * Copied from the last response; the load-more scroll listener does nothing while this is
     * false.
     */
    protected boolean mHasMore;
    /**
     * True while a load-more request is running; refreshComplete and reset clear it.
     */
    protected boolean mLoadMore;
    /**
     * Set by doRefresh so handleResponse empties items before adding the new page.
     */
    protected boolean isRefresh;
    /**
     * Exists only when isBottom() returned true at setup; every use checks for null.
     */
    protected ProgressBar bottomProgressBar;


    /**
     * Page token passed to onLoadData on load-more; both the response and the load-more listener
     * overwrite it.
     */
    protected String mMorePage;
    protected int mCurrentPage = 1;

    public static final byte MODE_NONE = 0;
    public static final byte MODE_REFRESH = 1;
    public static final byte MODE_BOTH = 2;

    /**
     * Runs before the defaults are applied, so a subclass may set its own layout manager or
     * adapter here and the base keeps them.
     */
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
    }

    /**
     * Called only when the base builds the MultiTypeAdapter itself, that is, when no adapter was
     * set in onCreateRecyclerView.
     */
    abstract protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter);

    /**
     * Receives the final WrapAdapter before the bottom progress footer is added.
     */
    protected void onAdapter(WrapAdapter wrapAdapter) {
    }

    protected int refreshLayoutMode() {
        return MODE_REFRESH;
    }

    protected int loadMorePositionOffset() {
        return 0;
    }

    /**
     * When true and the layout manager is a GridLayoutManager, the span lookup comes from
     * wrapAdapter.
     */
    protected boolean fixGridLayoutManager() {
        return false;
    }


    /**
     * The inflated layout must contain refreshLayout, statefulLayout and recyclerView with these
     * exact types, or the casts below fail.
     */
    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        mRefreshLayout = (SmoothRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        statefulLayout = (StatefulLayout) rootView.findViewById(R.id.statefulLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        onBaseAfterViews(rootView.getContext());
    }


    protected void onBaseAfterViews(Context context) {
        int mode = refreshLayoutMode();
        // MODE_REFRESH enables only pull-to-refresh and leaves the load-more setting as the layout
        // had it.
        if (mode == MODE_REFRESH) {
            mRefreshLayout.setDisableRefresh(false);
        } else if (mode == MODE_BOTH) {
            mRefreshLayout.setDisableRefresh(false);
            mRefreshLayout.setDisableLoadMore(false);
        } else {
            mRefreshLayout.setDisableRefresh(true);
            mRefreshLayout.setDisableLoadMore(true);
        }

        boolean enableRefresh = mode == MODE_BOTH || mode == MODE_REFRESH;
        if (enableRefresh) {
            ChatClassicHeader chatClassicHeader = new ChatClassicHeader(context);
            chatClassicHeader.setLastUpdateTimeKey("header_last_update_time");
            chatClassicHeader.setLastUpdateTextColor(getResources().getColor(R.color.a));
            chatClassicHeader.setTitleTextColor(getResources().getColor(R.color.a));

            mRefreshLayout.setHeaderView(chatClassicHeader);
            mRefreshLayout.setEnableKeepRefreshView(true);

        }

        // Removes listeners from an earlier setup so that recreating the view does not stack
        // duplicate listeners.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(scrollTopListener);
        recyclerView.setItemAnimator(null);

        onCreateRecyclerView(recyclerView);

        // Falls back to a vertical LinearLayoutManager only when the subclass hook set none.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        }
        // With no adapter, a MultiTypeAdapter is built over items and wrapped. A foreign adapter
        // is wrapped. An existing WrapAdapter is reused, and in that case multiTypeAdapter stays
        // null.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            multiTypeAdapter = new MultiTypeAdapter(items);
            registerRecyclerViewType(multiTypeAdapter);
            wrapAdapter = new WrapAdapter(multiTypeAdapter);
            recyclerView.setAdapter(wrapAdapter);
        } else {
            if (adapter instanceof WrapAdapter) {
                wrapAdapter = (WrapAdapter) adapter;
            } else {
                wrapAdapter = new WrapAdapter(adapter);
                recyclerView.setAdapter(wrapAdapter);
            }
        }
        onAdapter(wrapAdapter);

        if (fixGridLayoutManager() && layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup spanSizeLookup = wrapAdapter.createSpanSizeLookup(gridLayoutManager.getSpanCount());
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        }

        // Footer holding a centred, hidden progress bar, padded above and below by bootomDP()
        // converted to pixels.
        if (isBottom()) {
            FrameLayout frameLayout = new FrameLayout(context);
            int dp = UIUtils.dip2px(bootomDP());
            frameLayout.setPadding(0, dp, 0, dp);
            bottomProgressBar = new ProgressBar(context);
            bottomProgressBar.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            frameLayout.addView(bottomProgressBar, params);
            wrapAdapter.addFooter(frameLayout);
        }
        if (refreshLayoutMode() == MODE_BOTH) {
            ClassicFooter footer = new ClassicFooter(context);
            footer.setLastUpdateTimeKey("footer_last_update_time");
            mRefreshLayout.setFooterView(footer);

        }

        // The offset lets a subclass start load-more at a different distance from the end of the
        // list.
        ChatLoadMoreOnScrollListener loadMoreListener = new ChatLoadMoreOnScrollListener(mLoadMoreListener, loadMorePositionOffset());
        recyclerView.addOnScrollListener(loadMoreListener);

        mRefreshLayout.setOnRefreshListener(this);
        // A fragment that is already visible loads at once; otherwise the first load waits for
        // onLazyLoad.
        if (getUserVisibleHint()) {
            setLoaded();
            doRefresh();
        }
    }

    protected boolean isBottom() {
        return true;
    }

    /**
     * Padding in dp on each side of the bottom progress bar: 30 dp above and 30 dp below.
     */
    protected int bootomDP() {
        return 30;
    }

    @Override
    protected void onLazyLoad() {
        doRefresh();
    }

    @Override
    public void onRefreshBegin(boolean isRefresh) {
        if (isRefresh)
            doRefresh();
        else {
            doLoadMore();
        }
    }

    @Override
    public void onRefreshComplete(boolean isSuccessful) {
    }

    @Override
    public void onDestroyView() {
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
            recyclerView.setAdapter(null);
        }
        super.onDestroyView();
    }

    /**
     * Example: with mCurrentPage 1 and mHasMore true, a scroll near the end sets mCurrentPage to 2
     * and mMorePage to "2", then requests that page.
     */
    final ChatLoadMoreOnScrollListener.Listener mLoadMoreListener = new ChatLoadMoreOnScrollListener.Listener() {
        @Override
        public void onLoadMore(RecyclerView recyclerView) {
            if (mHasMore && !mLoadMore) {
                mCurrentPage++;
                mMorePage = String.valueOf(mCurrentPage);
                doLoadMore();
            }
        }
    };

    /**
     * Shows the progress view only on an empty list, so rows already on screen stay visible during
     * a reload.
     */
    protected void refreshStart() {
        if (isAdded() && items != null && items.isEmpty()) {
            if (statefulLayout != null) {
                statefulLayout.showProgress();
            }
        }
    }


    /**
     * A null response, as sent from onError, still ends the refresh animation and shows content
     * without touching items. If the early return fires, the flags keep their values.
     */
    protected void refreshComplete(ResponseItems response) {
        if (!isAdded() || mRefreshLayout == null || statefulLayout == null || wrapAdapter == null) {
            return;
        }

        handleResponse(response);

        if (bottomProgressBar != null) {
            bottomProgressBar.setVisibility(View.INVISIBLE);
        }
        mRefreshLayout.refreshComplete(true);
        isRefresh = false;
        mLoadMore = false;

        // Content is shown whether or not there are rows, so the progress view does not stay.
        statefulLayout.showContent();
    }

    /**
     * Each page is added at index 0. Example: with 10 rows shown, 10 new rows take positions 0 to
     * 9, the old ones move to 10 to 19, and notifyItemRangeInserted(0, 10) is sent. An empty list,
     * such as one just cleared by a refresh, gets a full notifyDataSetChanged instead.
     */
    private void handleResponse(ResponseItems response) {
        if (response == null || recyclerView == null
                || wrapAdapter == null
                ) {
            return;
        }

        mHasMore = response.hasMore();
        mMorePage = response.getMorePage();
        if (isRefresh) {
            items.clear();
        }
        List itemList = response.getItems();
        if (itemList != null && !itemList.isEmpty()) {
            int positionStart = items.size();
            items.addAll(0, itemList);
            if (positionStart == 0) {
                wrapAdapter.notifyDataSetChanged();
            } else {
                final int len = itemList.size();
                // Notified at once so no layout pass sees the new rows before the insert notice.
                wrapAdapter.notifyItemRangeInserted(0, len);

            }
        } else {
            // A null or empty page still needs a full notify, because a refresh may have just
            // emptied items.
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns paging to page 1 without clearing items, so rows stay until the new page arrives.
     */
    protected void reset() {
        mHasMore = false;
        mLoadMore = false;
        mMorePage = null;
        mCurrentPage = 1;
        if (bottomProgressBar != null) {
            bottomProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void doRefresh() {
        doRefresh(false);
    }

    /**
     * autoRefresh also scrolls to the top and starts the layout's refresh animation; a null page
     * asks onLoadData for the first page.
     */
    public void doRefresh(boolean autoRefresh) {
        reset();
        isRefresh = true;
        if (autoRefresh) {
            recyclerView.scrollToPosition(0);
            mRefreshLayout.autoRefresh();
        }
        onLoadData(null);
    }

    public void doLoadMore() {
        // Ignored while a load-more is already running, so one request is in flight at a time.
        if (!mLoadMore) {
            isRefresh = false;
            mLoadMore = true;
            if (bottomProgressBar != null) {
                bottomProgressBar.setVisibility(View.VISIBLE);
            }
            onLoadData(mMorePage);
        }
    }

    /**
     * Armed once the first visible row has been past position 0, so the callback fires only when
     * the list returns to the top, not on every idle at the top.
     */
    private boolean willScrollTop = false;

    final RecyclerView.OnScrollListener scrollTopListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Checked only when scrolling stops, using the adapter position of the first visible
            // child.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView != null) {
                if (recyclerView.getChildCount() == 0) {
                    return;
                }
                View firstView = recyclerView.getChildAt(0);
                if (firstView == null) {
                    return;
                }
                int position = recyclerView.getChildAdapterPosition(firstView);
                if (position > 0) {
                    willScrollTop = true;
                }
                if (willScrollTop && position == 0) {
                    // Counts as the top when the first row's top edge is at 0 or fewer than 10
                    // pixels above the list.
                    if (firstView.getTop() == 0 || firstView.getTop() > -10) {
                        FragmentActivity activity = getActivity();
                        if (activity != null && activity instanceof OnScrollTopListener) {
                            // Disarmed only when the host implements the interface; otherwise it
                            // stays armed.
                            willScrollTop = false;
                            ((OnScrollTopListener) activity).onScrollTop();
                        }

                    }
                }
            }

            // Posted on every scroll state change, not only on idle.
            EventBus.getDefault().post(new ChatHideInputLayoutEvent());

        }
    };

    @Override
    public void onScrollTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Links a network subscriber to this fragment: onStart shows progress, and data or an error
     * both end in refreshComplete.
     */
    public class ResponseSubscriber<T extends ResponseItems> extends BaseResponseDataSubscriber<T> {
        @Override
        public void onCompleted() {
            if (mRefreshLayout != null)
                mRefreshLayout.refreshComplete();
        }

        @Override
        public void onDataResponse(T t) {
            refreshComplete(t);
        }

        @Override
        public void onError(Throwable e) {
            // Passes null so the refresh UI finishes while the list data stays as it was.
            refreshComplete(null);
        }

        @Override
        public void onStart() {
            refreshStart();
        }
    }

    /**
     * Receives null for a first-page refresh and mMorePage for load-more; the implementation must
     * lead to refreshComplete or the flags stay set.
     */
    protected abstract void onLoadData(String morePage);

    /**
     * The dialog is built once with the first context given and reused after that; any failure
     * while showing is only logged.
     */
    protected void showProgressDialog(Context context, String smg) {

        try {
            if (tipDialog == null) {
                tipDialog = new Dialog(context, R.style.mwbox_dialog);
                tipDialog.setContentView(R.layout.progress_dialog);
                WindowManager.LayoutParams p = tipDialog.getWindow().getAttributes(); //获取对话框当前的参数值
                p.gravity = Gravity.CENTER;
                p.height = ViewGroup.LayoutParams.MATCH_PARENT; //高度设置为屏幕
                p.width = ViewGroup.LayoutParams.MATCH_PARENT; //宽度设置为屏幕
                tipDialog.getWindow().setAttributes(p); //设置生效

            }
            TextView msg = (TextView) tipDialog.findViewById(R.id.msg);
            msg.setText(smg);
            tipDialog.setCanceledOnTouchOutside(true);
            tipDialog.show();
        } catch (Exception e) {
            Log.v("===", "显示进度报错");
        }
    }

    protected void dismissProgressDialog() {
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

}
