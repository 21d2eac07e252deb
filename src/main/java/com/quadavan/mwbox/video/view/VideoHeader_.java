/*
 * Concrete VideoHeader that inflates R.layout.video_header into itself, binds cycleViewPager,
 * itemLl, hejiLl and sortTv, and connects the allHot view's click to allHot(). Each constructor
 * runs init_, which registers this view with its own notifier and assigns mApiService, so the API
 * is ready before any refresh. onFinishInflate inflates the layout only on its first call and
 * triggers onViewChanged through the notifier. The static build methods finish inflation right
 * away, so callers get a view ready for onRefresh.
 */
package com.quadavan.mwbox.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.banner.CycleViewPager;
import com.quadavan.mwbox.common.base.MApiService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoHeader_
        extends VideoHeader
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps inflation to a single pass even when onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VideoHeader_(Context context) {
        super(context);
        init_();
    }

    public VideoHeader_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static VideoHeader build(Context context) {
        VideoHeader_ instance = new VideoHeader_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.video_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is the current one only while it registers, and the earlier
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApiService = MApiService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static VideoHeader build(Context context, AttributeSet attrs) {
        VideoHeader_ instance = new VideoHeader_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        cycleViewPager = (CycleViewPager) hasViews.internalFindViewById(R.id.cycleViewPager);
        itemLl = (LinearLayout) hasViews.internalFindViewById(R.id.itemLl);
        hejiLl = (LinearLayout) hasViews.internalFindViewById(R.id.hejiLl);
        sortTv = (TextView) hasViews.internalFindViewById(R.id.sortTv);
        // allHot has no field; it is looked up only to attach the click, and the click is skipped
        // when the layout lacks that id.
        View allHotView = hasViews.internalFindViewById(R.id.allHot);
        if(allHotView != null){
            allHotView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    allHot();
                }
            });
        }
    }
}
