/*
 * Detects the soft keyboard on every global layout pass by comparing the window's visible frame
 * with the root view's height, and reports changes to a KeyBoardListener. The constructor
 * registers this object on the activity content view's tree observer, so the activity's content
 * view must already be set.
 */
package com.duowan.bbs.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出和收起：比较窗口可见区域和根布局的高度，被遮住的部分超过根布局高度的 1/4
 * 就认为键盘在显示，只在状态或键盘高度变化时回调。
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardListener {
        /**
         * @param keyboardHeight 键盘高度，收起时为 0
         */
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View contentView;
    private KeyBoardListener keyBoardListener;
    private boolean showing;
    private int lastHeight;

    public KeyboardChangeListener(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        this.keyBoardListener = keyBoardListener;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        int rootHeight = contentView.getRootView().getHeight();
        // Example: a root height of 1920 and a visible bottom of 1120 give hidden = 800. That is
        // above the 480 threshold, so the keyboard counts as showing at 800 px. A hidden strip
        // under a quarter of the height counts as closed.
        int hidden = rootHeight - r.bottom;
        boolean isShow = hidden > rootHeight / 4;
        int keyboardHeight = isShow ? hidden : 0;
        // Only changes are reported, including a height change while the keyboard is shown, so
        // repeated layout passes don't fire duplicate callbacks. A first pass with the keyboard
        // closed matches the initial false/0 state and stays silent.
        if (isShow != showing || keyboardHeight != lastHeight) {
            showing = isShow;
            lastHeight = keyboardHeight;
            if (keyBoardListener != null) {
                keyBoardListener.onKeyboardChange(isShow, keyboardHeight);
            }
        }
    }
}
