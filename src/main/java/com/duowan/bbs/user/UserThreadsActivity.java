/*
 * Hosts two pages for one user, a threads list and a replies list, in a ViewPager with a tab
 * indicator above it. init attaches a FragmentPagerAdapter that builds each page's fragment for
 * targetUid. It then wires a CommonNavigator whose tab clicks move the pager, while
 * ViewPagerHelper.bind keeps the indicator in step with swipes.
 */
package com.duowan.bbs.user;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.duowan.bbs.R;
import com.duowan.bbs.common.CommonNavAdapter;
import com.duowan.bbs.user.fragment.UserRepliesFragment_;
import com.duowan.bbs.user.fragment.UserThreadsFragment_;
import com.quadavan.library.BaseActivity;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_user_threads")
public class UserThreadsActivity extends BaseActivity {

    @ViewById
    MagicIndicator tabLayout;
    @ViewById
    ViewPager viewpager;

    /**
     * Read from the intent and kept in saved instance state, so fragments rebuilt after recreation
     * still get the same uid.
     */
    @Extra
    @InstanceState
    int targetUid;

    /**
     * Tab labels; their count also sets the number of pages in MyAdapter.
     */
    private String[] tags = {"主题", "回复"};

    @AfterViews
    void init() {
        // With only two pages, a limit of 2 keeps both fragments alive while switching tabs.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        CommonNavigator commonNavigator = new CommonNavigator(this.getActivity());

        CommonNavAdapter homeDrawer = new CommonNavAdapter(tags, R.color.tab_color, R.color.tab_normal_color, new CommonNavAdapter.CommonNavClickListener() {
            @Override
            public void onSelect(int position) {
                // The indicator is not updated here; ViewPagerHelper.bind moves it when the
                // pager's page changes.
                viewpager.setCurrentItem(position, true);
            }
        });

        commonNavigator.setAdapter(homeDrawer);
        tabLayout.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabLayout, viewpager);
    }

    @Click
    void back() {
        finish();
    }

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the threads fragment and every other position the replies fragment.
            // FragmentPagerAdapter calls this only when it holds no fragment for that position
            // yet.
            return position == 0 ? UserThreadsFragment_.builder().uid(targetUid).build() : UserRepliesFragment_.builder().uid(targetUid).build();
        }

        @Override
        public int getCount() {
            return tags == null ? 0 : tags.length;
        }
    }
}
