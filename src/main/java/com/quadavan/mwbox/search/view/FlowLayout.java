/*
 * Adds nothing to the FlowLayout widget it extends: both constructors pass straight through to it.
 */
package com.quadavan.mwbox.search.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 搜索页的流式布局，与论坛的 FlowLayout 相同。
 */
public class FlowLayout extends com.duowan.bbs.common.widget.FlowLayout {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
