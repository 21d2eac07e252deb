/*
 * Subclass of SearchFragment that fills in its services, its type argument and its widget fields
 * through AndroidAnnotations helpers. During onCreate it briefly installs its own
 * OnViewChangedNotifier, so init_ can register this fragment as the listener, read the optional
 * type argument and fetch the two API service instances. onCreateView uses the parent's view or
 * inflates search_fragment. onViewCreated then fires the notifier, which calls onViewChanged to
 * bind the widget fields, attach the click handlers and finally run onAfterViews. onDestroyView
 * clears the content view and each bound widget field. builder() creates the fragment with type
 * stored in its argument bundle.
 */
package com.duowan.bbs.search.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.WanheApiService_;
import com.duowan.bbs.common.widget.FlowLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchFragment_
    extends SearchFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    public static final String TYPE_ARG = "type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener inside init_ attach to this fragment's own
        // notifier. The previous notifier is put back once super.onCreate returns, so the global
        // current notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so apiService, wanheApiService and type are already
        // set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Used by onViewChanged through HasViews. It returns null before onCreateView and after
     * onDestroyView, when contentView_ is null.
     */
    public <T extends View> T internalFindViewById(int id) {
        return ((T) contentView_ == null?null:(T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent is kept. Only when the parent returns null is
        // search_fragment inflated, and it is not attached to container.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.search_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old view hierarchy be collected while the fragment
        // instance lives on. onViewChanged binds them again when a new view is created.
        this.contentView_ = null;
        this.editText = null;
        this.flowLayout = null;
        this.hotFlowLayout = null;
        this.normalLl = null;
        this.tableLayout = null;
        this.tabLayout = null;
        this.hotTv = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        apiService = ApiService_.getInstance_(getActivity());
        wanheApiService = WanheApiService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged for this fragment, after super.onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SearchFragment_.FragmentBuilder_ builder() {
        return new SearchFragment_.FragmentBuilder_();
    }

    /**
     * A lookup yields null when the id is not in the layout. Fields simply keep that null, while
     * click listeners are attached only to views that were found. onAfterViews runs last, so it
     * sees every bound field.
     */
    public void onViewChanged(HasViews hasViews) {
        editText = ((EditText) hasViews.internalFindViewById(R.id.editText));
        flowLayout = ((FlowLayout) hasViews.internalFindViewById(R.id.flowLayout));
        hotFlowLayout = ((FlowLayout) hasViews.internalFindViewById(R.id.hotFlowLayout));
        normalLl = ((LinearLayout) hasViews.internalFindViewById(R.id.normalLl));
        tableLayout = ((TableLayout) hasViews.internalFindViewById(R.id.tableLayout));
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tabLayout));
        hotTv = ((TextView) hasViews.internalFindViewById(R.id.hotTv));
        View view_searchIv = hasViews.internalFindViewById(R.id.searchIv);
        View view_clear = hasViews.internalFindViewById(R.id.clear);
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_searchIv!= null) {
            view_searchIv.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    searchIv();
                }

            }
            );
        }
        if (view_clear!= null) {
            view_clear.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    clear();
                }

            }
            );
        }
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    back();
                }

            }
            );
        }
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // type keeps its current value when there are no arguments or the key is absent.
        if (args_!= null) {
            if (args_.containsKey(TYPE_ARG)) {
                type = args_.getInt(TYPE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SearchFragment_.FragmentBuilder_, SearchFragment>
    {


        @Override
        public SearchFragment build() {
            // Builds the subclass rather than SearchFragment, so the injection above takes place.
            // The arguments collected by type() become its bundle.
            SearchFragment_ fragment_ = new SearchFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SearchFragment_.FragmentBuilder_ type(int type) {
            // Stored under TYPE_ARG, the same key that injectFragmentArguments_ reads back.
            args.putInt(TYPE_ARG, type);
            return this;
        }

    }

}
