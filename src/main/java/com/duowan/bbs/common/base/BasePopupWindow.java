/*
 * setHeight records whether the caller asked for MATCH_PARENT. Both showAsDropDown overloads then
 * shrink the height to the space below the anchor before showing. The recomputation happens on
 * every show, so a moved anchor gets a fresh height.
 */
package com.duowan.bbs.common.base;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 下拉弹窗。Android 7.0 起，高度为 MATCH_PARENT 的 PopupWindow 用 showAsDropDown 显示时会盖住
 * 整个屏幕（包括锚点），这里把高度改成锚点下方剩余的高度，让弹窗只盖住锚点以下的区域。
 */
public class BasePopupWindow extends PopupWindow {

    // 调用方要求的高度是否为 MATCH_PARENT，每次显示时按锚点位置重新计算
    private boolean matchParentHeight;

    public BasePopupWindow(Context context) {
        super(context);
    }

    @Override
    public void setHeight(int height) {
        // Any fixed height clears the flag, so only a MATCH_PARENT request triggers recomputation.
        matchParentHeight = height == ViewGroup.LayoutParams.MATCH_PARENT;
        super.setHeight(height);
    }

    @Override
    public void showAsDropDown(View anchor) {
        fitHeightBelow(anchor);
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        fitHeightBelow(anchor);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    private void fitHeightBelow(View anchor) {
        // Earlier versions and explicit heights keep whatever setHeight set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && matchParentHeight) {
            Rect visible = new Rect();
            anchor.getGlobalVisibleRect(visible);
            // For a 1920 pixel screen and an anchor whose visible bottom is at 300, the height
            // becomes 1620.
            int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            // Calls super directly so matchParentHeight stays true for the next show.
            super.setHeight(screenHeight - visible.bottom);
        }
    }
}
