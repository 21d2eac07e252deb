/*
 * Gives the forum package its own NonMotionViewPager for layouts. It adds nothing beyond the
 * parent class except the two-argument constructor that layout inflation calls.
 */
package com.duowan.bbs.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 论坛里的不可滑动 ViewPager，与盒子的 NonMotionViewPager 相同：只能用 setCurrentItem 翻页。
 */
public class NonMotionViewPager extends com.quadavan.mwbox.common.widget.NonMotionViewPager {

    public NonMotionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
