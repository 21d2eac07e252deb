/*
 * Subclass that carries out the view and argument injection the annotations on
 * MapPicSelectFragment ask for. onCreate registers this fragment with its own notifier and copies
 * the picList argument, and onCreateView inflates the layout. onViewCreated then fires the
 * notifier, so onViewChanged binds the view fields, attaches click handlers and finally calls
 * onAfterViews. onDestroyView clears those fields, and FragmentBuilder_ creates instances that
 * carry picList.
 */
package com.quadavan.mwbox.map.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.mwbox.R;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapPicSelectFragment_ extends MapPicSelectFragment
        implements HasViews, OnViewChangedListener {

    /**
     * This is the same key that injectFragmentArguments_ reads and FragmentBuilder_.picList
     * writes.
     */
    public static final String PIC_LIST_ARG = "picList";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration inside init_ land on
        // onViewChangedNotifier_. The previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, which makes onViewChanged skip
        // the listeners for missing views.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates map_pic_select_fragment only when the superclass returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.map_pic_select_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the fragment no longer holds the destroyed views. updateUploadView already
        // checks uploadTv for null.
        contentView_ = null;
        normalFl = null;
        editLl = null;
        title = null;
        right = null;
        selectTv = null;
        allSelect = null;
        uploadTv = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registering here, before super.onCreate runs, means this fragment is notified when
        // onViewCreated fires.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged now that contentView_ is set, so the lookups find the inflated
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by the id of the same name.
        normalFl = (FrameLayout) hasViews.internalFindViewById(R.id.normalFl);
        editLl = (LinearLayout) hasViews.internalFindViewById(R.id.editLl);
        title = (TextView) hasViews.internalFindViewById(R.id.title);
        right = (TextView) hasViews.internalFindViewById(R.id.right);
        selectTv = (TextView) hasViews.internalFindViewById(R.id.selectTv);
        allSelect = (TextView) hasViews.internalFindViewById(R.id.allSelect);
        uploadTv = (TextView) hasViews.internalFindViewById(R.id.uploadTv);
        // delete and back have no fields, so their views are looked up here only to attach click
        // handlers.
        View view_delete = hasViews.internalFindViewById(R.id.delete);
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_delete != null) {
            view_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapPicSelectFragment_.this.delete();
                }
            });
        }
        if (allSelect != null) {
            allSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapPicSelectFragment_.this.allSelect();
                }
            });
        }
        if (right != null) {
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapPicSelectFragment_.this.right();
                }
            });
        }
        if (uploadTv != null) {
            uploadTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapPicSelectFragment_.this.uploadTv();
                }
            });
        }
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapPicSelectFragment_.this.back();
                }
            });
        }
        // Called last because it uses title and right, which are bound just above.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments, or without the key, picList stays as it was and may be null.
        if (args_ != null) {
            if (args_.containsKey("picList")) {
                picList = args_.getStringArrayList("picList");
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MapPicSelectFragment> {

        @Override
        public MapPicSelectFragment build() {
            // Builds the subclass rather than the annotated class, so the injection above runs,
            // and attaches the collected arguments.
            MapPicSelectFragment_ fragment_ = new MapPicSelectFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ picList(ArrayList<String> picList) {
            // Stored under "picList", the key that injectFragmentArguments_ reads back.
            args.putStringArrayList("picList", picList);
            return this;
        }
    }

}
