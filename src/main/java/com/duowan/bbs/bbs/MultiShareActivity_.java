/*
 * Supplies the AndroidAnnotations wiring that MultiShareActivity needs at run time. It copies
 * intent extras into the parent's fields, provides the ApiService bean, binds rootView and
 * linearLayout plus two click handlers once content is set, and moves poatShare onto a background
 * thread. onCreate fixes the order: listener registration and extra injection happen before the
 * parent's onCreate, and share_layout is set after it, which triggers onViewChanged and finally
 * onAfterViews. The nested IntentBuilder_ launches the screen and writes the same extra keys that
 * injectExtras_ reads.
 */
package com.duowan.bbs.bbs;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duowan.bbs.R;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.social.ShareBase;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MultiShareActivity_ extends MultiShareActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_, which writes them, and injectExtras_, which reads them;
     * if only one side changes a key, the field silently keeps its default.
     */
    public static final String IS_MANAGER_EXTRA = "isManager";
    public static final String SELF_EXTRA = "self";
    public static final String IS_FAVOUR_EXTRA = "isFavour";
    public static final String ORDER_TYPE_EXTRA = "orderType";
    public static final String BANNED_EXTRA = "banned";
    public static final String CLOSED_EXTRA = "closed";
    public static final String SHARE_EXTRA = "share";
    public static final String TID_EXTRA = "tid";
    public static final String PID_EXTRA = "pid";
    /**
     * Per-activity notifier; each setContentView overload notifies it, so onViewChanged runs after
     * every content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one so the registration inside init_ attaches
        // to it; the previous notifier is saved and put back right after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so apiService and the extra fields are already filled when
        // the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the notifier is restored; it goes through the overridden setContentView, which
        // binds views and then calls onAfterViews.
        setContentView(R.layout.share_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller assigns to decides T, so a mismatched view type
        // fails with ClassCastException at the assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiService = ApiService_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the parent has set the content, so findViewById inside
        // onViewChanged can reach the new views.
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
     * Entry points for building a launch intent from a Context, a platform Fragment or a support
     * Fragment.
     */
    public static MultiShareActivity_.IntentBuilder_ intent(Context context) {
        return new MultiShareActivity_.IntentBuilder_(context);
    }

    public static MultiShareActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MultiShareActivity_.IntentBuilder_(fragment);
    }

    public static MultiShareActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new MultiShareActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned even if an id is missing and the lookup returns null; only the click
        // listeners are guarded by null checks.
        rootView = ((View) hasViews.internalFindViewById(R.id.rootView));
        linearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.linearLayout));
        View view_outsideV = hasViews.internalFindViewById(R.id.outsideV);
        View view_cancelTxt = hasViews.internalFindViewById(R.id.cancelTxt);
        if (view_outsideV!= null) {
            view_outsideV.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    outsideV();
                }

            }
            );
        }
        if (view_cancelTxt!= null) {
            view_cancelTxt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    cancelTxt();
                }

            }
            );
        }
        // Called last so the parent's setup code sees every bound view and listener.
        onAfterViews();
    }

    /**
     * Only keys present in the intent overwrite a field; a missing key or a null extras bundle
     * leaves the field as it was. For example, an intent built with tid(5) sets tid to 5 and
     * leaves pid untouched.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IS_MANAGER_EXTRA)) {
                isManager = extras_.getBoolean(IS_MANAGER_EXTRA);
            }
            if (extras_.containsKey(SELF_EXTRA)) {
                self = extras_.getBoolean(SELF_EXTRA);
            }
            if (extras_.containsKey(IS_FAVOUR_EXTRA)) {
                isFavour = extras_.getInt(IS_FAVOUR_EXTRA);
            }
            if (extras_.containsKey(ORDER_TYPE_EXTRA)) {
                orderType = extras_.getInt(ORDER_TYPE_EXTRA);
            }
            if (extras_.containsKey(BANNED_EXTRA)) {
                banned = extras_.getBoolean(BANNED_EXTRA);
            }
            if (extras_.containsKey(CLOSED_EXTRA)) {
                closed = extras_.getBoolean(CLOSED_EXTRA);
            }
            if (extras_.containsKey(SHARE_EXTRA)) {
                // Read back with getSerializable and cast, so a value of another type stored under
                // this key throws ClassCastException.
                share = ((ShareBase) extras_.getSerializable(SHARE_EXTRA));
            }
            if (extras_.containsKey(TID_EXTRA)) {
                tid = extras_.getInt(TID_EXTRA);
            }
            if (extras_.containsKey(PID_EXTRA)) {
                pid = extras_.getInt(PID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so the fields follow the newest intent and not only the one from
        // creation.
        injectExtras_();
    }

    @Override
    void poatShare() {
        // Runs the parent's poatShare on a BackgroundExecutor worker with zero delay instead of on
        // the calling thread, so the parent implementation runs off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MultiShareActivity_.super.poatShare();
                } catch (Throwable e) {
                    // Passes any failure to the default uncaught exception handler so that it is
                    // reported instead of being lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent launcher. Each setter returns the builder so calls chain, e.g.
     * intent(ctx).tid(5).pid(7).start() puts 5 under "tid" and 7 under "pid".
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MultiShareActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, MultiShareActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context, so the fragment must already be
            // attached when the builder is created.
            super(fragment.getActivity(), MultiShareActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MultiShareActivity_.class);
            fragmentSupport_ = fragment;
        }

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

        /**
         * Each setter writes one extra under the key injectExtras_ reads; booleans and ints go in
         * as primitives to match the getBoolean and getInt calls there.
         */
        public MultiShareActivity_.IntentBuilder_ isManager(boolean isManager) {
            return super.extra(IS_MANAGER_EXTRA, isManager);
        }

        public MultiShareActivity_.IntentBuilder_ self(boolean self) {
            return super.extra(SELF_EXTRA, self);
        }

        public MultiShareActivity_.IntentBuilder_ isFavour(int isFavour) {
            return super.extra(IS_FAVOUR_EXTRA, isFavour);
        }

        public MultiShareActivity_.IntentBuilder_ orderType(int orderType) {
            return super.extra(ORDER_TYPE_EXTRA, orderType);
        }

        public MultiShareActivity_.IntentBuilder_ banned(boolean banned) {
            return super.extra(BANNED_EXTRA, banned);
        }

        public MultiShareActivity_.IntentBuilder_ closed(boolean closed) {
            return super.extra(CLOSED_EXTRA, closed);
        }

        /**
         * Read back with getSerializable in injectExtras_, so the object passed here must survive
         * that round trip as a ShareBase.
         */
        public MultiShareActivity_.IntentBuilder_ share(ShareBase share) {
            return super.extra(SHARE_EXTRA, share);
        }

        public MultiShareActivity_.IntentBuilder_ tid(int tid) {
            return super.extra(TID_EXTRA, tid);
        }

        public MultiShareActivity_.IntentBuilder_ pid(int pid) {
            return super.extra(PID_EXTRA, pid);
        }

    }

}
