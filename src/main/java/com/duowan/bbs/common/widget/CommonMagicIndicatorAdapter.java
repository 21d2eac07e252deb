/*
 * Feeds a MagicIndicator navigator with one scaling title per tab and a fixed-width underline,
 * both colored from app resources. Titles are built from the shared tab list and drive the shared
 * ViewPager. Tapping another tab pages to it with animation, while tapping the tab already shown
 * hands the fragment manager to Fragments.scrollTop instead.
 */
package com.duowan.bbs.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.TabTitle;
import com.quadavan.library.util.Fragments;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class CommonMagicIndicatorAdapter extends CommonNavigatorAdapter {
    private List<? extends TabTitle> tabs;
    private FragmentManager fragmentManager;
    private ViewPager viewPager;
    private Resources resources;
    /**
     * Reads resources from the ViewPager at once, so a null ViewPager fails here. The tab list is
     * kept by reference, so later changes to it show up in getCount and getTitleView.
     */
    public CommonMagicIndicatorAdapter(FragmentManager fragmentManager, List<? extends TabTitle> tabs, ViewPager viewPager) {
        this.fragmentManager = fragmentManager;
        this.tabs = tabs;
        this.viewPager = viewPager;
        this.resources = viewPager.getResources();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        // index is final so the click listener below captures the position this title was built
        // for.
        SimplePagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
        colorTransitionPagerTitleView.setNormalColor(resources.getColor(R.color.tab_color));
        colorTransitionPagerTitleView.setSelectedColor(resources.getColor(R.color.b));
        colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        colorTransitionPagerTitleView.setText(tabs.get(index).getName());
        colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = viewPager.getCurrentItem();
                // The pager's current item is read at click time, not at build time, so a repeated
                // tap on the visible tab becomes a scroll-to-top request.
                if (current == index) {
                    Fragments.scrollTop(fragmentManager);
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
        // MODE_EXACTLY keeps the line at the fixed 40dp width set below whatever the title width.
        // Separate start and end interpolators let the two edges of the line move at different
        // rates while paging.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(UIUtil.dip2px(context, 2));
        indicator.setLineWidth(UIUtil.dip2px(context, 40));
        indicator.setRoundRadius(UIUtil.dip2px(context, 1));
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        indicator.setColors(resources.getColor(R.color.b));
        return indicator;
    }
}
