/*
 * Runs a paged list screen: the subclass supplies the adapter and loadData, and hands each result
 * back through onDataLoaded, which merges pages into the shared dataList and picks a loading
 * state. onViewCreated wires up three triggers. Swipe-to-refresh reloads page one, a tap on the
 * state text opens login or retries, and a scroll listener asks for the next page near the end. It
 * then starts page one with the cache allowed. The loading flag and loadingState together gate
 * loadMore, so it never starts a page while a load is outstanding or when no more pages remain.
 */
package com.duowan.bbs.common.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.HostApi;
import com.duowan.bbs.R;
import com.duowan.bbs.login.event.LoginUserChangedEvent;
import com.quadavan.library.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 可下拉刷新、滑到底部加载下一页的列表页。子类提供 adapter 和 loadData，数据回来后调用 onDataLoaded。
 * <p>
 * 页码从 1 开始，onDataLoaded 的 page 小于等于 1 时替换整个列表，否则追加。
 * 列表第一行是 headerView，最后一行是 footerView（默认都隐藏），子类在 addHeaderView /
 * addFooterView 里往里面放内容。
 */
public abstract class BaseRecyclerViewFragment<T> extends BaseFragment {

    /** 加载状态：0 还有下一页，1 加载中，2 没有更多，3 没有数据，4 需要登录，5 加载失败 */
    public static final int STATE_MORE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;
    public static final int STATE_EMPTY = 3;
    public static final int STATE_NEED_LOGIN = 4;
    public static final int STATE_ERROR = 5;

    private static final int FIRST_PAGE = 1;
    private static final int DEFAULT_PAGE_SIZE = 20;
    // 距离底部还剩几行时开始加载下一页
    private static final int LOAD_MORE_OFFSET = 3;

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected TextView loadingStateText;
    protected LinearLayout headerView;
    protected LinearLayout footerView;
    protected BaseRecyclerViewAdapter<T> adapter;

    // 已加载的全部数据；setDatas 只改变显示的内容
    private final ArrayList<T> dataList = new ArrayList<>();
    /**
     * Page of the last successful load; loadMore asks for currentPage + 1.
     */
    private int currentPage = FIRST_PAGE;
    /**
     * Set before each loadData call and cleared by onDataLoaded; only loadMore checks it.
     */
    private boolean loading;
    /**
     * Starts as STATE_LOADING, so loadMore does nothing until the first result reports that more
     * pages exist.
     */
    private int loadingState = STATE_LOADING;
    /**
     * Kept from the last onDataLoaded so a tap on the login hint can open the login page with it.
     */
    private int loginRequestCode;

    /**
     * Called once in onViewCreated; the returned adapter is kept in the adapter field and given
     * dataList.
     */
    public abstract BaseRecyclerViewAdapter<T> getAdapter();

    /**
     * 加载第 page 页，完成后调用 onDataLoaded。readCache 为 true 表示首次进入，可以先用缓存。
     */
    public abstract void loadData(int page, boolean readCache);

    /** 每页条数，用来判断是否还有下一页 */
    public int getPageSize() {
        // With this default, a page of 20 or more items means another page may exist; a 19-item
        // page ends the list.
        return DEFAULT_PAGE_SIZE;
    }

    /** 服务器给出的总条数，大于 0 时用它判断是否还有下一页 */
    public int getDataTotalCount() {
        // Zero means unknown, so onDataLoaded falls back to counting items per page.
        return 0;
    }

