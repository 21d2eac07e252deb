/*
 * Subclass that ties MapInfoFragment to its layout and arguments. onCreate reads the MapResponse
 * argument and fetches the MApiService instance. onCreateView inflates the layout when the parent
 * returns no view. onViewCreated triggers onViewChanged, which looks up every view field, attaches
 * the click handlers and then calls onAfterViews. onDestroyView clears those fields again, and
 * FragmentBuilder_ creates instances with the map stored in their arguments.
 */
package com.quadavan.mwbox.map.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.map.response.MapResponse;
import com.quadavan.mwbox.news.view.NewsGalleryView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapInfoFragment_ extends MapInfoFragment
    implements HasViews, OnViewChangedListener {

    /**
     * Argument key shared by the builder and injectFragmentArguments_.
     */
    public static final String MAP_RESPONSE_ARG = "mapResponse";
    /**
     * Root view used for lookups; null before onCreateView and after onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made the current one while init_ runs, so
        // registerOnViewChangedListener attaches the fragment to it. The previous notifier is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the view lifecycle, so every lookup in onViewChanged would get null
        // then.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent class takes precedence; the map layout is only inflated when the
        // parent returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.map_info_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference once the view is gone. The fragment and its map remain, so
        // the next view creation binds them again.
        super.onDestroyView();
        contentView_ = null;
        name = null;
        mini = null;
        desc = null;
        userName = null;
        progressTv = null;
        download = null;
        openGame = null;
        commentCountTv = null;
        mapTitle = null;
        authorType = null;
        mapType = null;
        downloadCount = null;
        time = null;
        filterTv = null;
        head = null;
        downloadLl = null;
        normalLl = null;
        progress = null;
        gallery = null;
        emptyLl = null;
        filterLine = null;
    }

    /**
     * Runs before super.onCreate, so mapResponse and mApiService are set before the parent's
     * onCreate code runs.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mApiService = MApiService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fires onViewChanged on this fragment's notifier after the parent has finished its own
        // view setup.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id, and listeners are only attached to views that were found.
        // onAfterViews runs last so initView sees the bound fields, and because this runs on every
        // view creation, initView reruns whenever the view is rebuilt.
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        mini = ((TextView) hasViews.internalFindViewById(R.id.mini));
        desc = ((TextView) hasViews.internalFindViewById(R.id.desc));
        userName = ((TextView) hasViews.internalFindViewById(R.id.userName));
        progressTv = ((TextView) hasViews.internalFindViewById(R.id.progressTv));
        download = ((TextView) hasViews.internalFindViewById(R.id.download));
        openGame = ((TextView) hasViews.internalFindViewById(R.id.openGame));
        commentCountTv = ((TextView) hasViews.internalFindViewById(R.id.commentCountTv));
        mapTitle = ((TextView) hasViews.internalFindViewById(R.id.mapTitle));
        authorType = ((TextView) hasViews.internalFindViewById(R.id.authorType));
        mapType = ((TextView) hasViews.internalFindViewById(R.id.mapType));
        downloadCount = ((TextView) hasViews.internalFindViewById(R.id.downloadCount));
        time = ((TextView) hasViews.internalFindViewById(R.id.time));
        filterTv = ((TextView) hasViews.internalFindViewById(R.id.filterTv));
        head = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.head));
        downloadLl = ((LinearLayout) hasViews.internalFindViewById(R.id.downloadLl));
        normalLl = ((FrameLayout) hasViews.internalFindViewById(R.id.normalLl));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        gallery = ((NewsGalleryView) hasViews.internalFindViewById(R.id.gallery));
        emptyLl = ((View) hasViews.internalFindViewById(R.id.emptyLl));
        filterLine = ((View) hasViews.internalFindViewById(R.id.filterLine));
        // These two views are only needed for their click handlers, so they are kept as locals.
        View view_moreTv = hasViews.internalFindViewById(R.id.moreTv);
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        if (filterTv!= null) {
            filterTv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapInfoFragment_.this.filterTv();
                }
            });
        }
        if (view_moreTv!= null) {
            view_moreTv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapInfoFragment_.this.moreTv();
                }
            });
        }
        if (head!= null) {
            head.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapInfoFragment_.this.head();
                }
            });
        }
        if (userName!= null) {
            userName.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapInfoFragment_.this.userName();
                }
            });
        }
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapInfoFragment_.this.cancel();
                }
            });
        }
        if (download!= null) {
            download.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapInfoFragment_.this.download();
                }
            });
        }
        if (openGame!= null) {
            openGame.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapInfoFragment_.this.openGame();
                }
            });
        }
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        // With no arguments or no key, mapResponse keeps its current value, which is null on a
        // fresh instance.
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(MAP_RESPONSE_ARG)) {
                mapResponse = ((MapResponse) args.getSerializable(MAP_RESPONSE_ARG));
            }
        }
    }

    /**
     * Collects arguments through mapResponse and builds this subclass, so instances made here get
     * the wiring above.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MapInfoFragment> {


        @Override
        public MapInfoFragment build() {
            MapInfoFragment_ fragment_ = new MapInfoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mapResponse(MapResponse mapResponse) {
            // Stored as a Serializable under MAP_RESPONSE_ARG and read back by
            // injectFragmentArguments_.
            args.putSerializable(MAP_RESPONSE_ARG, mapResponse);
            return this;
        }

    }

}
