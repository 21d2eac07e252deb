/*
 * Subclass that performs the injection UserInfoActivity declares: it sets apiService and
 * targetUid, binds the view fields by id, attaches clicks to the handler methods, then calls
 * setupToolbar and doAfterViews. onCreate swaps in this instance's OnViewChangedNotifier while
 * init_ registers the activity, puts the previous notifier back, and then calls setContentView,
 * whose notify step runs onViewChanged. IntentBuilder_ builds the launch intent with the targetUid
 * extra and starts it from an activity, a platform fragment or a support fragment.
 */
package com.duowan.bbs.user;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.common.base.ApiService_;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserInfoActivity_
    extends UserInfoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key read by injectExtras_; IntentBuilder_.targetUid writes the same literal, so the two must
     * stay equal.
     */
    public final static String TARGET_UID_EXTRA = "targetUid";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs before super.onCreate, so apiService and targetUid are set before any view binding or
     * doAfterViews.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiService = ApiService_.getInstance_(this);
        injectExtras_();
    }

    /**
     * No extras, or no targetUid key, leaves targetUid at its field default.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TARGET_UID_EXTRA)) {
                targetUid = extras_.getInt(TARGET_UID_EXTRA);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ goes to the notifier swapped in here, so this activity
        // listens on its own notifier; the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content after the restore triggers notifyViewChanged and so onViewChanged,
        // which binds views and runs doAfterViews.
        setContentView(R.layout.user_info_activity);
    }

    /**
     * Each setContentView overload notifies, so views are rebound whichever form is used.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * A replaced intent updates targetUid, but doAfterViews is not run again from here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static UserInfoActivity_.IntentBuilder_ intent(Context context) {
        return new UserInfoActivity_.IntentBuilder_(context);
    }

    public static UserInfoActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new UserInfoActivity_.IntentBuilder_(fragment);
    }

    public static UserInfoActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new UserInfoActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the result takes whatever view type the caller assigns it to.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups give null for ids absent from the layout; click listeners below are attached
        // only to views that were found.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        head = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.head));
        userName = ((TextView) hasViews.internalFindViewById(R.id.userName));
        diyUserName = ((TextView) hasViews.internalFindViewById(R.id.diyUserName));
        genderTextView = ((TextView) hasViews.internalFindViewById(R.id.genderTextView));
        uid = ((TextView) hasViews.internalFindViewById(R.id.uid));
        desc = ((TextView) hasViews.internalFindViewById(R.id.desc));
        userlevel = ((TextView) hasViews.internalFindViewById(R.id.userlevel));
        regTime = ((TextView) hasViews.internalFindViewById(R.id.regTime));
        score = ((TextView) hasViews.internalFindViewById(R.id.score));
        money = ((TextView) hasViews.internalFindViewById(R.id.money));
        prestige = ((TextView) hasViews.internalFindViewById(R.id.prestige));
        duowancao = ((TextView) hasViews.internalFindViewById(R.id.duowancao));
        newscore = ((TextView) hasViews.internalFindViewById(R.id.newscore));
        wbsp = ((TextView) hasViews.internalFindViewById(R.id.wbsp));
        xyl = ((TextView) hasViews.internalFindViewById(R.id.xyl));
        appscore = ((TextView) hasViews.internalFindViewById(R.id.appscore));
        xzLl = ((LinearLayout) hasViews.internalFindViewById(R.id.xzLl));
        genderLayout = hasViews.internalFindViewById(R.id.genderLayout);
        diyNameFl = hasViews.internalFindViewById(R.id.diyNameFl);
        descFl = hasViews.internalFindViewById(R.id.descFl);
        genderEdit = ((ImageView) hasViews.internalFindViewById(R.id.genderEdit));
        // Views needed only for their clicks are kept local instead of stored.
        View view_headFl = hasViews.internalFindViewById(R.id.headFl);
        View view_xzFl = hasViews.internalFindViewById(R.id.xzFl);
        View view_userNameFl = hasViews.internalFindViewById(R.id.userNameFl);
        View view_uidFl = hasViews.internalFindViewById(R.id.uidFl);
        if (view_headFl!= null) {
            view_headFl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserInfoActivity_.this.headFl();
                }

            }
            );
        }
        if (genderLayout!= null) {
            genderLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserInfoActivity_.this.genderLayout();
                }

            }
            );
        }
        if (view_xzFl!= null) {
            view_xzFl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserInfoActivity_.this.xzFl();
                }

            }
            );
        }
        if (diyNameFl!= null) {
            diyNameFl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserInfoActivity_.this.diyNameFl();
                }

            }
            );
        }
        if (descFl!= null) {
            descFl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserInfoActivity_.this.descFl();
                }

            }
            );
        }
        if (view_userNameFl!= null) {
            view_userNameFl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserInfoActivity_.this.userNameFl();
                }

            }
            );
        }
        if (view_uidFl!= null) {
            view_uidFl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserInfoActivity_.this.uidFl();
                }

            }
            );
        }
        // Toolbar setup and doAfterViews come last, after every field is bound and every listener
        // attached.
        setupToolbar();
        doAfterViews();
    }

    /**
     * Fluent launcher, e.g. UserInfoActivity_.intent(context).targetUid(42).start() opens the
     * profile for uid 42.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<UserInfoActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by whichever constructor was used; startForResult checks
         * them in order.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UserInfoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), UserInfoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), UserInfoActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Support fragment first, then platform fragment, then an activity context; any other
         * context cannot receive a result, so it falls back to startActivity without a request
         * code.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public UserInfoActivity_.IntentBuilder_ targetUid(int targetUid) {
            // Stores the uid under targetUid and returns this builder for chaining.
            return super.extra("targetUid", targetUid);
        }

    }

}
