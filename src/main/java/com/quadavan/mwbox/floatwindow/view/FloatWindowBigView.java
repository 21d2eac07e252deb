package com.quadavan.mwbox.floatwindow.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.floatwindow.MyWindowManager;

/**
 * The big float window: a panel with an 80dp menu on the left (推荐, 使用手册, 操作指南, 收起) and
 * the chosen pane on the right. Closing it (收起, back, or a tap beside the panel) brings the small
 * window back.
 */
public class FloatWindowBigView extends FrameLayout {

    /**
     * News tag whose sub-tags make the tabs of 使用手册 (shown as a picture grid).
     */
    public static final long HANDBOOK_PID = 101;
    /**
     * News tag whose sub-tags make the tabs of 操作指南 (shown as a list).
     */
    public static final long TUTORIAL_PID = 102;

    /**
     * Width of the panel (menu and pane) in pixels; the panes work out their grid columns from it.
     */
    public static int viewWidth;

    private final FrameLayout contentFl;
    private final TextView[] tabs;
    /**
     * Panes by tab, made on first selection and kept while the window is open.
     */
    private final BaseFloatInfoWindow[] panes = new BaseFloatInfoWindow[3];

    public FloatWindowBigView(Context context) {
        super(context);
        int margin = UIUtils.dip2px(20);
        setPadding(margin, margin, margin, margin);
        setBackgroundColor(getResources().getColor(R.color.box2_float_dim));
        LayoutInflater.from(context).inflate(R.layout.box2_float_window_big, this);
        // Until the first layout the panel is the screen less this view's padding.
        viewWidth = context.getResources().getDisplayMetrics().widthPixels - getPaddingLeft() - getPaddingRight();
        contentFl = (FrameLayout) findViewById(R.id.contentFl);
        tabs = new TextView[]{
                (TextView) findViewById(R.id.searchTab),
                (TextView) findViewById(R.id.handbookTab),
                (TextView) findViewById(R.id.tutorialTab)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
        }
        findViewById(R.id.closeTv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Taps on the panel stop there; taps beside it close the window.
        findViewById(R.id.bigPanel).setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        select(0);
    }

    private void select(int index) {
        if (panes[index] == null) {
            if (index == 0) {
                panes[index] = new FloatWindowSearchView(getContext());
            } else if (index == 1) {
                panes[index] = new FloatWindowNewsView(getContext(), HANDBOOK_PID, true);
                StatisticsManager.onEvent(getContext(), "Suspensionframe_handbook");
            } else {
                panes[index] = new FloatWindowNewsView(getContext(), TUTORIAL_PID, false);
                StatisticsManager.onEvent(getContext(), "Suspensionframe_tutorial");
            }
            contentFl.addView(panes[index], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < panes.length; i++) {
            tabs[i].setSelected(i == index);
            if (panes[i] != null) {
                panes[i].setVisibility(i == index ? VISIBLE : GONE);
            }
        }
    }

    private void close() {
        MyWindowManager.closeBigWindow(getContext());
        MyWindowManager.createSmallWindow(getContext());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The window follows the screen, e.g. when the game turns; the panes rebuild their grids.
        viewWidth = w - getPaddingLeft() - getPaddingRight();
        for (BaseFloatInfoWindow pane : panes) {
            if (pane != null) {
                pane.updateLayout();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                close();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
