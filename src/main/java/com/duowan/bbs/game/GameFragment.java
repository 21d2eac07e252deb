/*
 * Loads the game category list from the API once the views are bound, then builds a pager with one
 * web page per category and a tab indicator bound to that pager. The cates field is shared: the
 * response callback fills it, and both the error check and the pager adapter read it. The adapter
 * is only created after cates is set. If the request ends with cates still null, an error text is
 * shown, and tapping that text runs the whole load again.
 */
package com.duowan.bbs.game;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.WebFragment_;
import com.duowan.bbs.common.base.WanHeBaseResponseSubscriber;
import com.duowan.bbs.common.base.WanheApi;
import com.duowan.bbs.common.base.WanheApiService;
import com.duowan.bbs.common.widget.CommonMagicIndicatorAdapter;
import com.duowan.bbs.common.widget.NonMotionViewPager;
import com.duowan.bbs.game.db.GameCates;
import com.quadavan.library.BaseFragment;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "game_fragment")
public class GameFragment extends BaseFragment {

    @Bean
    WanheApiService apiService;

    @ViewById
    TextView errorTv;

    @ViewById
    NonMotionViewPager viewPager;

    @ViewById
    MagicIndicator tabLayout;

    /**
     * Null until the first data response arrives. onEnd uses its null state to decide whether to
     * show the error text.
     */
    private ArrayList<GameCates.GameInfo> cates;

    @AfterViews
    void onAfterViews() {
        addSubscription(((WanheApi) apiService.getApi()).getGameCates().subscribe(new WanHeBaseResponseSubscriber<GameCates>() {
            @Override
            public void onEnd() {
                // A successful earlier load leaves cates non-null, so a later retry that fails
                // will not bring the error text back.
                if (cates ==null)
                    updateErrorView(false );
            }

            @Override
            public void onDataResponse(GameCates homeCate) {
                cates = homeCate.data;
                updateErrorView(true);
                updateView();
            }
        }));
    }


    private void updateView(){
        if (cates != null) {
            // Keeps up to four pages on each side of the current one alive, so nearby web pages
            // are not rebuilt when the user swipes between tabs.
            viewPager.setOffscreenPageLimit(4);
            // A fresh adapter and navigator are built on every successful load, so a retry
            // replaces the pages and tabs rather than adding to them.
            viewPager.setAdapter( new MyAdapter(getChildFragmentManager()));
            CommonNavigator commonNavigator = new CommonNavigator(getActivity());
            CommonMagicIndicatorAdapter tabAdapter = new CommonMagicIndicatorAdapter(getChildFragmentManager(), cates, viewPager);
            commonNavigator.setAdapter(tabAdapter);
            tabLayout.setNavigator(commonNavigator);
            ViewPagerHelper.bind(tabLayout, viewPager);
        }
    }

    private void updateErrorView(boolean isSuccess){
        if (!isSuccess){
            errorTv.setVisibility(View.VISIBLE);
            errorTv.setText("查询数据失败，点击刷新");
        }else{
            errorTv.setVisibility(View.GONE);
        }
    }

    /**
     * Bound by method name to the errorTv view. Tapping it repeats the request and the setup that
     * follows from it.
     */
    @Click
    void errorTv(){
        onAfterViews();
    }

    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return WebFragment_.builder().url(cates.get(position).link).build();
        }

        @Override
        public int getCount() {
            // Returns zero while no data has loaded, so the pager shows no pages before cates is
            // set.
            return cates ==null?0: cates.size();
        }
    }

}
