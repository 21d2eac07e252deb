/*
 * Draggable button that lives in its own system window. onTouchEvent tells a drag from a tap by
 * the system touch slop. A drag moves the window by writing into the LayoutParams given through
 * setParams and pushing them to WindowManager. A tap swaps this window for the big one through
 * MyWindowManager. setParams must be called before the first touch, since every ACTION_DOWN reads
 * params.
 */
package com.quadavan.mwbox.floatwindow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.floatwindow.MyWindowManager;

/**
 * The small float window: a button that can be dragged anywhere; a tap swaps it for the big
 * window.
 */
public class FloatWindowSmallView extends LinearLayout {

    /**
     * Window size in pixels, read by MyWindowManager.
     */
    public static int viewWidth = UIUtils.dip2px(48);
    public static int viewHeight = UIUtils.dip2px(48);

    private final WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private final int touchSlop;

    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;
    private boolean dragging;

    public FloatWindowSmallView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater.from(context).inflate(R.layout.box2_float_window_small, this);
    }

    /**
     * The params this view was added with; dragging moves the window through them.
     */
    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Records the window origin at touch-down; each move adds the finger's total
                // offset to it rather than step deltas, so int truncation does not build up over a
                // long drag.
                downX = params.x;
                downY = params.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Say the slop is 16 px: a 10 px wobble never sets dragging, so the window stays
                // put and the UP still opens the big window.
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    params.x = downX + (int) dx;
                    params.y = downY + (int) dy;
                    // Without this call the changed params have no effect on screen.
                    windowManager.updateViewLayout(this, params);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    openBigWindow();
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so the MOVE and UP of the same gesture keep arriving here.
        return true;
    }

    private void openBigWindow() {
        StatisticsManager.onEvent(getContext(), "Suspension frame");
        MyWindowManager.removeSmallWindow(getContext());
        MyWindowManager.createBigWindow(getContext());
    }
}
