/*
 * Runs the search screen: an input box, a recommendations panel of saved history and hot words,
 * and a tabbed list of post or user results. A search starts from the keyboard search action, the
 * search icon, or a tapped word. search() moves the word to the head of the saved history, stores
 * it in keyWorld, gives it to the post binder for highlighting and triggers a refresh. onLoadData
 * then queries the endpoint that matches the selected tab. Results replace the recommendations
 * panel with tabs and list; emptying the input switches back. Hot words are requested once when
 * the views are ready, and the panel is redrawn when they arrive.
 */
package com.duowan.bbs.search.fragment;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.ForumActivity_;
import com.duowan.bbs.bbs.bean.ForumItem;
import com.duowan.bbs.common.BBsBaseListFragment;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.common.base.WanHeBaseResponseSubscriber;
import com.duowan.bbs.common.base.WanheApiService;
import com.duowan.bbs.common.widget.FlowLayout;
import com.duowan.bbs.search.binder.SearchPostViewBinder;
import com.duowan.bbs.search.binder.SearchUserViewBinder;
import com.duowan.bbs.search.db.SearchHot;
import com.duowan.bbs.search.db.SearchThreadListVar;
import com.duowan.bbs.search.db.SearchUserListVar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "search_fragment")
public class SearchFragment extends BBsBaseListFragment implements TextView.OnEditorActionListener, TextWatcher {

    @Bean
    WanheApiService wanheApiService;
    @Bean
    ApiService apiService;
    /**
     * flowLayout holds the saved history words and hotFlowLayout the hot words.
     */
    @ViewById
    FlowLayout flowLayout, hotFlowLayout;
    /**
     * Tab index to select at start: onAfterViews compares it with each index, where 0 is posts and
     * 1 is users.
     */
    @FragmentArg
    int type;
    @ViewById
    EditText editText;
    @ViewById
    TabLayout tabLayout;
    @ViewById
    TableLayout tableLayout;
    @ViewById
    LinearLayout normalLl;
    @ViewById
    TextView hotTv;

    /**
     * Upper bound on saved history entries; search() enforces it.
     */
    int MAX_HISTORY = 10;

    private SearchPostViewBinder postViewBinder;

    private String[] titles = new String[]{"帖子", "用户"};

    /**
     * Key under which the history list is saved through SharedPrefUtils.
     */
    static final String HISTORY = "search_history";

    List<String> searchHistory;

    ArrayList<SearchHot.HotInfo> searchHotHistory;

    /**
     * The active query. When it is empty, onLoadData sends no request.
     */
    String keyWorld;

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {

    }

