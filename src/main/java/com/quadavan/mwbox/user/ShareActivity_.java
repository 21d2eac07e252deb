/*
 * Subclass that binds ShareActivity to its layout, injects the share extra, wires the click
 * handlers and runs poatShare on a background executor. onCreate installs this instance's
 * view-change notifier around init_, which registers the activity as a listener, injects extras
 * and calls onAfterInject. The later setContentView fires onViewChanged, which looks up views,
 * attaches listeners and calls doAfterViews last. IntentBuilder_ puts the share extra on the
 * launch intent and starts the activity from a context, a framework fragment or a support
 * fragment.
 */
package com.quadavan.mwbox.user;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.social.ShareBase;
import com.quadavan.mwbox.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShareActivity_
    extends ShareActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The same key is used to put the ShareBase in IntentBuilder_.share and to read it back in
     * injectExtras_.
     */
    public final static String SHARE_EXTRA = "share";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration in init_ land on it; the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so share is set before any view code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overridden setContentView fires onViewChanged, so fields, listeners and doAfterViews
        // are all handled from this call.
        setContentView(R.layout.user_activity_share);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a view of another type fails only when the caller assigns it.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        onAfterInject();
    }

    /**
     * Each setContentView overload notifies, so views are rebound whichever form sets the layout.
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

    public static ShareActivity_.IntentBuilder_ intent(Context context) {
        return new ShareActivity_.IntentBuilder_(context);
    }

    public static ShareActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ShareActivity_.IntentBuilder_(fragment);
    }

    public static ShareActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ShareActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views missing from the layout come back null; listeners are attached only to views that
        // were found.
        outsideV = hasViews.internalFindViewById(R.id.outsideV);
        roolRl = hasViews.internalFindViewById(R.id.roolRl);
        favTxt = ((TextView) hasViews.internalFindViewById(R.id.favTxt));
        zanTxt = ((TextView) hasViews.internalFindViewById(R.id.zanTxt));
        View view_weiboTxt = hasViews.internalFindViewById(R.id.weiboTxt);
        View view_wechatTxt = hasViews.internalFindViewById(R.id.wechatTxt);
        View view_wechatCircleTxt = hasViews.internalFindViewById(R.id.wechatCircleTxt);
        View view_qqTxt = hasViews.internalFindViewById(R.id.qqTxt);
        View view_qzoneTxt = hasViews.internalFindViewById(R.id.qzoneTxt);
        View view_linkTxt = hasViews.internalFindViewById(R.id.linkTxt);
        View view_cancelTxt = hasViews.internalFindViewById(R.id.cancelTxt);
        if (view_weiboTxt!= null) {
            view_weiboTxt.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShareActivity_.this.weiboTxt(view);
                }

            });
        }
        if (view_wechatTxt!= null) {
            view_wechatTxt.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShareActivity_.this.wechatTxt(view);
                }

            });
        }
        if (view_wechatCircleTxt!= null) {
            view_wechatCircleTxt.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShareActivity_.this.wechatCircleTxt(view);
                }

            });
        }
        if (view_qqTxt!= null) {
            view_qqTxt.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShareActivity_.this.qqTxt(view);
                }

            });
        }
        if (view_qzoneTxt!= null) {
            view_qzoneTxt.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShareActivity_.this.qzoneTxt(view);
                }

            });
        }
        if (view_linkTxt!= null) {
            view_linkTxt.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShareActivity_.this.linkTxt(view);
                }

            });
        }
        // favTxt, zanTxt and outsideV use the fields just assigned, as both bound views and click
        // targets.
        if (favTxt!= null) {
            favTxt.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShareActivity_.this.favTxt();
                }

            });
        }
        if (zanTxt!= null) {
            zanTxt.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShareActivity_.this.zanTxt();
                }

            });
        }
        if (outsideV!= null) {
            outsideV.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShareActivity_.this.outsideV();
                }

            });
        }
        if (view_cancelTxt!= null) {
            view_cancelTxt.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShareActivity_.this.cancelTxt();
                }

            });
        }
        // Called last, once every field and listener is in place.
        doAfterViews();
    }

    private void injectExtras_() {
        // A missing bundle or key leaves share unchanged, which is null on first creation.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SHARE_EXTRA)) {
                share = ((ShareBase) extras_.getSerializable(SHARE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent reloads share from the new extras.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void poatShare() {
        // Hands poatShare's body to BackgroundExecutor instead of running it on the caller's
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ShareActivity_.super.poatShare();
                } catch (Throwable e) {
                    // Any throwable from the body goes to the default uncaught exception handler;
                    // poatShare itself catches only exceptions from the image step and from
                    // postShare.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ShareActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on which constructor was used.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ShareActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity supplies the context, so the fragment must be attached when the builder
            // is made.
            super(fragment.getActivity(), ShareActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ShareActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes precedence, then a framework fragment, then an Activity
            // context; a plain context starts the activity without a result, ignoring requestCode.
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
         * Stores the ShareBase under SHARE_EXTRA and returns the builder for chaining.
         */
        public ShareActivity_.IntentBuilder_ share(ShareBase share) {
            return super.extra(SHARE_EXTRA, share);
        }

    }

}
