/*
 * A subclass that supplies SelectPageFragment's view binding and click wiring through the
 * AndroidAnnotations runtime API. onCreate registers this instance as a view-change listener on
 * its own notifier, which is swapped in only while init_ runs. After the view exists,
 * onViewCreated fires that notifier, which calls onViewChanged. onViewChanged looks up each
 * annotated view by id, attaches click listeners that call the parent's handler methods, and
 * finally runs onAfterViews. onDestroyView drops the view references again, and builder creates
 * instances that carry arguments.
 */
package com.duowan.bbs.bbs.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.bbs.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectPageFragment_ extends SelectPageFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that the static registerOnViewChangedListener call in
        // init_ lands on this fragment's notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, which is why onViewChanged
        // checks each clickable view before using it.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it made one; otherwise it inflates select_page_fragment
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.select_page_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and every bound view so the fragment holds no views between
        // onDestroyView and the next onCreateView.
        contentView_ = null;
        rootView = null;
        pageEditText = null;
        submitTextView = null;
        floorEditText = null;
        floorSubmitTextView = null;
        pageRecyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged only once the root view exists, so the id lookups can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rootView = ((FrameLayout) hasViews.internalFindViewById(R.id.rootView));
        pageEditText = ((EditText) hasViews.internalFindViewById(R.id.pageEditText));
        submitTextView = ((TextView) hasViews.internalFindViewById(R.id.submitTextView));
        floorEditText = ((EditText) hasViews.internalFindViewById(R.id.floorEditText));
        floorSubmitTextView = ((TextView) hasViews.internalFindViewById(R.id.floorSubmitTextView));
        pageRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.pageRecyclerView));
        View view_preTextView = hasViews.internalFindViewById(R.id.preTextView);
        View view_closeTextView = hasViews.internalFindViewById(R.id.closeTextView);
        View view_nextTextView = hasViews.internalFindViewById(R.id.nextTextView);
        if (floorSubmitTextView != null) {
            floorSubmitTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectPageFragment_.this.floorSubmitTextView();
                }
            });
        }
        if (submitTextView != null) {
            submitTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectPageFragment_.this.submitTextView();
                }
            });
        }
        if (view_preTextView != null) {
            view_preTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectPageFragment_.this.preTextView();
                }
            });
        }
        if (view_closeTextView != null) {
            view_closeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectPageFragment_.this.closeTextView();
                }
            });
        }
        if (view_nextTextView != null) {
            view_nextTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectPageFragment_.this.nextTextView();
                }
            });
        }
        // Runs last, after every field is assigned, because onAfterViews dereferences those
        // fields.
        onAfterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SelectPageFragment> {

        @Override
        public SelectPageFragment build() {
            SelectPageFragment_ fragment_ = new SelectPageFragment_();
            // args is filled through the builder, and the new fragment receives it as its
            // arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