    /**
     * Only a LinearLayoutManager, or a subclass of it, triggers load-more in the scroll listener;
     * any other manager returned here turns paging off.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain refresh_layout, recycler_view and loading_state_text, which
        // onViewCreated looks up.
        return inflater.inflate(R.layout.bbs_recycler_view_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingStateText = (TextView) view.findViewById(R.id.loading_state_text);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        loadingStateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only acts in the login and error states; every other state ignores it.
                if (loadingState == STATE_NEED_LOGIN) {
                    HostApi.toLogin(getActivity(), loginRequestCode);
                } else if (loadingState == STATE_ERROR) {
                    refresh();
                }
            }
        });

        adapter = getAdapter();
        adapter.setDataList(dataList);
        // Both calls use the adapter field, so they must run after getAdapter.
        addHeaderView();
        addFooterView();
        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Only downward scrolls count, so the first layout pass or scrolling up never
                // starts a page.
                if (dy > 0 && layoutManager instanceof LinearLayoutManager) {
                    int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // Example: with 25 items plus a header and a footer row the count is 27, and
                    // loading starts once row 23 (27 - 1 - 3) is visible.
                    if (last >= adapter.getItemCount() - 1 - LOAD_MORE_OFFSET) {
                        loadMore();
                    }
                }
            }
        });

        // Both are set before the first request so the scroll listener cannot start page two
        // before page one returns.
        loading = true;
        setLoadingState(STATE_LOADING);
        loadData(FIRST_PAGE, true);
    }

    /** 列表头部容器，默认隐藏 */
    public void addHeaderView() {
        headerView = new LinearLayout(getActivity());
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setVisibility(View.GONE);
        adapter.setHeaderView(headerView);
    }

    /** 列表尾部容器，默认隐藏 */
    public void addFooterView() {
        footerView = new LinearLayout(getActivity());
        footerView.setOrientation(LinearLayout.VERTICAL);
        footerView.setVisibility(View.GONE);
        adapter.setFooterView(footerView);
    }

    private void refresh() {
        // Unlike loadMore, refresh runs in any state and leaves loadingState unchanged, so the
        // current hint stays until the result arrives.
        loading = true;
        loadData(FIRST_PAGE, false);
    }

    private void loadMore() {
        // Returns while a request is outstanding, or when the last result set anything other than
        // STATE_MORE: no more, empty, error or need login.
        if (loading || loadingState != STATE_MORE) {
            return;
        }
        loading = true;
        loadData(currentPage + 1, false);
    }

    /**
     * 子类在数据回来后调用。
     *
     * @param needLogin        需要登录时显示登录提示，点击后以 loginRequestCode 打开登录页
     * @param page             这次数据的页码，小于等于 1 时替换列表
     * @param data             这一页的数据，失败时为 null
     * @param loginRequestCode 打开登录页的 request code
     */
    public void onDataLoaded(boolean isSuccess, boolean needLogin, int page, List<T> data, int loginRequestCode) {
        // Cleared first so every outcome, failure included, lets loadMore run again.
        loading = false;
        this.loginRequestCode = loginRequestCode;
        refreshLayout.setRefreshing(false);
        if (needLogin) {
            // A login demand drops everything loaded and shows the login hint; any returned data
            // is ignored.
            dataList.clear();
            adapter.setDataList(dataList);
            setLoadingState(STATE_NEED_LOGIN);
            return;
        }
        if (!isSuccess) {
            // 翻页失败时保留已有数据，之后还可以再滑到底部重试
            setLoadingState(dataList.isEmpty() ? STATE_ERROR : STATE_MORE);
            return;
        }
        // Page 0 or a negative page also replaces the list, so a refresh of page 1 discards all
        // the older pages.
        if (page <= FIRST_PAGE) {
            dataList.clear();
        }
        if (data != null) {
            dataList.addAll(data);
        }
        // Clamped so that a reported page 0 still makes the next loadMore ask for page 2.
        currentPage = Math.max(page, FIRST_PAGE);
        // Handing the list to the adapter again is what makes the new rows show.
        adapter.setDataList(dataList);

        boolean hasMore;
        // Example with a total of 45: after two pages the list holds 40 items, and 40 < 45 keeps
        // STATE_MORE; page 3 brings 5 more and ends paging.
        if (getDataTotalCount() > 0) {
            hasMore = dataList.size() < getDataTotalCount();
        } else if (getPageSize() > 0) {
            // Without a total, a full page means more may follow; a last page of exactly 20 costs
            // one more request, which returns fewer items and ends the list.
            hasMore = data != null && data.size() >= getPageSize();
        } else {
            // With a page size of 0 or less, any non-empty page keeps paging until a page comes
            // back empty.
            hasMore = data != null && !data.isEmpty();
        }
        // An empty list shows the empty hint whether or not hasMore is true.
        if (dataList.isEmpty()) {
            setLoadingState(STATE_EMPTY);
        } else {
            setLoadingState(hasMore ? STATE_MORE : STATE_NO_MORE);
        }
    }

