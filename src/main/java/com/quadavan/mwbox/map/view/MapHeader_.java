/*
 * Construction registers this object with its own notifier and fetches the API service; inflation
 * in onFinishInflate then fires the notifier so onViewChanged fills the fields and attaches the
 * handlers. The build factories run onFinishInflate at once, giving a ready view without XML, and
 * framework inflation reaches the same path.
 */
package com.quadavan.mwbox.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.banner.CycleViewPager;
import com.quadavan.mwbox.common.base.MApiService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates home_header into this view, binds the fields, wires errorTv, resetHot and allHot, and supplies
 * mApiService.
 */
public final class MapHeader_ extends MapHeader
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    public MapHeader_(Context context) {
        super(context);
        init_();
    }

    public MapHeader_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MapHeader build(Context context) {
        MapHeader_ instance = new MapHeader_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Runs the body once; a later call only reaches super.onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.home_header, this);
            // Fields stay null until this call binds them, which is why MapHeader checks
            // cycleViewPager before use.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before inflation, so mApiService is set before any click handler can start a
        // request.
        mApiService = MApiService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static MapHeader build(Context context, AttributeSet attrs) {
        MapHeader_ instance = new MapHeader_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        cycleViewPager = (CycleViewPager) hasViews.internalFindViewById(R.id.cycleViewPager);
        itemLl = (LinearLayout) hasViews.internalFindViewById(R.id.itemLl);
        hejiLl = (LinearLayout) hasViews.internalFindViewById(R.id.hejiLl);
        scrollView = (HorizontalScrollView) hasViews.internalFindViewById(R.id.scrollView);
        errorTv = (TextView) hasViews.internalFindViewById(R.id.errorTv);
        allHot = (TextView) hasViews.internalFindViewById(R.id.allHot);
        // resetHot has no field in MapHeader, so its view is held only long enough to attach the
        // handler.
        View view_resetHot = hasViews.internalFindViewById(R.id.resetHot);
        // A view missing from the layout leaves its field null and its tap unhandled.
        if (errorTv != null) {
            errorTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorTv();
                }
            });
        }
        if (view_resetHot != null) {
            view_resetHot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetHot();
                }
            });
        }
        if (allHot != null) {
            allHot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    allHot();
                }
            });
        }
    }

}
