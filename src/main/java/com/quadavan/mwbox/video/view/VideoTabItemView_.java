/*
 * Concrete VideoTabItemView that inflates R.layout.video_tab_item into itself, binds titleTv and
 * indicatorView, and routes clicks on the rootFl view to rootFl(). Both constructors call init_,
 * which attaches this view to its private notifier. onFinishInflate inflates once and fires the
 * notifier so onViewChanged binds the views. build(context, listener) creates a tab in code and
 * completes inflation before returning, so initView can be called on the result straight away.
 */
package com.quadavan.mwbox.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quadavan.mwbox.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoTabItemView_
        extends VideoTabItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate; later calls skip inflation and only run the parent's hook.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VideoTabItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public VideoTabItemView_(Context context, OnClickListener l) {
        super(context, l);
        init_();
    }

    public static VideoTabItemView build(Context context, OnClickListener l) {
        VideoTabItemView_ instance = new VideoTabItemView_(context, l);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.video_tab_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier only for the registration call, then puts the previous one
        // back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static VideoTabItemView build(Context context, AttributeSet attrs) {
        VideoTabItemView_ instance = new VideoTabItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleTv = (TextView) hasViews.internalFindViewById(R.id.titleTv);
        indicatorView = hasViews.internalFindViewById(R.id.indicatorView);
        // rootFl is looked up only for its click; when it is missing, no tap handler is set.
        View rootFlView = hasViews.internalFindViewById(R.id.rootFl);
        if (rootFlView != null) {
            rootFlView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    rootFl();
                }
            });
        }
    }
}
