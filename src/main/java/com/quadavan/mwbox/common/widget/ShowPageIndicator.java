/*
 * Draws one dot per ViewPager page and a rounded bar that slides over them as the pager scrolls.
 * Every size derives from radius r. Dots are spaced 5r apart, the bar is 5r wide, and the view is
 * 2r tall. setRadius and setViewPager must be called before layout so that the measured size uses
 * the right radius and page count.
 */
package com.quadavan.mwbox.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ShowPageIndicator extends View implements ViewPager.OnPageChangeListener {

    private Paint paint;

    private int radius;
    private int count;
    private int itemColor = Color.WHITE;
    private int selectedColor = Color.WHITE;
    private int divider;
    private float currentX;
    private int selectedWidth;

    public ShowPageIndicator(Context context) {
        super(context);
        init();
    }

    public ShowPageIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setItemColor(int color) {
        this.itemColor = color;
        this.postInvalidate();
    }

    /**
     * The divider is 3r and the selected bar is 5r. This method does not trigger a new layout or
     * redraw, so a new radius takes effect only at the next measure and draw.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        this.divider = radius * 3;
        this.selectedWidth = radius * 5;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        this.postInvalidate();
    }

    /**
     * The page count is read once, so later adapter changes are not reflected. viewPager must be
     * non-null, because the listener is added outside the null check. A pager without an adapter
     * still gets the listener but leaves count at 0.
     */
    public void setViewPager(ViewPager viewPager) {
        if (viewPager != null && viewPager.getAdapter() != null) {
            this.count = viewPager.getAdapter().getCount();
            this.postInvalidate();
        }

        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The measure specs are ignored. With r = 4 and count = 3, the view is (10 + 6) * 4 = 64
        // wide and 8 tall. With count = 0 it is r wide.
        setMeasuredDimension((5 * (count - 1) + 6) * radius, radius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < count; i++) {
            paint.setColor(itemColor);
            // Dot centers sit at (5i + 2.5)r. With r = 4, they fall at 10, 30 and 50.
            canvas.drawCircle((i * 5 + 2.5f) * radius, radius, radius, paint);
        }

        // Spanning 5r from currentX, the bar covers one dot cell. At page 0 with r = 4, it runs
        // from 0 to 20 and is centered on the first dot.
        RectF rectF = new RectF(currentX, 0, currentX + selectedWidth, 2 * radius);
        paint.setColor(selectedColor);
        canvas.drawRoundRect(rectF, radius, radius, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The bar moves with the finger. Halfway from page 0 to page 1, s is 0.5, so with r = 4
        // the bar starts at 10.
        float s = position + positionOffset;
        currentX = 5 * radius * s;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
