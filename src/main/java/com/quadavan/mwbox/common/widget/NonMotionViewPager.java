package com.quadavan.mwbox.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores swipes. Pages change only through setCurrentItem, for example from a tab
 * bar; touches still reach the page content.
 */
public class NonMotionViewPager extends ViewPager {

    public NonMotionViewPager(Context context) {
        super(context);
    }

    public NonMotionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
