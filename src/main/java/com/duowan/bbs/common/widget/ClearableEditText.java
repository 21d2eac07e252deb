/*
 * Turns a tap on the right-hand compound drawable into a clear request. On ACTION_DOWN inside that
 * drawable's area, the registered listener's result is returned and the base text handling is
 * skipped for that event.
 */
package com.duowan.bbs.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * <p/>
 * Description: 带清除按钮的EditText
 */
public class ClearableEditText extends EditText {
    /**
     * Extra slack in raw pixels, not dp, added around the drawable's hit area on each side.
     */
    private final int OFFSET = 10;
    private OnClearTextListener onClearTextListener;
    public interface OnClearTextListener {
        boolean onClearText(View view);
    }

    public ClearableEditText(Context context) {
        super(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClearTextListener(OnClearTextListener onClearTextListener) {
        this.onClearTextListener = onClearTextListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable[] drawables = getCompoundDrawables();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isEnabled() && drawables[2] != null && onClearTextListener != null) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    Rect bounds = drawables[2].getBounds();
                    // The hit box spans from the drawable's left edge to the right padding,
                    // widened by OFFSET; e.g. width 300, drawable width 40 and right padding 16
                    // give x from 250 to 294.
                    if (x >= (getWidth() - bounds.width() - OFFSET) && x <= (getWidth() - getPaddingRight() + OFFSET)
                            && y >= (getPaddingTop() - OFFSET) && y <= (getHeight() - getPaddingBottom() + OFFSET)) {
                        return onClearTextListener.onClearText(this);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
