/*
 * Concrete subclass that wires up SelectPicFragment's annotated members. onCreate reads the maxCnt
 * argument, and onCreateView keeps or inflates the layout view. onViewCreated then triggers
 * onViewChanged, which looks up the three text views, attaches click handlers for the title,
 * submit and camera views, and finally runs doAfterViews. FragmentBuilder_ creates instances
 * carrying maxCnt in the arguments bundle.
 */
package com.quadavan.mwbox.comment.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.mwbox.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectPicFragment_
    extends SelectPicFragment
    implements HasViews, OnViewChangedListener
{

    public final static String MAX_CNT_ARG = "maxCnt";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that init_ registers it there; the previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so lookups then give null and
        // the null checks in onViewChanged skip the listeners.
        return (((contentView_ == null)?null:contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass is kept; the layout is inflated only when it returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.comment_fragment_select_pics, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the fragment does not hold the destroyed views.
        contentView_ = null;
        submitTxt = null;
        selectCntTxt = null;
        titleTxt = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged once the view exists, which binds fields and click handlers.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SelectPicFragment_.FragmentBuilder_ builder() {
        return new SelectPicFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        submitTxt = ((TextView) hasViews.internalFindViewById(R.id.submitTxt));
        selectCntTxt = ((TextView) hasViews.internalFindViewById(R.id.selectCntTxt));
        titleTxt = ((TextView) hasViews.internalFindViewById(R.id.titleTxt));
        View view_cameraIv = (hasViews.internalFindViewById(R.id.cameraIv));
        if (titleTxt!= null) {
            titleTxt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectPicFragment_.this.titleTxt(view);
                }

            }
            );
        }
        if (submitTxt!= null) {
            submitTxt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectPicFragment_.this.submitTxt();
                }

            }
            );
        }
        if (view_cameraIv!= null) {
            view_cameraIv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectPicFragment_.this.cameraIv();
                }

            }
            );
        }
        // Called last because setSelectDesc reads submitTxt and selectCntTxt, which are only set
        // above.
        doAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Without the key, maxCnt keeps its default 0.
            if (args_.containsKey("maxCnt")) {
                maxCnt = args_.getInt("maxCnt");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SelectPicFragment_.FragmentBuilder_, SelectPicFragment>
    {


        @Override
        public SelectPicFragment build() {
            SelectPicFragment_ fragment_ = new SelectPicFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Typical use is builder().maxCnt(9).build(), which stores 9 under "maxCnt" for
         * injectFragmentArguments_ to read.
         */
        public SelectPicFragment_.FragmentBuilder_ maxCnt(int maxCnt) {
            args.putInt("maxCnt", maxCnt);
            return this;
        }

    }

}
