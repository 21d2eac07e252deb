/*
 * Completes MapHeaderFilter by inflating home_header_filter into itself, finding its views and
 * attaching the three label click handlers. init_ registers this object with its own notifier
 * during construction; onFinishInflate then inflates once and fires that notifier, which calls
 * onViewChanged to fill the fields. The static build methods construct and call onFinishInflate at
 * once, so instances made in code are ready without XML inflation.
 */
package com.quadavan.mwbox.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quadavan.mwbox.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapHeaderFilter_ extends MapHeaderFilter
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Guards against inflating the layout twice when onFinishInflate runs both from build and from
     * the framework.
     */
    private boolean alreadyInflated_ = false;

    public MapHeaderFilter_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MapHeaderFilter_(Context context, boolean isFloat, MapHeaderFilter.OnFilterListener listener) {
        super(context, isFloat, listener);
        init_();
    }

    public static MapHeaderFilter build(Context context, boolean isFloat, MapHeaderFilter.OnFilterListener listener) {
        MapHeaderFilter_ instance = new MapHeaderFilter_(context, isFloat, listener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.home_header_filter, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this instance's notifier makes registerOnViewChangedListener attach to it;
        // restoring the previous one afterwards leaves any outer registration untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong type at the call site fails with ClassCastException there.
        return (T) findViewById(id);
    }

    public static MapHeaderFilter build(Context context, AttributeSet attrs) {
        MapHeaderFilter_ instance = new MapHeaderFilter_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        typeTv = (TextView) hasViews.internalFindViewById(R.id.typeTv);
        sourceTv = (TextView) hasViews.internalFindViewById(R.id.sourceTv);
        filterLine = hasViews.internalFindViewById(R.id.filterLine);
        rootFl = (FrameLayout) hasViews.internalFindViewById(R.id.rootFl);
        sortTv = (TextView) hasViews.internalFindViewById(R.id.sortTv);
        // Null checks let the layout omit a label without crashing; that label then gets no
        // handler.
        if (typeTv != null) {
            typeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    typeTv();
                }
            });
        }
        if (sourceTv != null) {
            sourceTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sourceTv();
                }
            });
        }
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
