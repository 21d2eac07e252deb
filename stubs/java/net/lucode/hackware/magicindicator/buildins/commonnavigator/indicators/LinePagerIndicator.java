// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a line under the current title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A rounded line at the bottom of the strip. It spans the current title, or in MODE_EXACTLY is
 * lineWidth wide and centred under it. While paging its left edge moves by the start
 * interpolator and its right edge by the end interpolator.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line is lineWidth wide, whatever the title's width. */
    public static final int MODE_EXACTLY = 2;

    private int mMode;
    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();
    private final List<Rect> mTitleBounds = new ArrayList<>();
    private int mPosition;
    private float mPositionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = UIUtil.dip2px(context, 3);
        mLineWidth = UIUtil.dip2px(context, 10);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setMode(int mode) {
        mMode = mode;
        invalidateLine();
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        invalidateLine();
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        invalidateLine();
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
        invalidate();
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        mStartInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
        invalidateLine();
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
        invalidateLine();
    }

    /**
     * Only one color is taken here, and it stays fixed; the library's setColors takes several
     * colors and blends between them as the pages scroll.
     */
    public void setColors(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidateLine();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTitleBoundsProvided(List<Rect> titleBounds) {
        mTitleBounds.clear();
        mTitleBounds.addAll(titleBounds);
        invalidateLine();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidateLine();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLineRect.width() > 0 && mLineRect.height() > 0) {
            canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
        }
    }

    private void invalidateLine() {
        if (mTitleBounds.isEmpty()) {
            mLineRect.setEmpty();
        } else {
            int last = mTitleBounds.size() - 1;
            Rect current = mTitleBounds.get(Math.min(Math.max(mPosition, 0), last));
            Rect next = mTitleBounds.get(Math.min(Math.max(mPosition + 1, 0), last));
            float startFraction = mStartInterpolator.getInterpolation(mPositionOffset);
            float endFraction = mEndInterpolator.getInterpolation(mPositionOffset);
            float left = lineLeft(current) + (lineLeft(next) - lineLeft(current)) * startFraction;
            float right = lineRight(current) + (lineRight(next) - lineRight(current)) * endFraction;
            float bottom = getHeight() - getPaddingBottom();
            mLineRect.set(left, bottom - mLineHeight, right, bottom);
        }
        invalidate();
    }

    private float lineLeft(Rect title) {
        // Any mode other than MODE_EXACTLY spans the whole title bounds here; the library's
        // MODE_WRAP_CONTENT instead spans only the title's content.
        return mMode == MODE_EXACTLY ? title.exactCenterX() - mLineWidth / 2f : title.left;
    }

    private float lineRight(Rect title) {
        return mMode == MODE_EXACTLY ? title.exactCenterX() + mLineWidth / 2f : title.right;
    }
}
