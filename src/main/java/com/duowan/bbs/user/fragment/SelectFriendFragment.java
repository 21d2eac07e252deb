/*
 * Shows one user's friend list and filters it locally through a search box added as the list
 * header. loadData fetches the list for the uid taken from the fragment arguments, shows or hides
 * the header and the activity's section view depending on whether any friends came back, and hands
 * the result to onDataLoaded. Typing filters getDataList() by username and pushes the subset with
 * setDatas, and clearing the box calls resetDatas. A layout listener switches the box to its
 * active style when the soft keyboard appears, and the cancel button switches it back. The
 * fragment must be hosted by SelectFriendActivity, because several calls cast the activity to it.
 */
package com.duowan.bbs.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.duowan.bbs.R;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;
import com.duowan.bbs.common.base.BaseRecyclerViewFragment;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.common.util.NavigationUtils;
import com.duowan.bbs.user.SelectFriendActivity;
import com.duowan.bbs.user.adapter.SelectFriendAdapter;
import com.duowan.bbs.user.db.GetFriendVar;
import com.quadavan.library.net.response.HttpResponse;

import java.util.ArrayList;

public class SelectFriendFragment extends BaseRecyclerViewFragment {

    /**
     * Friend-list owner, read from the "com.duowan.bbs.UID" argument; it stays 0 when the fragment
     * has no arguments.
     */
    private int uid;
    private EditText searchEditText;
    private View searchView;
    private View cancelSearchView;

    public static SelectFriendFragment getInstance() {
        return new SelectFriendFragment();
    }

    @Override
    public int getPageSize() {
        // Reports the largest int as the page size, unlike the favourites list, which uses the
        // server's perpage value.
        return Integer.MAX_VALUE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // uid is read before super.onViewCreated, so it is already set if the base class starts a
        // load from there.
        if (getArguments() != null) {
            uid = getArguments().getInt("com.duowan.bbs.UID");
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new SelectFriendAdapter(getActivity(), new SelectFriendAdapter.OnSelectFriendListener() {
            @Override
            public void selectFriend(GetFriendVar.FriendItem item) {
                // A tap on a friend opens that friend's author page by uid.
                if (item != null) {
                    NavigationUtils.openAuthorActivity(getActivity(), item.uid);
                }
            }
        });
    }

    @Override
    public void addHeaderView() {
        super.addHeaderView();
        // attachToRoot is true, so the search box becomes a child of headerView and the
        // findViewById lookups below can find its views.
        LayoutInflater.from(getActivity()).inflate(R.layout.search_box_view, headerView, true);
        searchView = headerView.findViewById(R.id.search_view);
        searchEditText = (EditText) headerView.findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the EditText itself rather than s; an empty box restores the list, and any
                // other text re-filters on every edit.
                if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                    doSearch();
                } else {
                    resetDatas();
                }
            }
        });
        cancelSearchView = headerView.findViewById(R.id.tv_cancel);
        cancelSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first and waits 100 ms before restoring the idle style.
                // Setting the text to null fires afterTextChanged with an empty box, which calls
                // resetDatas.
                hideSoftInput();
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleSearchViewBackground(false);
                        searchEditText.setText(null);
                    }
                }, 100);
            }
        });
        headerView.setVisibility(View.VISIBLE);
        // Starts in the idle style, which also keeps pull-to-refresh on and the activity header
        // visible.
        toggleSearchViewBackground(false);

        // Runs on every layout pass and is never removed. It only ever switches to the active
        // style; only the cancel button switches back.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                android.graphics.Rect r = new android.graphics.Rect();
                ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = headerView.getRootView().getHeight();
                // Example: a root height of 1920 with a visible frame from 0 to 1000 gives 920,
                // which is more than 480, so the keyboard counts as shown. A frame from 0 to 1800
                // gives 120, so it does not.
                int heightDifference = screenHeight - (r.bottom - r.top);
                boolean isKeyBoardShow = heightDifference > screenHeight / 4;
                if (isKeyBoardShow) {
                    toggleSearchViewBackground(true);
                }
            }
        });
    }


    @Override
    public void loadData(final int pageIndex, boolean readCache) {
        ApiService_.getInstance_(getContext()).<Api>getApi().getFriendList(uid, pageIndex).subscribe(new BaseResponseDataSubscriber<GetFriendVar>() {
            @Override
            public void onDataResponse(HttpResponse<GetFriendVar> response) {
                // Once the fragment is detached, the response is dropped before anything casts or
                // touches the activity.
                if (getActivity() == null) {
                    return;
                }
                // Success needs a response, Variables and list that are all non-null. An empty
                // list still counts as success, but it hides the header and the section view.
                boolean isSuccess = response != null && response.Variables != null && response.Variables.list != null;
                ArrayList<GetFriendVar.FriendItem> datas = null;
                if (isSuccess) {
                    datas = response.Variables.list;
                }
                ((SelectFriendActivity) getActivity()).toggleSectionViewVisibility(datas != null && datas.size() > 0);
                headerView.setVisibility(datas != null && datas.size() > 0 ? View.VISIBLE : View.GONE);
                onDataLoaded(isSuccess, response != null && response.needLogin(), pageIndex, datas, 1);
            }
        });
    }

    /**
     * Case-sensitive substring match on the trimmed keyword. For example, "ab" matches "xaby" but
     * not "AB", and spaces alone trim to "", which matches every item. If getDataList is null or
     * empty, the shown data is left unchanged.
     */
    private void doSearch() {
        String keyword = searchEditText.getText().toString().trim();
        ArrayList<GetFriendVar.FriendItem> mData = getDataList();
        if (mData != null && mData.size() > 0) {
            ArrayList<GetFriendVar.FriendItem> datas = new ArrayList<>();
            for (GetFriendVar.FriendItem item : mData) {
                if (item.username.contains(keyword)) {
                    datas.add(item);
                }
            }
            setDatas(datas);
        }
    }

    /**
     * true disables refresh, hides the activity header, marks the EditText selected, tints the box
     * with the toolbar colour and shows cancel. false reverses each of these.
     */
    private void toggleSearchViewBackground(boolean isShow) {
        setRefreshable(!isShow);
        ((SelectFriendActivity) getActivity()).toggleHeaderViewVisibility(!isShow);
        searchEditText.setSelected(isShow);
        if (isShow) {
            searchView.setBackgroundResource(R.color.toolbar_bg);
            cancelSearchView.setVisibility(View.VISIBLE);
        } else {
            searchView.setBackgroundResource(R.color.white);
            cancelSearchView.setVisibility(View.GONE);
        }
    }

    private void hideSoftInput() {
        // The keyboard is hidden only if some view holds focus, because the call needs that view's
        // window token.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view
                    .getWindowToken(), 0);
        }
    }


}