    @AfterViews
    void onAfterViews() {
        // Pull-to-refresh is off, so only doRefresh calls made in code load results.
        mRefreshLayout.setEnabled(false);
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab1 = tabLayout.newTab().setText(titles[i]);
            // The tab matching type is added already selected. The selection listener is
            // registered after the loop, so this first selection does not start a refresh.
            if (i == type) {
                tabLayout.addTab(tab1, true);
            } else {
                tabLayout.addTab(tab1);
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs reruns the current keyword against the other endpoint.
                doRefresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // History must be loaded here, before updateView(false) below draws it and before search()
        // touches it.
        searchHistory = SharedPrefUtils.getDataList(HISTORY);
        editText.setOnEditorActionListener(this);
        editText.addTextChangedListener(this);
        addSubscription(wanheApiService.getApi().getSearchHots().subscribe(new WanHeBaseResponseSubscriber<SearchHot>() {

            @Override
            public void onEnd() {
                super.onEnd();
            }

            @Override
            public void onDataResponse(SearchHot rsp) {
                // Hot words arrive asynchronously, so the panel is rebuilt here. That rebuild also
                // resets keyWorld to empty.
                searchHotHistory = rsp.data;
                showSearchRecommend();
            }
        }));
        // The screen starts in recommendation mode, with the list and tabs hidden.
        updateView(false);
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
        // The post binder is kept in a field because search() passes it each new keyword. The user
        // binder holds no state.
        postViewBinder = new SearchPostViewBinder();
        adapter.register(SearchThreadListVar.SearchThreadItem.class, postViewBinder);
        adapter.register(SearchUserListVar.SearchUserItem.class, new SearchUserViewBinder());
    }

    @Override
    protected void onLoadData(final String morePage) {
        if (!StringUtils.isEmpty(keyWorld)) {
            // Tab 0 queries posts; any other tab queries users. morePage comes from the list base
            // class for paging.
            int currentIndex = tabLayout.getSelectedTabPosition();
            if (currentIndex == 0) {
                addSubscription(apiService.getApi().searchPost(keyWorld, morePage).subscribe(new BaseResponseDataSubscriber<SearchThreadListVar>() {
                    @Override
                    public void onDataResponse(HttpResponse<SearchThreadListVar> response) {
                        // Hands the page to the list base, switches to result mode, then rebuilds
                        // the forum grid from this response's forum results.
                        refreshComplete(response.Variables);
                        updateView(true);
                        updateForumView(response.Variables.forumresult);
                    }
                }));
            } else {
                addSubscription(apiService.getApi().searchUser(keyWorld, morePage).subscribe(new BaseResponseDataSubscriber<SearchUserListVar>() {
                    @Override
                    public void onDataResponse(HttpResponse<SearchUserListVar> response) {
                        refreshComplete(response.Variables);
                        updateView(true);
                        updateForumView(response.Variables.forumresult);
                    }
                }));
            }

        }
    }

    /**
     * Lays the related forums out four per TableRow. For example, 6 forums give one row of 4 and
     * one row of 2. Old rows are removed first so repeated searches do not stack. A null or empty
     * list hides the table.
     */
    private void updateForumView(final ArrayList<ForumItem> forumresult) {
        if (forumresult != null && forumresult.size() > 0) {
            tableLayout.setVisibility(View.VISIBLE);
            tableLayout.removeAllViews();
            int paddingTop = UIUtils.dip2px(8);
            TableRow row = null;
            int i = 0;
            for (final ForumItem item : forumresult) {
                int col = i % 4;

                // A new row starts at every multiple of 4 (i = 0, 4, 8, …), so row is never null
                // when a cell is added.
                if (col == 0) {
                    row = new TableRow(getContext());
                    row.setPadding(0, paddingTop, 0, 0);
                    tableLayout.addView(row);
                }

                // row is passed as parent only for layout params; the cell is attached further
                // down with row.addView.
                View cell = LayoutInflater.from(getContext()).inflate(R.layout.bbs_index_grid_item, row, false);
                SimpleDraweeView coverDrawee = (SimpleDraweeView) cell.findViewById(R.id.coverDrawee);
                TextView followStateText = (TextView) cell.findViewById(R.id.followStateText);
                TextView nameText = (TextView) cell.findViewById(R.id.nameText);
                coverDrawee.setImageURI(item.icon);
                // is_attention 0 hides the followed label; any other value shows it.
                if (item.is_attention == 0) {
                    followStateText.setVisibility(View.GONE);
                } else {
                    followStateText.setVisibility(View.VISIBLE);
                    followStateText.setText("已关注");
                }
                nameText.setText(item.name);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ForumActivity_.intent(getActivity()).fid(item.fid).forumName(item.name).start();
                    }
                });
                row.addView(cell);
                i++;
            }
        } else {
            tableLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds both word panels from the current lists and clears keyWorld, so the list loader
     * stays idle until the next search. A null history hides the history panel, and a null hot
     * list hides the hot title and panel. Tapping any word puts it in the input, moves the cursor
     * to the end and searches it.
     */
    private void showSearchRecommend() {
        keyWorld = "";
        if (searchHistory != null) {
            flowLayout.setVisibility(View.VISIBLE);
            flowLayout.removeAllViews();
            for (int i = 0; i < searchHistory.size(); i++) {
                TextView textView = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.search_recommend_item, null);
                textView.setPadding(UIUtils.dip2px(12), UIUtils.dip2px(3), UIUtils.dip2px(12), UIUtils.dip2px(3));
                final String text = searchHistory.get(i);
                textView.setText(text);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editText.setText(text);
                        editText.setSelection(editText.length());
                        search(text);
                    }
                });
                flowLayout.addView(textView);
            }
        } else {
            flowLayout.setVisibility(View.GONE);
        }
        if (searchHotHistory != null) {
            hotTv.setVisibility(View.VISIBLE);
            hotFlowLayout.setVisibility(View.VISIBLE);
            hotFlowLayout.removeAllViews();
            for (int i = 0; i < searchHotHistory.size(); i++) {
                TextView textView = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.search_recommend_item, null);
                textView.setPadding(UIUtils.dip2px(12), UIUtils.dip2px(3), UIUtils.dip2px(12), UIUtils.dip2px(3));
                final String text = searchHotHistory.get(i).word;
                textView.setText(text);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editText.setText(text);
                        editText.setSelection(editText.length());
                        search(text);
                    }
                });
                hotFlowLayout.addView(textView);
            }
        } else {
            hotTv.setVisibility(View.GONE);
            hotFlowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the tabs and result list. false redraws the recommendation panel, shows it, and
     * hides the list, tabs and forum table.
     */
    private void updateView(boolean isData) {
        if (isData) {
            normalLl.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            showSearchRecommend();
            normalLl.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            tableLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the text to the front of the history with no duplicates, keeping at most MAX_HISTORY
     * entries. With 10 saved entries and a new word, the list is cut to 9 and the new word makes
     * 10. With a word already saved, removing it leaves 9, so no cut happens before it is re-added
     * at the front. searchHistory must be non-null, as onAfterViews ensures.
     */
    private void search(String text) {
        for (int i = 0; i < searchHistory.size(); i++) {
            String search = searchHistory.get(i);
            if (search.equals(text)) {
                searchHistory.remove(i);
                break;
            }
        }
        // The check runs after duplicate removal, so re-searching a saved word never drops another
        // entry.
        if (searchHistory.size() >= MAX_HISTORY) {
            searchHistory = searchHistory.subList(0, MAX_HISTORY - 1);
        }
        searchHistory.add(0, text);
        SharedPrefUtils.setDataList(HISTORY, searchHistory);
        // Toggles the soft keyboard, which is open while the query is typed.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        keyWorld = text;
        // The keyword goes to the binder before the refresh so the new rows are highlighted with
        // it.
        postViewBinder.setKeyword(keyWorld);
        doRefresh();
    }

    @Click
    void searchIv() {
        // Input is trimmed, so whitespace-only text starts no search.
        if (!TextUtils.isEmpty(editText.getText())) {
            String text = editText.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                search(text);
            }
        }
    }

    @Click
    void clear() {
        // Empties the same list object in place, removes the history chips, and saves the empty
        // list.
        if (searchHistory != null) {
            while (searchHistory.size() > 0) {
                searchHistory.remove(0);
            }
            flowLayout.removeAllViews();
            SharedPrefUtils.setDataList(HISTORY, searchHistory);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled. Empty or whitespace-only input is cleared, which
        // fires afterTextChanged and goes back to recommendations. Returning false lets the
        // default handling continue.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!TextUtils.isEmpty(editText.getText())) {
                String text = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    search(text);
                    return false;
                }
            }
            editText.setText("");
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only an emptied input changes the screen, back to recommendations, which also resets
        // keyWorld. Typing new text does nothing until a search is started.
        if(TextUtils.isEmpty(s)){
            updateView(false);
        }
    }

    /**
     * The back control closes the hosting activity.
     */
    @Click
    void back() {
        getActivity().finish();
    }
}
