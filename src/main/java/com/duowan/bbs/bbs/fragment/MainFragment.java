/*
 * Hosts a pager of identical TabFragment pages under a tab strip whose titles come from the tabs
 * array. That array's length sets both the page count and the tab count. Tapping the selected tab
 * hands the child fragment manager to Fragments.scrollTop; tapping another tab switches pages with
 * animation. Title views change colour and scale with the scroll: 0.88 when unselected and 1.0
 * when selected.
 */
package com.duowan.bbs.bbs.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.duowan.bbs.R;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.util.Fragments;
import com.quadavan.library.util.UIUtils;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "bbs_main_fragment")
public class MainFragment extends BaseFragment {

    @ViewById
    MagicIndicator tabLayout;

    @ViewById
    ViewPager viewPager;

    /**
     * Length 4 drives both MyAdapter.getCount and tabAdapter.getCount, so adding a title adds a
     * page.
     */
    String[] tabs = new String[]{"马猴烧酒", "马猴烧酒", "马猴烧酒", "马猴烧酒"};

    @AfterViews
    void onAfterViews() {
        // With four pages, a limit of 4 keeps every page alive once created.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // tabAdapter is a field initialised at construction, so it already exists when this runs
        // after view injection.
        commonNavigator.setAdapter(tabAdapter);
        tabLayout.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabLayout, viewPager);
    }

    CommonNavigatorAdapter tabAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            // Declared through its base type but built as the scaling subclass below.
            SimplePagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
            colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.text18));
            colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.textHeightLight));
            colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            colorTransitionPagerTitleView.setText(tabs[index]);
            // Padding is 10dp left and right and 6dp top and bottom, converted by UIUtils.dip2px.
            colorTransitionPagerTitleView.setPadding(UIUtils.dip2px(10), UIUtils.dip2px(6), UIUtils.dip2px(10), UIUtils.dip2px(6));
            colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currentItem = viewPager.getCurrentItem();
                    // A tap on the tab already shown calls Fragments.scrollTop instead of
                    // switching pages.
                    if (currentItem == index) {
                        Fragments.scrollTop(getChildFragmentManager());
                    } else {
                        viewPager.setCurrentItem(index, true);
                    }
                }
            });
            return colorTransitionPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            // Exact mode draws the line at the fixed 50dp width set below rather than the title's
            // width.
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setLineHeight(UIUtil.dip2px(context, 2));
            indicator.setLineWidth(UIUtil.dip2px(context, 50));
            indicator.setRoundRadius(UIUtil.dip2px(context, 1));
            // The start and end edges use separate interpolators, so the line's two ends move at
            // different rates during a swipe.
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            indicator.setColors(getResources().getColor(R.color.colorPrimary));
            return indicator;
        }
    };

    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets a new TabFragment built with no arguments, so all pages start the
            // same.
            return TabFragment_.builder().build();
        }

        @Override
        public int getCount() {
            return tabs.length;
        }
    }

    public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {

        /**
         * Scale of a fully unselected title; a fully selected title is drawn at 1.0.
         */
        private float mMinScale = 0.88f;

        public ScaleTransitionPagerTitleView(Context context) {
            super(context);
        }

        @Override
        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
            super.onEnter(index, totalCount, enterPercent, leftToRight);
            // Grows with enterPercent: 0 gives 0.88, 0.5 gives 0.94, 1 gives 1.0.
            float scale = mMinScale + (1.0f - mMinScale) * enterPercent;
            setScaleX(scale);
            setScaleY(scale);
        }

        @Override
        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
            super.onLeave(index, totalCount, leavePercent, leftToRight);
            // Mirrors onEnter: leavePercent 0 keeps 1.0, 0.5 gives 0.94, 1 returns to 0.88.
            float scale = 1.0f + (mMinScale - 1.0f) * leavePercent;
            setScaleX(scale);
            setScaleY(scale);
        }
    }

}
