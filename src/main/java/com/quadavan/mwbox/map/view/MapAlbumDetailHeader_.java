/*
 * Subclass that inflates map_album_detail_item into the header and binds its child views to the
 * inherited fields. Each constructor registers the instance with its own OnViewChangedNotifier.
 * onFinishInflate then inflates once and notifies, which runs onViewChanged to look up each view
 * by id. The build methods call onFinishInflate themselves for instances created in code.
 */
package com.quadavan.mwbox.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.mwbox.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapAlbumDetailHeader_
    extends MapAlbumDetailHeader
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout a second time if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapAlbumDetailHeader_(Context context) {
        super(context);
        init_();
    }

    public MapAlbumDetailHeader_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calls onFinishInflate directly, so the views are bound before the instance is returned.
     */
    public static MapAlbumDetailHeader build(Context context, AttributeSet attrs) {
        MapAlbumDetailHeader_ instance = new MapAlbumDetailHeader_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.map_album_detail_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is held statically. It is swapped to this instance's notifier only
        // while registering, then the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static MapAlbumDetailHeader build(Context context) {
        MapAlbumDetailHeader_ instance = new MapAlbumDetailHeader_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Runs through the notifier after inflation. Each lookup expects the layout to hold a view
     * with that id and of that type.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        icon = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.icon));
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        downloadCount = ((TextView) hasViews.internalFindViewById(R.id.downloadCount));
        mapCount = ((TextView) hasViews.internalFindViewById(R.id.mapCount));
        summary = ((TextView) hasViews.internalFindViewById(R.id.summary));
        subscribe = ((TextView) hasViews.internalFindViewById(R.id.subscribe));
        tagsGroup = ((ViewGroup) hasViews.internalFindViewById(R.id.tagsGroup));
    }

}
