package com.quadavan.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quadavan.library.R;

/**
 * Shows either its own children (the content), a loading view or an empty view. The children
 * declared in the layout are the content; the two state views are added on top of them and only
 * one of the three is visible at a time. Starts with the content shown.
 */
public class StatefulLayout extends FrameLayout {

    private View progressView;
    private View emptyView;
    private ImageView emptyImage;

    public StatefulLayout(Context context) {
        super(context);
    }

    public StatefulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatefulLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureStateViews();
    }

    private void ensureStateViews() {
        if (progressView != null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        progressView = inflater.inflate(R.layout.lib_stateful_progress, this, false);
        emptyView = inflater.inflate(R.layout.lib_stateful_empty, this, false);
        emptyImage = (ImageView) emptyView.findViewById(R.id.lib_stateful_empty_image);
        progressView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        addView(progressView);
        addView(emptyView);
    }

    public void showContent() {
        show(null);
    }

    public void showProgress() {
        show(progressView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    /**
     * null removes the picture, leaving only the text.
     */
    public void setEmptyImageDrawable(Drawable drawable) {
        ensureStateViews();
        emptyImage.setImageDrawable(drawable);
        emptyImage.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    /**
     * @param stateView the state view to show, or null for the content
     */
    private void show(View stateView) {
        ensureStateViews();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == progressView || child == emptyView) {
                child.setVisibility(child == stateView ? VISIBLE : GONE);
            } else {
                child.setVisibility(stateView == null ? VISIBLE : GONE);
            }
        }
    }
}