    /**
     * 设置加载状态（见 STATE_* 常量）。没有数据时在列表中间显示对应的提示。
     */
    public void setLoadingState(int state) {
        loadingState = state;
        // Before onViewCreated the text view does not exist, so only the state is recorded.
        if (loadingStateText == null) {
            return;
        }
        int text;
        switch (state) {
            case STATE_LOADING:
                // While loading, the text only shows when nothing is listed yet; a refresh over
                // existing rows shows only the swipe spinner.
                text = dataList.isEmpty() ? R.string.list_state_loading : 0;
                break;
            case STATE_EMPTY:
                text = R.string.list_state_empty;
                break;
            case STATE_NEED_LOGIN:
                text = R.string.list_state_need_login;
                break;
            case STATE_ERROR:
                text = R.string.list_state_error;
                break;
            default:
                // STATE_MORE and STATE_NO_MORE hide the text.
                text = 0;
                break;
        }
        if (text != 0) {
            loadingStateText.setText(text);
            loadingStateText.setVisibility(View.VISIBLE);
        } else {
            loadingStateText.setVisibility(View.GONE);
        }
    }

    public void setRefreshable(boolean refreshable) {
        refreshLayout.setEnabled(refreshable);
    }

    /** 已加载的全部数据 */
    public ArrayList<T> getDataList() {
        return dataList;
    }

    /** 只显示 datas（例如搜索结果），已加载的数据不变 */
    public void setDatas(List<T> datas) {
        // The adapter gets a copy, so removals from the filtered view cannot change dataList
        // through the shared list.
        adapter.setDataList(new ArrayList<>(datas));
    }

    /** 恢复显示已加载的全部数据 */
    public void resetDatas() {
        adapter.setDataList(dataList);
    }

    /** 删除 adapter 位置 position 上的数据 */
    public void removeData(int position) {
        T item = adapter.getItem(position);
        // Adapter positions count header rows, so getHeaderCount is subtracted; with one header,
        // position 3 removes list index 2.
        adapter.getDataList().remove(position - adapter.getHeaderCount());
        // While a filtered copy is shown, the item is also removed from dataList by equality,
        // which removes the first matching element.
        if (adapter.getDataList() != dataList) {
            dataList.remove(item);
        }
        adapter.notifyItemRemoved(position);
        // The empty state follows the full data list, not the filtered view.
        if (dataList.isEmpty()) {
            setLoadingState(STATE_EMPTY);
        }
    }

    /** 在列表末尾加一条数据 */
    public void insertData(T item) {
        dataList.add(item);
        // Nothing is notified while a filtered list is shown; the new item appears after
        // resetDatas.
        if (adapter.getDataList() == dataList) {
            adapter.notifyItemInserted(adapter.getHeaderCount() + dataList.size() - 1);
        }
        // An item added to an empty list moves the state to STATE_NO_MORE, so loadMore stays off.
        if (loadingState == STATE_EMPTY) {
            setLoadingState(STATE_NO_MORE);
        }
    }

    public void scrollToBottom() {
        // recyclerView is null before onViewCreated, so the call does nothing then.
        if (recyclerView != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * 登录后重新加载，退出登录后清空列表并显示登录提示。
     */
    public void onEventMainThread(LoginUserChangedEvent event) {
        // The onEventMainThread name follows EventBus's convention for delivery on the main
        // thread. A login reloads page one, and a logout clears the list the same way a needLogin
        // result does.
        if (event.loginUser.isLogin()) {
            refresh();
        } else {
            dataList.clear();
            adapter.setDataList(dataList);
            setLoadingState(STATE_NEED_LOGIN);
        }
    }
}
