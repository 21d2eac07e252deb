/*
 * Lets the user pick friends to mention and hands the picks back to the caller. A single items
 * list backs the main RecyclerView. It holds a Title header, then either friend-list entries or
 * user-search results, then a LoadMore footer that stays last while later pages are inserted in
 * front of it. loadData chooses the source by whether the search box is empty and uses current as
 * the page number. Refresh, search clicks and clearing the box reset current to 1, while scrolling
 * to the last row advances it through loadMore. Tapped rows are copied into selectedList, which
 * feeds the selected strip and is returned on finish.
 */
package com.duowan.bbs.bbs;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.LoadMore;
import com.duowan.bbs.bbs.binder.FriendViewBinder;
import com.duowan.bbs.bbs.binder.LoadMoreViewBinder;
import com.duowan.bbs.bbs.binder.SelectedFriendViewBinder;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.search.db.SearchUserListVar;
import com.duowan.bbs.user.db.GetFriendVar;
import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.header.ClassicHeader;
import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(resName = "at_friend_activity")
public class AtFriendActivity extends ToolbarBaseActivity implements FriendViewBinder.OnItemClickListener {
    public static final int AT_FRIEND = 123;
    /**
     * Extra key under which finishTextView puts selectedList in the result intent.
     */
    public static final String AT_FRIEND_LIST = "atFriendList";

    @Bean
    ApiService apiService;
    @ViewById
    SmoothRefreshLayout refreshLayout;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    RecyclerView selectedRecyclerView;
    @ViewById
    LinearLayout selectedLayout;
    @ViewById
    EditText searchEditText;
    @ViewById
    TextView finishTextView;
    @ViewById
    TextView searchTextView;
    /**
     * Whether another page is expected; set in each response handler and read by the scroll
     * listener before it calls loadMore.
     */
    private boolean hasMore;
    /**
     * True from the start of loadData until that request's onEnd, so scroll events during a
     * request do not start a second page load.
     */
    private boolean loading;

    /**
     * Shared with friendAdapter and laid out as Title at index 0, data rows, then LoadMore last,
     * so data positions start at 1 and the loaded row count is size minus 2.
     */
    private List<Object> items = new ArrayList<>();
    MultiTypeAdapter friendAdapter;
    MultiTypeAdapter selectedAdapter;
    LoadMoreViewBinder loadMoreViewBinder;
    LinearLayoutManager linearLayoutManager;
    /**
     * 1-based page number sent to both the friend-list and search calls.
     */
    private int current = 1;
    /**
     * Backs selectedAdapter directly, so each change is followed by
     * selectedAdapter.notifyDataSetChanged; it is also the value returned under AT_FRIEND_LIST.
     */
    private ArrayList<GetFriendVar.FriendItem> selectedList = new ArrayList<>();

