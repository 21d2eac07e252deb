/*
 * Concrete VideoFilterHeader that inflates R.layout.video_filter_header into itself, binds sortTv,
 * line and rootFl, and wires the sort button's click to sortTv(). Both constructors run init_,
 * which registers this view with its private notifier and fills mApiService from
 * MApiService_.getInstance_. onFinishInflate inflates once and fires the notifier, which triggers
 * onViewChanged. The build factories call onFinishInflate right after construction, so views made
 * in code are bound before they are returned.
 */
package com.quadavan.mwbox.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApiService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoFilterHeader_
        extends VideoFilterHeader
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so that a second call, such as one from build followed by
     * one from the framework, does not add the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VideoFilterHeader_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public VideoFilterHeader_(Context context, boolean isFloat, VideoFilterHeader.OnFilterListener listener) {
        super(context, isFloat, listener);
        init_();
    }

    /**
     * The float flag and listener passed here decide the click behavior described in
     * VideoFilterHeader.
     */
    public static VideoFilterHeader build(Context context, boolean isFloat, VideoFilterHeader.OnFilterListener listener) {
        VideoFilterHeader_ instance = new VideoFilterHeader_(context, isFloat, listener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.video_filter_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the current one only while registering, then restores the
        // previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // mApiService is assigned during construction, before any view is bound.
        mApiService = MApiService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static VideoFilterHeader build(Context context, AttributeSet attrs) {
        VideoFilterHeader_ instance = new VideoFilterHeader_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        sortTv = (TextView) hasViews.internalFindViewById(R.id.sortTv);
        line = hasViews.internalFindViewById(R.id.line);
        rootFl = (FrameLayout) hasViews.internalFindViewById(R.id.rootFl);
        // The click handler is attached only when the layout contains sortTv.
        if (sortTv != null) {
            sortTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortTv();
                }
            });
        }
    }
}
