/*
 * Builds the tab strip for a ViewPager from a list of TabTitle entries, giving one scaling title
 * per entry and a single line indicator. Tapping a title switches the pager to that page with
 * animation; tapping the page already shown instead asks Fragments.scrollTop to scroll the current
 * content back to the top. The tab count and the titles are read from the list passed to the
 * constructor, and colors come from the pager's Resources.
 */
package com.duowan.bbs.bbs.widget;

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
import com.duowan.bbs.common.widget.ScaleTransitionPagerTitleView;
import com.quadavan.library.util.Fragments;
import com.quadavan.library.util.UIUtils;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class EmotionTabAdapter extends CommonNavigatorAdapter {
    private List<? extends TabTitle> tabs;
    private ViewPager viewPager;
    private Resources resources;
    private FragmentManager fragmentManager;

    public EmotionTabAdapter(FragmentManager fragmentManager, List<? extends TabTitle> tabs, ViewPager viewPager) {
        this.fragmentManager = fragmentManager;
        this.tabs = tabs;
        this.viewPager = viewPager;
        // Cached once so colors can be looked up in the callbacks below without the Context each
        // callback receives.
        resources = viewPager.getResources();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        // Title moves between color9 and color3 on selection, with 18sp text and 10dp by 6dp
        // padding.
        SimplePagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
        colorTransitionPagerTitleView.setNormalColor(resources.getColor(R.color.color9));
        colorTransitionPagerTitleView.setSelectedColor(resources.getColor(R.color.color3));
        colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        colorTransitionPagerTitleView.setText(tabs.get(index).getName());
        colorTransitionPagerTitleView.setPadding(UIUtils.dip2px(10), UIUtils.dip2px(6), UIUtils.dip2px(10), UIUtils.dip2px(6));
        colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = viewPager.getCurrentItem();
                // index is captured per title, so comparing it with the current page tells a
                // repeat tap from a switch.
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
        // MODE_EXACTLY keeps the fixed 50dp line width instead of following the title width; the
        // line is 2dp high with 1dp corners, and its two ends move on different interpolators
        // during a page change.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(UIUtil.dip2px(context, 2));
        indicator.setLineWidth(UIUtil.dip2px(context, 50));
        indicator.setRoundRadius(UIUtil.dip2px(context, 1));
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        indicator.setColors(resources.getColor(R.color.colorA));
        return indicator;
    }

}
