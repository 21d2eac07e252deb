/*
 * Single tab with a title and an indicator bar. Selecting it shows the indicator and marks the
 * title selected, and deselecting it hides the indicator. Taps on rootFl are passed to the
 * OnClickListener given at construction, with this tab as the argument so the caller can tell
 * which tab was hit.
 */
package com.quadavan.mwbox.video.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.mwbox.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.video_tab_item)
public class VideoTabItemView extends LinearLayout {
    @ViewById
    TextView titleTv;
    @ViewById
    View indicatorView;

    /**
     * Null when the tab is inflated from XML, in which case taps do nothing.
     */
    private OnClickListener listener;

    public VideoTabItemView(Context context, OnClickListener l) {
        super(context);
        listener = l;
    }

    public VideoTabItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs the views bound first, so call it only after inflation, which build completes.
     */
    public void initView(String title, boolean isSelect) {
        titleTv.setText(title);
        setSelect(isSelect);
    }

    public void setText(String title) {
        titleTv.setText(title);
    }

    public void setSelect(boolean isSelect) {
        if (isSelect) {
            indicatorView.setVisibility(View.VISIBLE);
            titleTv.setSelected(true);
        } else {
            // GONE rather than INVISIBLE, so the indicator takes no space while unselected.
            indicatorView.setVisibility(View.GONE);
            titleTv.setSelected(false);
        }
    }

    @Click
    void rootFl() {
        if (listener != null) {
            listener.onClick(this);
        }
    }


}