    @AfterViews
    void onAfterViews() {
        ClassicHeader classicHeader = new ClassicHeader(this);
        classicHeader.setLastUpdateTimeKey("header_last_update_time");
        refreshLayout.setHeaderView(classicHeader);
        refreshLayout.setEnableKeepRefreshView(true);
        // Pull-to-refresh reloads page 1 of whichever source the search box currently selects.
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshBegin(boolean isRefresh) {
                current = 1;
                loadData();
            }

            @Override
            public void onRefreshComplete(boolean isSuccessful) {

            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only an emptied box triggers a reload, restoring the friend list from page 1;
                // typing a query does nothing until searchTextView is clicked.
                if (TextUtils.isEmpty(editable)) {
                    current = 1;
                    loadData();
                }
            }
        });

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        final Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.divider));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Reserves one divider height below every row, and onDraw then paints into that
                // gap.
                outRect.bottom = getResources().getDimensionPixelSize(R.dimen.divider);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // Each rectangle spans the parent width minus 12dp on both sides and fills the
                // reserved gap below the row; e.g. at 1080px width with dip2px(12) giving 36, it
                // runs from x 36 to 1044.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View view = parent.getChildAt(i);
                    // 在每一项下方画分隔线
                    c.drawRect(UIUtils.dip2px(12), view.getBottom(),
                            parent.getWidth() - UIUtils.dip2px(12), view.getBottom() + getResources().getDimensionPixelSize(R.dimen.divider), paint);
                }
            }
        });
        friendAdapter = new MultiTypeAdapter(items);
        // Friend entries and search entries share FriendViewBinder with this activity as listener,
        // so rows from either source call onItemClick.
        friendAdapter.register(Title.class, new TitleViewBinder());
        friendAdapter.register(GetFriendVar.FriendItem.class, new FriendViewBinder(this));
        friendAdapter.register(SearchUserListVar.SearchUserItem.class, new FriendViewBinder(this));
        // Kept in a field so the scroll listener and the search handler can update the footer
        // through setLoading.
        loadMoreViewBinder = new LoadMoreViewBinder();
        friendAdapter.register(LoadMore.class, loadMoreViewBinder);
        recyclerView.setAdapter(friendAdapter);

        selectedRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 16dp gap after each item in the selected strip.
                outRect.right = UIUtils.dip2px(16);
            }
        });
        selectedAdapter = new MultiTypeAdapter(selectedList);
        selectedAdapter.register(GetFriendVar.FriendItem.class, new SelectedFriendViewBinder());
        selectedAdapter.register(SearchUserListVar.SearchUserItem.class, new SelectedFriendViewBinder());
        selectedRecyclerView.setAdapter(selectedAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires when the last visible position equals the last index, the LoadMore footer
                // once a page is loaded; the footer shows hasMore, and a new page is requested
                // only if more is expected and no request is running.
                int position = linearLayoutManager.findLastVisibleItemPosition();
                if (position == items.size() - 1) {
                    loadMoreViewBinder.setLoading(hasMore);
                    if (hasMore && !loading) {
                        loadMore();
                    }
                }
            }
        });

        // Triggers onRefreshBegin, which performs the first load of page 1.
        refreshLayout.autoRefresh();
    }

    @Click
    void searchTextView() {
        // Hides the keyboard, then searches from page 1 with the current box text.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        current = 1;
        loadData();
    }

    @Click
    void finishTextView() {

        Intent intent = new Intent();
        // The caller reads the selected rows back under AT_FRIEND_LIST.
        intent.putExtra(AT_FRIEND_LIST, selectedList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(int position, boolean on) {
        // position indexes items, so it already counts the Title row at 0; the row there is
        // treated as a GetFriendVar.FriendItem.
        GetFriendVar.FriendItem friendItem = (GetFriendVar.FriendItem) items.get(position);
        // isSection holds the checked state the row binder displays, and notifying the whole
        // adapter redraws it.
        friendItem.isSection = on;
        friendAdapter.notifyDataSetChanged();
        // Toggling on appends to selectedList; toggling off removes the first entry equal to this
        // row.
        if (friendItem.isSection)
            selectedList.add(friendItem);
        else
            selectedList.remove(friendItem);
        // The selected strip is hidden whenever nothing is selected.
        selectedLayout.setVisibility(selectedList.size() > 0 ? View.VISIBLE : View.GONE);
        selectedAdapter.notifyDataSetChanged();
        // Scrolls the strip so the most recent selection at its end is visible.
        selectedRecyclerView.scrollToPosition(selectedList.size() - 1);
    }

    /**
     * Called from the scroll listener once hasMore is set and no load is running; advancing
     * current makes loadData append instead of rebuild.
     */
    public void loadMore() {
        current++;
        loadData();
    }

    /**
     * Sets loading, then fetches page current from the friend list or from the search, and merges
     * the result into items on arrival.
     */
    public void loadData() {
        loading = true;
        Subscription subscription;
        // An empty box means the friend list; otherwise the trimmed text goes to searchUser, with
        // the page number passed as a string.
        if (TextUtils.isEmpty(searchEditText.getText())) {
            subscription = ((Api) apiService.getApi()).getFriendList(0, current)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

                    .subscribe(new BaseResponseDataSubscriber<GetFriendVar>() {
                        @Override
                        public void onDataResponse(HttpResponse<GetFriendVar> response) {
                            // A null or empty friend page leaves items as they were.
                            if (response.Variables.list != null && !response.Variables.list.isEmpty()) {
                                // Page 1 rebuilds the list with header and footer; later pages are
                                // inserted at size - 1, just in front of the footer.
                                if (current == 1) {
                                    items.clear();
                                    items.add(new Title());
                                    items.addAll(response.Variables.list);
                                    items.add(new LoadMore());
                                } else {
                                    items.addAll(items.size() - 1, response.Variables.list);
                                }
                                friendAdapter.notifyDataSetChanged();
                            }
                            // Subtracting the Title and LoadMore rows gives the loaded friend
                            // count, compared with the server total; e.g. two pages of 20 with
                            // count 45 give 42 - 2 = 40 < 45, so hasMore stays true, and it turns
                            // false once 45 are loaded.
                            hasMore = items.size() - 2 < response.Variables.count;
                            friendAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onEnd() {
                            super.onEnd();
                            // Stops the refresh header and clears loading so the next page can be
                            // requested.
                            refreshLayout.refreshComplete();
                            loading = false;
                        }
                    });
        } else {
            String key = searchEditText.getText().toString().trim();
            subscription = ((Api) apiService.getApi()).searchUser(key, String.valueOf(current))
                    .subscribe(new BaseResponseDataSubscriber<SearchUserListVar>() {

                        @Override
                        public void onDataResponse(HttpResponse<SearchUserListVar> response) {
                            // Unlike the friend branch, search takes hasMore from the response
                            // instead of counting rows.
                            hasMore = response.Variables.hasMore();

                            if (null != response.Variables.searchresult && !response.Variables.searchresult.isEmpty()) {
                                if (current == 1) {
                                    items.clear();
                                    items.add(new Title());
                                    items.addAll(response.Variables.searchresult);
                                    items.add(new LoadMore());
                                } else {
                                    items.addAll(items.size() - 1, response.Variables.searchresult);
                                }
                                friendAdapter.notifyDataSetChanged();
                            } else if (current == 1) {
                                items.clear();
                                friendAdapter.notifyDataSetChanged();
                            }
                            // The footer follows hasMore after every search page.
                            loadMoreViewBinder.setLoading(hasMore);
                        }

                        @Override
                        public void onEnd() {
                            super.onEnd();
                            refreshLayout.refreshComplete();
                            loading = false;
                        }
                    });
        }
        // Hands the request to the inherited addSubscription.
        addSubscription(subscription);
    }

    /**
     * Marker type with no data; an instance in items places the header row rendered by
     * TitleViewBinder.
     */
    private class Title {
    }

    private static class TitleViewBinder extends BaseBinder<Title, TitleViewBinder.ViewHolder> {

        @Override
        @NonNull
        protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            // The header row is built in code rather than inflated, with 15dp text, a fixed label
            // and 12dp left padding; Title carries nothing, so bindData only defers to super.
            TextView textView = new TextView(parent.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textView.setText("好友");
            textView.setPadding(UIUtils.dip2px(12), 0, 0, 0);
            return new ViewHolder(textView);
        }

        static class ViewHolder extends BaseBinder.ViewHolder<Title> {

            ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Title data) {
                super.bindData(data);
            }
        }
    }
}
