/*
 * Draws one dot per page in a centred row, as a pager navigator for the MagicIndicator library.
 * Page callbacks store the current index and scroll offset, then invalidate. onDraw sizes and
 * colours each dot by how selected it is, blending the current dot toward normal and the next dot
 * toward selected as the offset grows. setCircleCount only stores the count, so a relayout must
 * follow, for example through notifyDataSetChanged.
 */
package com.duowan.bbs.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * 圆点页码指示器：每页一个圆点，水平居中排成一行。当前页的圆点放大并用选中颜色，
 * 翻页过程中两个圆点的大小和颜色按滑动比例过渡。
 */
public class ScaleCircleNavigator extends View implements IPagerNavigator {

    private int minRadius;
    private int maxRadius;
    private int circleSpacing;
    private int normalCircleColor = 0xFF878787;
    private int selectedCircleColor = 0xFFAA8951;
    private int circleCount;

    private int currentIndex;
    // 当前页向下一页的滑动比例，0 ~ 1
    private float offset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScaleCircleNavigator(Context context) {
        super(context);
        minRadius = dp(3);
        maxRadius = dp(4);
        circleSpacing = dp(8);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
    }

    public void setNormalCircleColor(int normalCircleColor) {
        this.normalCircleColor = normalCircleColor;
        invalidate();
    }

    public void setSelectedCircleColor(int selectedCircleColor) {
        this.selectedCircleColor = selectedCircleColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every dot gets a slot of the maximum diameter, so the row width doesn't change while
        // dots scale. For example, 5 dots with radius 12 px and spacing 24 px give 5 * 24 + 4 * 24
        // = 216 px.
        int width = circleCount <= 0 ? 0 : circleCount * maxRadius * 2 + (circleCount - 1) * circleSpacing;
        int height = maxRadius * 2;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circleCount <= 0) {
            return;
        }
        int contentWidth = circleCount * maxRadius * 2 + (circleCount - 1) * circleSpacing;
        // Centres the row in the view and moves to the first dot's centre. Any extra width from
        // the measure spec is split equally on both sides.
        float startX = (getWidth() - contentWidth) / 2f + maxRadius;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < circleCount; i++) {
            float fraction = selectedFraction(i);
            // Example: with a minimum of 9 px, a maximum of 12 px and a fraction of 0.25, the
            // radius is 9.75 px.
            float radius = minRadius + (maxRadius - minRadius) * fraction;
            paint.setColor(blend(normalCircleColor, selectedCircleColor, fraction));
            canvas.drawCircle(startX + i * (maxRadius * 2 + circleSpacing), centerY, radius, paint);
        }
    }

    /** 第 i 个圆点的选中程度，0 为普通，1 为完全选中 */
    private float selectedFraction(int i) {
        // Only the current dot and the one after it are ever partly selected. For example, offset
        // 0.3 at index 2 gives dot 2 a fraction of 0.7 and dot 3 a fraction of 0.3.
        if (i == currentIndex) {
            return 1 - offset;
        }
        if (i == currentIndex + 1) {
            return offset;
        }
        return 0;
    }

    private static int blend(int from, int to, float fraction) {
        // Each channel, including alpha, is interpolated linearly and then truncated. For example,
        // a channel going from 100 to 200 at fraction 0.25 becomes 125.
        int a = (int) (((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * fraction);
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * fraction);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * fraction);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * fraction);
        // Alpha is shifted back into the top byte, so the result is a full ARGB int.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onAttachToMagicIndicator() {
        requestLayout();
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While swiping, position is the page on the left of the scroll and positionOffset is how
        // far the scroll has moved toward the next page.
        currentIndex = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        // Selecting a page resets the offset, so only that page's dot is fully selected until the
        // next scroll event.
        offset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
