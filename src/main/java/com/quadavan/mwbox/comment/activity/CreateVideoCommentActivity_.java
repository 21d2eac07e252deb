/*
 * Completes CreateVideoCommentActivity by adding what its annotations ask for: view binding, click
 * listeners, intent extras, saved-state handling and thread dispatch. Setup runs in a fixed order.
 * init_ injects services and extras and restores saved lists before super.onCreate, then
 * setContentView triggers onViewChanged, which binds the views and calls doAfterViews.
 * showProgressMsg is sent to the UI thread and compressPics to a background executor.
 * IntentBuilder_ lets callers build the launching Intent using the same extra keys that
 * injectExtras_ reads.
 */
package com.quadavan.mwbox.comment.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApiService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreateVideoCommentActivity_
    extends CreateVideoCommentActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These key strings must match the ones used by IntentBuilder_ and read by injectExtras_.
     */
    public static final String BID_EXTRA = "bid";
    public static final String REPLY_HINT_EXTRA = "replyHint";
    public static final String TYPE_EXTRA = "type";
    public static final String VIDEO_TITLE_EXTRA = "videoTitle";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier while init_ and super.onCreate run, so listeners
        // registered then are attached here. The previous notifier is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate. The call goes through the override below
        // and ends in onViewChanged.
        setContentView(R.layout.comment_layout_video_comment);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        mApiService = MApiService_.getInstance_(this);
        // Extras are read before the saved state is restored. Both complete before the views are
        // bound.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content-view variant tells registered listeners that the views exist, which
        // triggers onViewChanged.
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

    public static CreateVideoCommentActivity_.IntentBuilder_ intent(Context context) {
        return new CreateVideoCommentActivity_.IntentBuilder_(context);
    }

    public static CreateVideoCommentActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CreateVideoCommentActivity_.IntentBuilder_(fragment);
    }

    public static CreateVideoCommentActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CreateVideoCommentActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever view type the caller expects; a wrong type fails only at the
        // caller's assignment.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        inputEt = ((EditText) hasViews.internalFindViewById(R.id.inputEt));
        bottomLl = ((LinearLayout) hasViews.internalFindViewById(R.id.bottomLl));
        // Layout ids that are absent leave the matching field null, and the null checks below then
        // skip that field's listener.
        rootLl = ((View) hasViews.internalFindViewById(R.id.rootLl));
        outsideV = ((View) hasViews.internalFindViewById(R.id.outsideV));
        submitTv = ((TextView) hasViews.internalFindViewById(R.id.submitTv));
        picsFl = ((FrameLayout) hasViews.internalFindViewById(R.id.picsFl));
        selectedSdv = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.selectedSdv));
        cleanIv = ((ImageView) hasViews.internalFindViewById(R.id.cleanIv));
        picIv = ((ImageView) hasViews.internalFindViewById(R.id.picIv));
        picCntTv = ((TextView) hasViews.internalFindViewById(R.id.picCntTv));
        videoNameTv = ((TextView) hasViews.internalFindViewById(R.id.videoNameTv));
        barNameTv = ((TextView) hasViews.internalFindViewById(R.id.barNameTv));
        selectBarCb = ((CheckBox) hasViews.internalFindViewById(R.id.selectBarCb));
        // Each click is forwarded to the same-named method on the activity.
        if (outsideV!= null) {
            outsideV.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CreateVideoCommentActivity_.this.outsideV();
                }

            });
        }
        if (picIv!= null) {
            picIv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CreateVideoCommentActivity_.this.picIv();
                }

            });
        }
        if (cleanIv!= null) {
            cleanIv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CreateVideoCommentActivity_.this.cleanIv();
                }

            });
        }
        if (submitTv!= null) {
            submitTv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CreateVideoCommentActivity_.this.submitTv();
                }

            });
        }
        // Runs only after every view field is assigned, so code it reaches can use the views.
        doAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Keys that are absent keep their field defaults: bid and type stay 0, and the strings
        // stay null.
        if (extras_!= null) {
            if (extras_.containsKey(REPLY_HINT_EXTRA)) {
                replyHint = extras_.getString(REPLY_HINT_EXTRA);
            }
            if (extras_.containsKey(BID_EXTRA)) {
                bid = extras_.getLong(BID_EXTRA);
            }
            if (extras_.containsKey(TYPE_EXTRA)) {
                type = extras_.getInt(TYPE_EXTRA);
            }
            if (extras_.containsKey(VIDEO_TITLE_EXTRA)) {
                videoTitle = extras_.getString(VIDEO_TITLE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent re-reads the extras, so bid, type and the titles follow the newest
        // intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists are written so a recreated activity keeps the selected pictures.
        outState.putStringArrayList("selectPis", selectPis);
        outState.putStringArrayList("uploadPis", uploadPis);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // A missing key yields null; doBaseAfterViews then starts an empty selection and
            // resets uploadPis.
            selectPis = savedInstanceState.getStringArrayList("selectPis");
            uploadPis = savedInstanceState.getStringArrayList("uploadPis");
        }
    }

    @Override
    void showProgressMsg(final String msg) {
        // Queues the parent method on the main thread with no delay, so background work such as
        // compressPics can call this method.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CreateVideoCommentActivity_.super.showProgressMsg(msg);
            }

        }, 0L);
    }

    @Override
    void compressPics() {
        // Runs the compression loop on a background executor so the UI thread stays free.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    CreateVideoCommentActivity_.super.compressPics();
                } catch (Throwable e) {
                    // Throwables from the loop are handed to the thread's default
                    // uncaught-exception handler instead of being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CreateVideoCommentActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on which constructor was used. startForResult
         * uses it to start the screen from the fragment.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CreateVideoCommentActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CreateVideoCommentActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CreateVideoCommentActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes priority, then a framework fragment, then an Activity
            // context. Any other context starts the activity without a result, so requestCode is
            // not used. The support-fragment path does not pass lastOptions.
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
            // Returned so the caller can chain follow-up work, such as a transition, on the same
            // context.
            return new PostActivityStarter(context);
        }

        public CreateVideoCommentActivity_.IntentBuilder_ replyHint(String replyHint) {
            // Each setter writes under the key the activity reads, for example bid(42) is read
            // back into the bid field as 42.
            return super.extra("replyHint", replyHint);
        }

        public CreateVideoCommentActivity_.IntentBuilder_ bid(long bid) {
            return super.extra("bid", bid);
        }

        public CreateVideoCommentActivity_.IntentBuilder_ type(int type) {
            return super.extra("type", type);
        }

        public CreateVideoCommentActivity_.IntentBuilder_ videoTitle(String videoTitle) {
            return super.extra("videoTitle", videoTitle);
        }

    }

}
