/*
 * Subclass of AuthorCreationFragment1 that ties the fragment lifecycle to view lookup, argument
 * injection and click handling. onCreate makes this instance's notifier the current one while
 * init_ runs, so the listener registered there is attached to it. init_ also reads the arguments
 * and sets the prefs and API services before the parent's onCreate. onCreateView keeps the content
 * view, and onViewCreated fires the notifier, which calls onViewChanged to bind the view fields,
 * attach click listeners and finally call init(). onDestroyView clears those references, and the
 * nested builder writes the yyuid and bbsUid arguments that onCreate reads back.
 */
package com.quadavan.mwbox.user.fragment;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bbs.common.base.ApiService_;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.user.prefs.UserPrefs_;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthorCreationFragment1_ extends AuthorCreationFragment1
    implements HasViews, OnViewChangedListener {

    /**
     * Argument keys; they must match the literal keys the builder writes, or
     * injectFragmentArguments_ finds nothing and leaves the fields unchanged.
     */
    public static final String YYUID_ARG = "yyuid";
    public static final String BBS_UID_ARG = "bbsUid";
    /**
     * Notifier owned by this instance: it receives the listener registered in init_ and is fired
     * from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set by onCreateView and cleared by onDestroyView; while it is null, internalFindViewById
     * returns null for every id.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps a static current notifier and returns the old one, so
        // registerOnViewChangedListener inside init_ lands on this fragment's notifier; the old
        // notifier is restored once super.onCreate has returned.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the prefs, API services and injected arguments are
        // already in place when the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked, so a view of the wrong type at an id fails only at the
        // explicit casts in onViewChanged.
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes priority; author_creation_fragment1 is inflated only
        // when the parent returns null, and attachToRoot is false because the fragment manager
        // adds the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.author_creation_fragment1, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every view reference lets the destroyed hierarchy be collected while the
        // fragment object lives on; onViewChanged assigns them again after the next onViewCreated.
        contentView_ = null;
        head = null;
        name = null;
        mini = null;
        followBtn = null;
        fans = null;
        follow = null;
        fansTv = null;
        followTv = null;
        sendMsg = null;
        addFriendsTv = null;
        edit = null;
        userGroup = null;
        genderImageView = null;
        moreIv = null;
        toolbar = null;
        customTitleName = null;
        viewpager = null;
        tabLayout = null;
        appBarLayout = null;
        headRl = null;
        bottomLl = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Uses getActivity(), so this relies on the fragment already being attached, which holds
        // during onCreate.
        userPrefs_ = new UserPrefs_(getActivity());
        // Registers with whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mApiService = MApiService_.getInstance_(getActivity());
        apiService = ApiService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By this point onCreateView has stored contentView_, so the lookups made in onViewChanged
        // resolve against this view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Builder entry point; for example builder().yyuid(5).bbsUid(7).build() returns a fragment
     * whose arguments hold both longs for injectFragmentArguments_.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup yields null when the layout lacks the id; the click wiring below checks each
        // view for null before attaching a listener.
        head = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.head));
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        mini = ((TextView) hasViews.internalFindViewById(R.id.mini));
        followBtn = ((TextView) hasViews.internalFindViewById(R.id.followBtn));
        fans = ((TextView) hasViews.internalFindViewById(R.id.fans));
        follow = ((TextView) hasViews.internalFindViewById(R.id.follow));
        fansTv = ((TextView) hasViews.internalFindViewById(R.id.fansTv));
        followTv = ((TextView) hasViews.internalFindViewById(R.id.followTv));
        sendMsg = ((TextView) hasViews.internalFindViewById(R.id.sendMsg));
        addFriendsTv = ((TextView) hasViews.internalFindViewById(R.id.addFriendsTv));
        edit = ((ImageView) hasViews.internalFindViewById(R.id.edit));
        userGroup = ((ImageView) hasViews.internalFindViewById(R.id.userGroup));
        genderImageView = ((ImageView) hasViews.internalFindViewById(R.id.genderImageView));
        moreIv = ((ImageView) hasViews.internalFindViewById(R.id.moreIv));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        viewpager = ((ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        tabLayout = ((MagicIndicator) hasViews.internalFindViewById(R.id.tabLayout));
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        headRl = ((RelativeLayout) hasViews.internalFindViewById(R.id.headRl));
        bottomLl = ((LinearLayout) hasViews.internalFindViewById(R.id.bottomLl));
        // These two views are kept only as locals, for click wiring, and are not stored in fields.
        View view_fansFl = hasViews.internalFindViewById(R.id.fansFl);
        View view_followFl = hasViews.internalFindViewById(R.id.followFl);
        if (view_fansFl!= null) {
            // Each listener forwards to the parent's method with the same name as the view.
            view_fansFl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorCreationFragment1_.this.fansFl();
                }
            });
        }
        if (moreIv!= null) {
            moreIv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorCreationFragment1_.this.moreIv();
                }
            });
        }
        if (view_followFl!= null) {
            view_followFl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorCreationFragment1_.this.followFl();
                }
            });
        }
        if (sendMsg!= null) {
            sendMsg.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorCreationFragment1_.this.sendMsg();
                }
            });
        }
        if (addFriendsTv!= null) {
            addFriendsTv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorCreationFragment1_.this.addFriendsTv();
                }
            });
        }
        if (followBtn!= null) {
            followBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorCreationFragment1_.this.followBtn();
                }
            });
        }
        if (mini!= null) {
            mini.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorCreationFragment1_.this.mini();
                }
            });
        }
        if (edit!= null) {
            edit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorCreationFragment1_.this.edit();
                }
            });
        }
        // init() is called last, after every field is bound and every listener set, so it can use
        // the views directly.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments bundle, or a missing key, yyuid and bbsUid keep whatever values they
        // already had.
        if (args_!= null) {
            if (args_.containsKey(YYUID_ARG)) {
                yyuid = args_.getLong(YYUID_ARG);
            }
            if (args_.containsKey(BBS_UID_ARG)) {
                bbsUid = args_.getLong(BBS_UID_ARG);
            }
        }
    }

    /**
     * Collects values in the inherited args bundle; each setter returns the builder so calls can
     * be chained.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AuthorCreationFragment1> {


        @Override
        public AuthorCreationFragment1 build() {
            AuthorCreationFragment1_ fragment_ = new AuthorCreationFragment1_();
            // This bundle becomes the fragment's arguments, which injectFragmentArguments_ reads
            // during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ yyuid(long yyuid) {
            args.putLong("yyuid", yyuid);
            return this;
        }

        public FragmentBuilder_ bbsUid(long bbsUid) {
            args.putLong("bbsUid", bbsUid);
            return this;
        }

    }

}
