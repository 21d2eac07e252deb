/*
 * Float-window panel that shows a searchable article list and, once an article is picked, swaps
 * the list area for a scrolling detail view. initView inflates the layout, builds a
 * FloatWindowListView with this panel as its click listener, adds it inside searchView and runs a
 * first search. A tap on the search icon trims the field text and passes it to the list. A list
 * tap hides the search area, shows the title bar and scroll view, and loads the full article
 * through the API. back reverses that visibility swap.
 */
package com.quadavan.mwbox.floatwindow.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.floatwindow.FloatWindowItemClickListener;
import com.quadavan.mwbox.news.response.Articles;

public class FloatWindowSearchView extends BaseFloatInfoWindow implements FloatWindowItemClickListener<Articles> {
    private FloatWindowListView listView;
    private EditText editText;
    private ScrollView scrollView;
    private LinearLayout searchLL;
    private FrameLayout searchView;

    public FloatWindowSearchView(Context context) {
        super(context);
        initView();
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.float_window_search, this);

        editText = (EditText) findViewById(R.id.editText);
        searchLL = (LinearLayout) findViewById(R.id.searchLL);
        searchView = (FrameLayout) findViewById(R.id.searchView);

        findViewById(R.id.searchIv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchIv();
            }
        });

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // The base setup runs only after the layout has been inflated into this view and the views
        // above have been looked up.
        super.initView();

        listView = new FloatWindowListView(getContext(), this);
        searchView.addView(listView);
        // Fills the list with a fixed key before the user has typed anything.
        listView.search("tj-1");
    }

    @Override
    public void updateLayout() {
        // Guards against calls that arrive before initView has created the list.
        if(listView != null){
            listView.updateLoyout();
        }
    }

    @Override
    protected void back() {
        scrollView.setVisibility(GONE);
        titleFl.setVisibility(GONE);
        searchLL.setVisibility(VISIBLE);
    }

    @Override
    public void onItemClick(Articles articles) {
        scrollView.setVisibility(VISIBLE);
        titleFl.setVisibility(VISIBLE);
        searchLL.setVisibility(GONE);
        MApi api = (MApi) MApiService_.getInstance_(getContext()).getApi();
        // The visibility swap above happens before the request returns; the detail data reaches
        // updateArticles only when the response arrives.
        api.getNewsDetail(articles.id).subscribe(new BaseResponseDataSubscriber<Articles>() {
            @Override
            public void onDataResponse(Articles articles) {
                updateArticles(articles);
            }
        });
    }

    private void search(String key) {
        listView.search(key);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    void searchIv() {
        // There are two checks: the raw text must be non-empty, and it must still be non-empty
        // after trim, so input of only spaces sends no search.
        if (!TextUtils.isEmpty(editText.getText())) {
            String key = editText.getText().toString().trim();
            if (!TextUtils.isEmpty(key)) {
                search(key);
            }
        }
    }

}
