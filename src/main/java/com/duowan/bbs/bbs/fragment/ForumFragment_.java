/*
 * Subclass of ForumFragment that supplies its layout, injected fields, fragment arguments and
 * click handlers. onCreate sets up the preference, service and arguments, onCreateView inflates
 * the layout when the parent returns none, and onViewCreated triggers onViewChanged, which looks
 * up every view, attaches the click listeners and finally calls onAfterViews. FragmentBuilder_
 * stores fid and forumName in the arguments bundle under the same keys injectFragmentArguments_
 * reads back. onDestroyView drops the view references so they are not kept past the view's life.
 */
package com.duowan.bbs.bbs.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.ForumPref_;
import com.duowan.bbs.common.base.ApiService_;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForumFragment_ extends ForumFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys shared by FragmentBuilder_ when writing and injectFragmentArguments_ when
     * reading.
     */
    public static final String FID_ARG = "fid";
    public static final String FORUM_NAME_ARG = "forumName";
    /**
     * Per-instance notifier that onViewCreated fires to run onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ registers the listener, so
        // registration lands on it, then restores the previous one. init_ runs before
        // super.onCreate so fields and arguments are set by then.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView sets the root and again once onDestroyView has cleared
        // it.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it supplies one, otherwise inflates the fragment layout
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.bbs_forum_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these means the old view tree is not held after destruction; onViewChanged
        // binds them again when a new view is created.
        contentView_ = null;
        dropDownImage = null;
        titleText = null;
        followText = null;
        signText = null;
        tabLayout = null;
        viewPager = null;
        chooseSection = null;
        rank = null;
        refreshImage = null;
        postImage = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Order matters: the listener is registered while onCreate has swapped in this fragment's
        // notifier.
        forumPref_ = new ForumPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        apiService = ApiService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }


    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Fields are assigned before listeners are attached so the null checks see the bound views; a
     * view missing from the layout just gets no listener. onAfterViews runs last, after every view
     * and listener is in place.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        dropDownImage = ((ImageView) hasViews.internalFindViewById(R.id.dropDownImage));
        titleText = ((TextView) hasViews.internalFindViewById(R.id.titleText));
        followText = ((TextView) hasViews.internalFindViewById(R.id.followText));
        signText = ((TextView) hasViews.internalFindViewById(R.id.signText));
        tabLayout = ((MagicIndicator) hasViews.internalFindViewById(R.id.tabLayout));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        chooseSection = ((TextView) hasViews.internalFindViewById(R.id.chooseSection));
        rank = ((TextView) hasViews.internalFindViewById(R.id.rank));
        refreshImage = ((ImageView) hasViews.internalFindViewById(R.id.refreshImage));
        postImage = ((ImageView) hasViews.internalFindViewById(R.id.postImage));
        View view_backImage = hasViews.internalFindViewById(R.id.backImage);
        View view_moreImage = hasViews.internalFindViewById(R.id.moreImage);
        if (view_backImage!= null) {
            view_backImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ForumFragment_.this.backImage();
                }

            }
            );
        }
        if (signText!= null) {
            signText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ForumFragment_.this.signText();
                }

            }
            );
        }
        if (followText!= null) {
            followText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ForumFragment_.this.followText();
                }

            }
            );
        }
        if (view_moreImage!= null) {
            view_moreImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ForumFragment_.this.moreImage(view);
                }

            }
            );
        }
        if (chooseSection!= null) {
            chooseSection.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ForumFragment_.this.chooseSection(view);
                }

            }
            );
        }
        if (rank!= null) {
            rank.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ForumFragment_.this.rank(view);
                }

            }
            );
        }
        if (refreshImage!= null) {
            refreshImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ForumFragment_.this.refreshImage();
                }

            }
            );
        }
        if (postImage!= null) {
            postImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ForumFragment_.this.postImage();
                }

            }
            );
        }
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(ForumFragment_.FID_ARG)) {
                // A missing key leaves the field unchanged, so fid stays 0 and forumName null when
                // not given.
                fid = args_.getInt(ForumFragment_.FID_ARG);
            }
            if (args_.containsKey(ForumFragment_.FORUM_NAME_ARG)) {
                forumName = args_.getString(ForumFragment_.FORUM_NAME_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ForumFragment>
    {


        @Override
        public ForumFragment build() {
            ForumFragment_ fragment_ = new ForumFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ fid(int fid) {
            args.putInt(ForumFragment_.FID_ARG, fid);
            return this;
        }

        public FragmentBuilder_ forumName(String forumName) {
            args.putString(ForumFragment_.FORUM_NAME_ARG, forumName);
            return this;
        }

    }

}
