package com.quadavan.mwbox.common.widget;

import android.content.Context;

/**
 * The box's name for the forum's scaling tab title (com.duowan.bbs.common.widget): it changes
 * colour and scales with the page offset.
 */
public class ScaleTransitionPagerTitleView extends com.duowan.bbs.common.widget.ScaleTransitionPagerTitleView {

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }
}
