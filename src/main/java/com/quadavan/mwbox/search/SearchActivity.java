/*
 * Search screen that switches between a history panel and a five-tab result pager. onAfterViews
 * builds the tab titles, pager adapter and indicator, loads the stored history, listens to the
 * edit box and starts in history mode. A keyboard action, the search icon or a history chip leads
 * to search, which moves the term to the front of the history and saves it, hides the keyboard,
 * sets keyWorld, shows the results and posts a SearchTextEvent. Emptying the edit box returns to
 * history mode and clears keyWorld. A touch outside the focused EditText hides the keyboard.
 */
package com.quadavan.mwbox.search;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.bbs.bean.SimpleTabTitle;
import com.duowan.bbs.common.widget.CommonMagicIndicatorAdapter;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.search.event.SearchTextEvent;
import com.quadavan.mwbox.search.fragment.SearchFragment_;
import com.quadavan.mwbox.search.fragment.SearchMapFragment_;
import com.quadavan.mwbox.search.fragment.SearchNewsFragment_;
import com.quadavan.mwbox.search.fragment.SearchUserFragment_;
import com.quadavan.mwbox.search.fragment.SearchVideoFragment_;
import com.quadavan.mwbox.search.view.FlowLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.search_activity)
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener, TextWatcher {

    @ViewById
    View tabLine1;
    @ViewById
    View tabLine;
    @ViewById
    LinearLayout titleBg;
    @ViewById
    EditText editText;
    @ViewById
    ViewPager viewPager;
    @ViewById
    MagicIndicator tabLayout;
    @ViewById
    LinearLayout normalLl;
    @ViewById
    FlowLayout flowLayout;
    /**
     * Current search term; it is set to an empty string whenever the history panel is rebuilt.
     */
    public String keyWorld;
    /**
     * Preference key under which the history list is saved and loaded through SharedPrefUtils.
     */
    static final String HISTORY = "search_history";

    private CommonNavigator commonNavigator;
    /**
     * Most recent term first. showSearchRecommend and clear do nothing with it when it is null.
     */
    List<String> searchHistory;

    @AfterViews
    void onAfterViews(){

        // The order of these titles must match the positions in MyAdapter.getItem and the indexes
        // 1 to 4 in updateTitleName. The label of the fourth tab depends on
        // MwBoxApplication.isNews().
        titles = new ArrayList<>();
        titles.add(new SimpleTabTitle("综合"));
        titles.add(new SimpleTabTitle("用户"));
        titles.add(new SimpleTabTitle("地图"));
        titles.add(new SimpleTabTitle(MwBoxApplication.isNews()?"资讯":"攻略"));
        titles.add(new SimpleTabTitle("视频"));

        myAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);
        // With five pages and a limit of 4, every page is within reach of the current one, so no
        // result fragment is destroyed after it is first created.
        viewPager.setOffscreenPageLimit(4);

        commonNavigator = new CommonNavigator(getActivity());
        CommonMagicIndicatorAdapter adapter = new CommonMagicIndicatorAdapter(getSupportFragmentManager(), titles, viewPager);
        commonNavigator.setAdapter(adapter);
        tabLayout.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabLayout, viewPager);

        searchHistory = SharedPrefUtils.getDataList(HISTORY);
        editText.setOnEditorActionListener(this);
        editText.addTextChangedListener(this);

        updateView(false);
    }

    /**
     * Appends a count to the labels of tabs 1 to 4, so user = 12 gives tab 1's name followed by "
     * 12"; tab 0 keeps its label. It needs onAfterViews to have run, since commonNavigator and
     * titles are set there.
     */
    public void updateTitleName(int user, int map, int news, int video) {
        SimplePagerTitleView simplePagerTitleView = (SimplePagerTitleView) commonNavigator.getPagerTitleView(1);
        simplePagerTitleView.setText(titles.get(1).getName() + " " + user);

        SimplePagerTitleView simplePagerTitleView1 = (SimplePagerTitleView) commonNavigator.getPagerTitleView(2);
        simplePagerTitleView1.setText(titles.get(2).getName() + " " + map);

        SimplePagerTitleView simplePagerTitleView2 = (SimplePagerTitleView) commonNavigator.getPagerTitleView(3);
        simplePagerTitleView2.setText(titles.get(3).getName() + " " + news);

        SimplePagerTitleView simplePagerTitleView3 = (SimplePagerTitleView) commonNavigator.getPagerTitleView(4);
        simplePagerTitleView3.setText(titles.get(4).getName() + " " + video);
    }

    public void chageTab(int i) {
        if(viewPager!=null){
            viewPager.setCurrentItem(i);
        }
    }

    /**
     * true shows the pager, indicator and tab lines and hides the history panel; false rebuilds
     * the history chips first and then shows only the panel.
     */
    private void updateView(boolean isData){

        if(isData){
            normalLl.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            tabLine.setVisibility(View.VISIBLE);
            tabLine1.setVisibility(View.VISIBLE);
        }else{

            showSearchRecommend();

            normalLl.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            tabLine.setVisibility(View.GONE);
            tabLine1.setVisibility(View.GONE);
        }
    }

    public void showSearchRecommend(){
        keyWorld = "";
        if (searchHistory != null) {
            flowLayout.removeAllViews();
            for (int i = 0; i < searchHistory.size(); i++) {

                // The item is inflated without a parent, so the layout params of its root are not
                // applied; the padding is set in code instead.
                TextView textView = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.search_recommend_item, null);
                textView.setPadding(UIUtils.dip2px(8), UIUtils.dip2px(6), UIUtils.dip2px(8), UIUtils.dip2px(6));

                final String text = searchHistory.get(i);
                textView.setText(text);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text set here is not empty, so afterTextChanged keeps the screen as
                        // it is; the cursor is moved to the end before searching.
                        editText.setText(text);
                        editText.setSelection(editText.length());
                        search(text);
                    }
                });

                flowLayout.addView(textView);
            }
        }
    }

    int MAX_HISTORY = 10;

    private void search(String text) {
        // An equal entry is removed first, so a repeated term moves to the front instead of
        // appearing twice: [a, b, c] with b becomes [a, c] and then [b, a, c].
        for (int i = 0; i < searchHistory.size(); i++) {
            String remove = searchHistory.get(i);
            if (remove.equals(text)) {
                searchHistory.remove(i);
                break;
            }
        }

        // The list is cut to 9 entries before the insert, so it holds at most 10 afterwards: with
        // 10 entries and a new term, the first 9 are kept and the term is added, which drops the
        // oldest.
        if (searchHistory.size() >= MAX_HISTORY) {
            searchHistory = searchHistory.subList(0, MAX_HISTORY - 1);
        }

        searchHistory.add(0, text);

        SharedPrefUtils.setDataList(HISTORY, searchHistory);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        keyWorld = text;
        // Each new search opens on the combined tab.
        viewPager.setCurrentItem(0);
        updateView(true);
        // keyWorld is set before this post, so subscribers see the new term.
        EventBus.getDefault().post(new SearchTextEvent());

        StatisticsManager.onEvent(this, "click-search");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only action id 3 is handled. If the text is blank after trimming, the box is cleared,
        // and afterTextChanged then switches to history mode. The method returns false on every
        // path.
        if (actionId == 3) {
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


    private MyAdapter myAdapter;
    private ArrayList<SimpleTabTitle> titles;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only empty text switches the view; typing never shows results until a search is
        // submitted.
        if (TextUtils.isEmpty(s)) {
            updateView(false);
        }
    }

    /**
     * Positions 1 to 4 map to the user, map, news and video fragments. Position 0, and any other
     * position, gets the combined SearchFragment_.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            if (position == 1) {
                return SearchUserFragment_.builder().build();
            } else if (position == 2) {
                return SearchMapFragment_.builder().build();
            } else if (position == 3) {
                return SearchNewsFragment_.builder().build();
            } else if (position == 4) {
                return SearchVideoFragment_.builder().build();
            } else {
                return SearchFragment_.builder().build();
            }
        }

        @Override
        public int getCount() {
            return titles.size();
        }
    }

    @Click
    void searchIv(){
        // Uses the same trimming as the keyboard path, but blank input is left in the box instead
        // of being cleared.
        if (!TextUtils.isEmpty(editText.getText())) {
            String text = editText.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                search(text);
            }
        }
    }

    @Click
    void back() {
        getActivity().finish();
    }

    @Click
    void cancel() {
        back();
    }

    /**
     * 根据event, 获取触摸动作发生位置的view,
     * 如果view是EditText, 且触摸位置在view内, 则说明point在EditText上
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the event coordinates with the view's location in the window, using strict
        // bounds. For an EditText at (100, 200) of size 300×50, a touch at (150, 220) returns
        // false, while one at (100, 220) on its edge returns true. A focused view that is not an
        // EditText, or no focused view, returns false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域,保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏软键盘
     *
     * @param context 上下文
     * @param v       触发事件的view
     */
    private Boolean hideInputMethod(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checking only ACTION_DOWN hides the keyboard at most once per gesture. The event is
        // always passed on to the normal dispatch afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideInputMethod(this, v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Click
    void clear(){
        if (searchHistory != null) {
            // Entries are removed in place, which keeps the same list object that search later
            // adds to; the emptied list is then saved under HISTORY.
            while (searchHistory.size() > 0) {
                searchHistory.remove(0);
            }
            flowLayout.removeAllViews();
            SharedPrefUtils.setDataList(HISTORY, searchHistory);
        }
    }

}
