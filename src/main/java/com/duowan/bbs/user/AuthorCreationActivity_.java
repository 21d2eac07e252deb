/*
 * Extends AuthorCreationActivity to inject its service, its intent extras and its views, and to
 * route view clicks to the parent's handler methods. onCreate registers this object as a
 * view-change listener and sets apiService and targetUid before the parent's onCreate runs, then
 * inflates the layout. Each setContentView override fires the notifier, which calls onViewChanged
 * to look up views, attach click listeners and finally call setupToolbar and init. IntentBuilder_
 * builds the launching Intent with the targetUid extra and starts it from a Context, a platform
 * Fragment or a support Fragment.
 */
package com.duowan.bbs.user;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.common.base.ApiService_;
import com.facebook.drawee.view.SimpleDraweeView;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthorCreationActivity_
    extends AuthorCreationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key under which targetUid travels in the Intent extras, shared by injectExtras_ and
     * IntentBuilder_.targetUid so the writer and the reader agree.
     */
    public final static String TARGET_UID_EXTRA = "targetUid";
    /**
     * Per-instance notifier that holds the listener registered in init_ and calls it every time
     * one of the setContentView overrides runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current so the registration inside init_ lands on it; the
        // previous notifier is put back right after super.onCreate, leaving any outer setup
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so apiService and targetUid are already set when the
        // parent's onCreate code executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here goes through the setContentView override, so views are bound and init
        // runs only after super.onCreate has finished.
        setContentView(R.layout.user_activity_author_creation);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides T, so a view of the wrong class fails
        // with ClassCastException at the assignment in onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Obtained with this activity as context before any view exists, so init and the click
        // handlers can use it.
        apiService = ApiService_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after inflation lets onViewChanged find the new views; each call rebinds every
        // field and calls init again, so a second setContentView repeats the whole setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for launchers, e.g. intent(ctx).targetUid(42) yields an Intent carrying extra
     * "targetUid" = 42 for this class.
     */
    public static AuthorCreationActivity_.IntentBuilder_ intent(Context context) {
        return new AuthorCreationActivity_.IntentBuilder_(context);
    }

    public static AuthorCreationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AuthorCreationActivity_.IntentBuilder_(fragment);
    }

    public static AuthorCreationActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AuthorCreationActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks the id; the field then stays null and the
        // listener binding below skips it.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        head = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.head));
        genderImageView = ((ImageView) hasViews.internalFindViewById(R.id.genderImageView));
        background = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.background));
        myLl = ((LinearLayout) hasViews.internalFindViewById(R.id.myLl));
        authorLl = ((LinearLayout) hasViews.internalFindViewById(R.id.authorLl));
        edit = ((ImageView) hasViews.internalFindViewById(R.id.edit));
        more = ((ImageView) hasViews.internalFindViewById(R.id.more));
        share = ((ImageView) hasViews.internalFindViewById(R.id.share));
        userGroup = ((ImageView) hasViews.internalFindViewById(R.id.userGroup));
        viewpager = ((ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        tabLayout = ((MagicIndicator) hasViews.internalFindViewById(R.id.tabLayout));
        userName = ((TextView) hasViews.internalFindViewById(R.id.userName));
        age = ((TextView) hasViews.internalFindViewById(R.id.age));
        score = ((TextView) hasViews.internalFindViewById(R.id.score));
        prestige = ((TextView) hasViews.internalFindViewById(R.id.prestige));
        xz = ((TextView) hasViews.internalFindViewById(R.id.xz));
        desc = ((TextView) hasViews.internalFindViewById(R.id.desc));
        fansCount = ((TextView) hasViews.internalFindViewById(R.id.fansCount));
        followCount = ((TextView) hasViews.internalFindViewById(R.id.followCount));
        bbsCount = ((TextView) hasViews.internalFindViewById(R.id.bbsCount));
        friendCount = ((TextView) hasViews.internalFindViewById(R.id.friendCount));
        friendTv = ((TextView) hasViews.internalFindViewById(R.id.friendTv));
        bkTv = ((TextView) hasViews.internalFindViewById(R.id.bkTv));
        followTv = ((TextView) hasViews.internalFindViewById(R.id.followTv));
        fansTv = ((TextView) hasViews.internalFindViewById(R.id.fansTv));
        followBtn = ((TextView) hasViews.internalFindViewById(R.id.followBtn));
        friendBtn = ((TextView) hasViews.internalFindViewById(R.id.friendBtn));
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        // These five views are needed only for click binding, so they are held in locals instead
        // of fields.
        View view_fansFl = hasViews.internalFindViewById(R.id.fansFl);
        View view_followFl = hasViews.internalFindViewById(R.id.followFl);
        View view_bbsFl = hasViews.internalFindViewById(R.id.bbsFl);
        View view_friendFl = hasViews.internalFindViewById(R.id.friendFl);
        View view_sendBtn = hasViews.internalFindViewById(R.id.sendBtn);
        // Each null check lets the binding tolerate a layout that omits the view; a missing view
        // simply gets no handler.
        if (edit!= null) {
            edit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorCreationActivity_.this.edit();
                }

            });
        }
        if (view_fansFl!= null) {
            view_fansFl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorCreationActivity_.this.fansFl();
                }

            });
        }
        if (view_followFl!= null) {
            view_followFl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorCreationActivity_.this.followFl();
                }

            });
        }
        if (view_bbsFl!= null) {
            view_bbsFl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorCreationActivity_.this.bbsFl();
                }

            });
        }
        if (view_friendFl!= null) {
            view_friendFl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorCreationActivity_.this.friendFl();
                }

            });
        }
        if (share!= null) {
            share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorCreationActivity_.this.share();
                }

            });
        }
        if (more!= null) {
            more.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorCreationActivity_.this.more();
                }

            });
        }
        if (followBtn!= null) {
            followBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorCreationActivity_.this.followBtn();
                }

            });
        }
        if (friendBtn!= null) {
            friendBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorCreationActivity_.this.friendBtn();
                }

            });
        }
        if (view_sendBtn!= null) {
            view_sendBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AuthorCreationActivity_.this.sendBtn();
                }

            });
        }
        // Called last so setupToolbar and init see every field bound and every listener attached.
        setupToolbar();
        init();
    }

    /**
     * Reads targetUid from the current Intent; when the extras bundle is absent or lacks the key,
     * targetUid keeps whatever value it already had instead of being reset.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TARGET_UID_EXTRA)) {
                // Bundle.getInt returns 0 if the value under this key was stored as a non-int
                // type.
                targetUid = extras_.getInt(TARGET_UID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras whenever the Intent is replaced, so targetUid follows the newest
        // Intent; the views are not refreshed here.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AuthorCreationActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two is set, depending on the constructor used; startForResult
         * checks them to decide who launches.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AuthorCreationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AuthorCreationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AuthorCreationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Preference order: support fragment, then platform fragment, then an Activity
            // context, then a plain context; in the two fragment cases the result returns to that
            // fragment.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is
                        // dropped and the activity is started normally.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the id as an int extra under TARGET_UID_EXTRA, which injectExtras_ reads back
         * with getInt.
         */
        public AuthorCreationActivity_.IntentBuilder_ targetUid(int targetUid) {
            return super.extra(TARGET_UID_EXTRA, targetUid);
        }

    }

}
