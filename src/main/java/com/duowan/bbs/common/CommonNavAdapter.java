/*
 * Supplies a tab indicator's title and underline views from a fixed array of titles: each title
 * scales with selection, and tapping one reports its index to the listener.
 */
package com.duowan.bbs.common;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.duowan.bbs.common.widget.ScaleTransitionPagerTitleView;
import com.quadavan.library.util.UIUtils;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class CommonNavAdapter extends CommonNavigatorAdapter {
    private String[] titles;
    private CommonNavClickListener listener;
    /**
     * Colour resource ids, not colour values; they are resolved through getResources().getColor()
     * each time a view is built.
     */
    private int seletctColor;
    private int normalColor;

    public CommonNavAdapter(String[] titles, int selectColor, int normalColor, CommonNavClickListener listener) {
        this.titles = titles;
        this.listener = listener;
        this.seletctColor = selectColor;
        this.normalColor = normalColor;
    }
    @Override
    public int getCount() {
        // titles must be non-null; an empty array yields no tabs.
        return titles.length;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        SimplePagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
        colorTransitionPagerTitleView.setNormalColor(context.getResources().getColor(normalColor));
        colorTransitionPagerTitleView.setSelectedColor(context.getResources().getColor(seletctColor));
        colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        colorTransitionPagerTitleView.setText(titles[index]);
        colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps do nothing.
                if (listener != null) {
                    listener.onSelect(index);
                }
            }
        });
        return colorTransitionPagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // MODE_EXACTLY keeps the line at the fixed 35dp width below rather than the tab width; it
        // is 2dp high, rounded at 1dp, and drawn in the selected colour.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setPadding(0, UIUtils.dip2px(6), 0, 0);
        indicator.setLineHeight(UIUtil.dip2px(context, 2));
        indicator.setLineWidth(UIUtil.dip2px(context, 35));
        indicator.setRoundRadius(UIUtil.dip2px(context, 1));
        // The line's start edge accelerates and its end edge decelerates while moving between
        // tabs.
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        indicator.setColors(context.getResources().getColor(seletctColor));

        return indicator;
    }

    public interface CommonNavClickListener {
        public void onSelect(int index);
    }
}
