// Stand-in for BadgeView (q.rorbin.badgeview): draws a red number badge over a target view.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * The badge is drawn in the target's overlay at its top-end corner, so the target's layout is
 * left as it is.
 */
public class QBadgeView implements Badge {
    private final DisplayMetrics mMetrics;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BadgeDrawable mDrawable = new BadgeDrawable();
    private View mTarget;
    private int mBadgeNumber;
    private float mOffsetX;
    private float mOffsetY;

    public QBadgeView(Context context) {
        mMetrics = context.getResources().getDisplayMetrics();
        mOffsetX = 1 * mMetrics.density;
        mOffsetY = 1 * mMetrics.density;
        mBackgroundPaint.setColor(0xffe84e40);
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(11 * mMetrics.scaledDensity);
    }

    /** Shows this badge over target from now on. */
    public Badge bindTarget(final View target) {
        if (mTarget != null) {
            mTarget.getOverlay().remove(mDrawable);
        }
        mTarget = target;
        mDrawable.setBounds(0, 0, target.getWidth(), target.getHeight());
        // The library's QBadgeView is itself a View, and bindTarget moves it and the target into a
        // new container that takes the target's place; here the badge is only a drawable in the
        // target's overlay.
        target.getOverlay().add(mDrawable);
        target.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v == mTarget) {
                    mDrawable.setBounds(0, 0, right - left, bottom - top);
                }
            }
        });
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        mBadgeNumber = badgeNum;
        mDrawable.invalidateSelf();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        float scale = isDpValue ? mMetrics.density : 1f;
        mOffsetX = offsetX * scale;
        mOffsetY = offsetY * scale;
        mDrawable.invalidateSelf();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        mTextPaint.setTextSize(isSpValue ? size * mMetrics.scaledDensity : size);
        mDrawable.invalidateSelf();
        return this;
    }

    private class BadgeDrawable extends Drawable {
        private final RectF mRect = new RectF();

        @Override
        public void draw(Canvas canvas) {
            // A negative number draws nothing here, the same as 0; the library hides the badge
            // only for 0 and draws a plain dot for a negative number.
            if (mBadgeNumber <= 0) {
                return;
            }
            String text = mBadgeNumber > 99 ? "99+" : String.valueOf(mBadgeNumber);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float textHeight = fm.descent - fm.ascent;
            float padding = textHeight / 4f;
            float height = textHeight + padding;
            // One digit gives a circle, more give a pill.
            float width = Math.max(height, mTextPaint.measureText(text) + height / 2f + padding);
            float right = getBounds().right - mOffsetX;
            float top = getBounds().top + mOffsetY;
            mRect.set(right - width, top, right, top + height);
            float radius = height / 2f;
            canvas.drawRoundRect(mRect, radius, radius, mBackgroundPaint);
            float baseline = mRect.centerY() - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, mRect.centerX(), baseline, mTextPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
