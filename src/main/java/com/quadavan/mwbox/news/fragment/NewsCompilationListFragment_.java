/*
 * Subclass that carries out the base fragment's annotations at run time. onCreate registers this
 * instance as a view-change listener, injects the albumItem argument and obtains the MApiService
 * instance. onCreateView inflates news_compilation_fragment when the parent returns no view.
 * onViewCreated then fires onViewChanged, which binds every view field, attaches the back click
 * and finally calls onAfterViews. onDestroyView drops all view references. The nested builder is
 * how callers create the fragment with its album argument.
 */
package com.quadavan.mwbox.news.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.map.response.HotAlbumItem;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsCompilationListFragment_
        extends NewsCompilationListFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder and injectFragmentArguments_.
     */
    public final static String ALBUM_ITEM_ARG = "albumItem";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration inside init_ lands on it, then
        // restores the previous notifier afterwards so other components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, because contentView_ is then
        // null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.news_compilation_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields after the view is destroyed keeps the fragment from holding the
        // old hierarchy.
        contentView_ = null;
        back = null;
        title = null;
        right = null;
        root = null;
        icon = null;
        name = null;
        readCount = null;
        newsCount = null;
        subscribe = null;
        tabLayout = null;
        viewPager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // The service must exist before onViewChanged calls onAfterViews, which uses it for the
        // tag request.
        mApiService = MApiService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every lookup may return null if the layout lacks that id; only back is checked before
        // use here.
        back = ((ImageView) hasViews.internalFindViewById(R.id.back));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        right = ((TextView) hasViews.internalFindViewById(R.id.right));
        root = ((LinearLayout) hasViews.internalFindViewById(R.id.root));
        icon = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.icon));
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        readCount = ((TextView) hasViews.internalFindViewById(R.id.readCount));
        newsCount = ((TextView) hasViews.internalFindViewById(R.id.newsCount));
        subscribe = ((TextView) hasViews.internalFindViewById(R.id.subscribe));
        tabLayout = ((MagicIndicator) hasViews.internalFindViewById(R.id.tabLayout));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        if (back!= null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsCompilationListFragment_.this.back();
                }
            });
        }
        // Called last, after all fields are bound, because onAfterViews reads them.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(ALBUM_ITEM_ARG)) {
                // Overwrites albumItem only when the key is present; without arguments the field
                // stays null.
                albumItem = ((HotAlbumItem) args_.getSerializable(ALBUM_ITEM_ARG));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, NewsCompilationListFragment>
    {


        @Override
        public NewsCompilationListFragment build() {
            NewsCompilationListFragment_ fragment_ = new NewsCompilationListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ albumItem(HotAlbumItem albumItem) {
            // Stored as a Serializable, so HotAlbumItem must be serializable for the bundle to
            // hold it.
            args.putSerializable(ALBUM_ITEM_ARG, albumItem);
            return this;
        }

    }

}
