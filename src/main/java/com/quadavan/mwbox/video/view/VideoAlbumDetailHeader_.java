/*
 * Subclass of VideoAlbumDetailHeader that inflates R.layout.video_album_detail_item into itself
 * and binds seven child views into the parent's fields. Each constructor registers this view with
 * its own OnViewChangedNotifier in init_. onFinishInflate then inflates the layout once and fires
 * that notifier, which calls onViewChanged to look up each view by id. The static build methods
 * construct the view and call onFinishInflate at once, so a view created in code has its fields
 * bound before it is returned; inflation from XML reaches onFinishInflate through the framework
 * instead.
 */
package com.quadavan.mwbox.video.view;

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

public final class VideoAlbumDetailHeader_
        extends VideoAlbumDetailHeader
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice, since onFinishInflate can run from build and again from the
     * framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VideoAlbumDetailHeader_(Context context) {
        super(context);
        init_();
    }

    public VideoAlbumDetailHeader_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static VideoAlbumDetailHeader build(Context context, AttributeSet attrs) {
        VideoAlbumDetailHeader_ instance = new VideoAlbumDetailHeader_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.video_album_detail_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this instance's notifier in as the current one so registerOnViewChangedListener
        // attaches this view to it, then restores the previous notifier so other views under
        // construction keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static VideoAlbumDetailHeader build(Context context) {
        VideoAlbumDetailHeader_ instance = new VideoAlbumDetailHeader_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null if the layout lacks that id, and a cast throws ClassCastException if
        // a view of another type carries the id.
        icon = (SimpleDraweeView) hasViews.internalFindViewById(R.id.icon);
        name = (TextView) hasViews.internalFindViewById(R.id.name);
        downloadCount = (TextView) hasViews.internalFindViewById(R.id.downloadCount);
        mapCount = (TextView) hasViews.internalFindViewById(R.id.mapCount);
        summary = (TextView) hasViews.internalFindViewById(R.id.summary);
        subscribe = (TextView) hasViews.internalFindViewById(R.id.subscribe);
        tagsGroup = (ViewGroup) hasViews.internalFindViewById(R.id.tagsGroup);
    }
}
