/*
 * Extends NewsHeader so that construction sets the API service and the first inflation fills the
 * parent's view fields. Each constructor calls init_, which briefly installs this instance's
 * notifier, registers this view as its listener, sets mApiService and then restores the previous
 * notifier. onFinishInflate inflates news_header into this view once and notifies, which runs
 * onViewChanged to look up child views and attach the allHot click handler. The build factories
 * construct an instance and call onFinishInflate themselves, for creation in code rather than from
 * XML.
 */
package com.quadavan.mwbox.news.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.banner.CycleViewPager;
import com.quadavan.mwbox.common.base.MApiService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsHeader_ extends NewsHeader implements HasViews, OnViewChangedListener {

    /**
     * The framework calls onFinishInflate after XML inflation, and build calls it too, so this
     * flag keeps the layout from being inflated twice into the same view.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NewsHeader_(Context context) {
        super(context);
        init_();
    }

    public NewsHeader_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static NewsHeader build(Context context) {
        NewsHeader_ instance = new NewsHeader_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.news_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The listener registration goes to whichever notifier is current, so this instance's
        // notifier is swapped in first; restoring the previous one afterwards leaves any enclosing
        // component's notifier untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApiService = MApiService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: T comes from the caller's assignment, and a view of another type
        // fails with ClassCastException there.
        return (T) findViewById(id);
    }

    public static NewsHeader build(Context context, AttributeSet attrs) {
        NewsHeader_ instance = new NewsHeader_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        cycleViewPager = hasViews.internalFindViewById(R.id.cycleViewPager);
        hejiLl = hasViews.internalFindViewById(R.id.hejiLl);
        tabLayout = hasViews.internalFindViewById(R.id.tabLayout);
        tableLayout = hasViews.internalFindViewById(R.id.tableLayout);
        tabLine1 = hasViews.internalFindViewById(R.id.tabLine1);
        tabLine = hasViews.internalFindViewById(R.id.tabLine);
        titles = hasViews.internalFindViewById(R.id.titles);
        View view_allHot = hasViews.internalFindViewById(R.id.allHot);
        // When the layout has no allHot view, no click handler is attached.
        if (view_allHot != null) {
            view_allHot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsHeader_.this.allHot();
                }
            });
        }
    }

}
