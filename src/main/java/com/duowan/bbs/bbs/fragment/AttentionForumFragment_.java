/*
 * Subclass of AttentionForumFragment that wires it into the AndroidAnnotations runtime. onCreate
 * runs init_, which loads preferences, registers for view binding, reads the arguments and fetches
 * the API service. onCreateView inflates the layout, and onViewCreated then fires onViewChanged,
 * which finds each view, attaches click handlers and finally calls onAfterViews. onDestroyView
 * clears every view reference. FragmentBuilder_ puts fid and forumName into the arguments Bundle,
 * which injectFragmentArguments_ reads back when the fragment is created.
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

public final class AttentionForumFragment_ extends AttentionForumFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys shared by the builder setters and injectFragmentArguments_; both sides must
     * use the same key for a value to arrive.
     */
    public final static String FID_ARG = "fid";
    public final static String FORUM_NAME_ARG = "forumName";
    /**
     * Collects the listeners registered during init_, then notifies them once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this instance's notifier the current one sends the registration inside init_ to
        // it, and restoring the previous notifier afterward leaves other fragments' setup
        // unaffected; init_ runs before super.onCreate so that arguments and services are ready
        // first.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created and after it is destroyed, which is why every
        // binding below checks for null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass takes priority, and attention_forum_fragment is
        // inflated only when it returns null; attachToRoot is false because the fragment manager
        // attaches the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.attention_forum_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the view fields after super.onDestroyView stops the fragment from holding the
        // old view tree while it stays alive without a view.
        super.onDestroyView();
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
        dropDownLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        // forumPref_ is set here, before any view exists, because the parent class's onClick
        // writes the selected forum index through it.
        forumPref_ = new ForumPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        apiService = ApiService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after super.onViewCreated, so onViewChanged and onAfterViews see a
        // fully created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AttentionForumFragment_.FragmentBuilder_ builder() {
        return new AttentionForumFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is absent from the layout, so fields can stay null.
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
        dropDownLayout = ((View) hasViews.internalFindViewById(R.id.dropDownLayout));
        // The back and more images are used only to attach handlers and are not kept as fields.
        View view_backImage = hasViews.internalFindViewById(R.id.backImage);
        View view_moreImage = hasViews.internalFindViewById(R.id.moreImage);

        if (view_backImage != null) {
            view_backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttentionForumFragment_.this.backImage();
                }
            });
        }

        if (signText!= null) {
            signText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttentionForumFragment_.this.signText();
                }
            });
        }

        if (followText!= null) {
            followText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttentionForumFragment_.this.followText();
                }
            });
        }

        if (view_moreImage != null) {
            view_moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttentionForumFragment_.this.moreImage(view);
                }
            });
        }

        if (chooseSection != null) {
            chooseSection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AttentionForumFragment_.this.chooseSection(view);
                        }
                    });
        }

        if (rank != null) {
            rank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttentionForumFragment_.this.rank(view);
                }
            });
        }

        if (refreshImage != null) {
            refreshImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttentionForumFragment_.this.refreshImage();
                }
            });
        }

        if (postImage != null) {
            postImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttentionForumFragment_.this.postImage();
                }
            });
        }

        if (dropDownLayout != null) {
            dropDownLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttentionForumFragment_.this.dropDownLayout(view);
                }
            });
        }

        // Called last, so the parent's setup code sees every field bound and every handler
        // attached.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Without arguments, or without a given key, fid and forumName keep their previous values.
        if (args != null) {
            if (args.containsKey(FID_ARG)) {
                fid = args.getInt(FID_ARG);
            }
            if (args.containsKey(FORUM_NAME_ARG)) {
                forumName = args.getString(FORUM_NAME_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AttentionForumFragment_.FragmentBuilder_, AttentionForumFragment>
    {


        @Override
        public AttentionForumFragment build() {
            // The builder always creates this subclass, because only it performs the injection and
            // binding, and hands it the Bundle filled by the setter methods.
            AttentionForumFragment_ fragment_ = new AttentionForumFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public AttentionForumFragment_.FragmentBuilder_ fid(int fid) {
            args.putInt(FID_ARG, fid);
            return this;
        }

        public AttentionForumFragment_.FragmentBuilder_ forumName(String forumName) {
            args.putString(FORUM_NAME_ARG, forumName);
            return this;
        }

    }

}
