/*
 * Supplies the AndroidAnnotations wiring that PostCreateActivity needs at run time. It fills fid,
 * mustSetPostType, types and post from intent extras and creates the DraftPrefs_ and ApiService
 * objects. Once post_create_activity is set as content, it binds twenty view fields and seven
 * click handlers, then calls onAfterViews. onCreate keeps a strict order: state is injected before
 * the parent's onCreate and content is set after it, so the parent can rely on extras and beans
 * there, but views are ready only from onAfterViews. IntentBuilder_ writes the same four extra
 * keys to start the screen, optionally for a result.
 */
package com.duowan.bbs.bbs;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.response.ForumDisplayVar;
import com.duowan.bbs.bbs.response.PostDetail;
import com.duowan.bbs.bbs.widget.ImageEditText;
import com.duowan.bbs.common.base.ApiService_;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PostCreateActivity_ extends PostCreateActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared by IntentBuilder_ and injectExtras_; both sides must agree, or the field keeps
     * its default.
     */
    public static final String FID_EXTRA = "fid";
    public static final String MUST_SET_POST_TYPE_EXTRA = "mustSetPostType";
    public static final String TYPES_EXTRA = "types";
    public static final String POST_EXTRA = "post";
    /**
     * Per-activity notifier that the setContentView overloads fire, which leads to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so the registration in init_ attaches to it, and keeps the
        // previous one to restore right after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so draftPrefs, apiService and the extra fields are set when
        // the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the notifier is restored; the overridden setContentView then binds every view
        // and calls onAfterViews.
        setContentView(R.layout.post_create_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the assignment target decides T, so a wrong view type fails with
        // ClassCastException where the result is stored.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Created first in init_, so the draft preferences exist before the parent's onCreate.
        draftPrefs = new DraftPrefs_(this);
        // Attaches to the notifier that onCreate has just made current.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiService = ApiService_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the parent has set the content, so lookups in onViewChanged can find
        // the new views.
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
    public static PostCreateActivity_.IntentBuilder_ intent(Context context) {
        return new PostCreateActivity_.IntentBuilder_(context);
    }

    public static PostCreateActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PostCreateActivity_.IntentBuilder_(fragment);
    }

    public static PostCreateActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new PostCreateActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields without a cast, such as rootView, contentView, inputBar, emotionLayout and
        // addPicLayout, get their type from the field itself through the generic T.
        rootView = hasViews.internalFindViewById(R.id.rootView);
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        right = ((TextView) hasViews.internalFindViewById(R.id.right));
        contentView = hasViews.internalFindViewById(R.id.contentView);
        titleEditText = ((EditText) hasViews.internalFindViewById(R.id.titleEditText));
        contentEditText = ((ImageEditText) hasViews.internalFindViewById(R.id.contentEditText));
        inputBar = hasViews.internalFindViewById(R.id.inputBar);
        chooseTypeTextView = ((TextView) hasViews.internalFindViewById(R.id.chooseTypeTextView));
        atImageView = ((ImageView) hasViews.internalFindViewById(R.id.atImageView));
        emotionImageView = ((ImageView) hasViews.internalFindViewById(R.id.emotionImageView));
        pictureImageView = ((ImageView) hasViews.internalFindViewById(R.id.pictureImageView));
        anonymousImageView = ((ImageView) hasViews.internalFindViewById(R.id.anonymousImageView));
        draftImageView = ((ImageView) hasViews.internalFindViewById(R.id.draftImageView));
        container = ((FrameLayout) hasViews.internalFindViewById(R.id.container));
        emotionLayout = hasViews.internalFindViewById(R.id.emotionLayout);
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        indicator = ((MagicIndicator) hasViews.internalFindViewById(R.id.indicator));
        addPicLayout = hasViews.internalFindViewById(R.id.addPicLayout);
        picRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.picRecyclerView));
        picCountTextView = ((TextView) hasViews.internalFindViewById(R.id.picCountTextView));
        // back has no field; it is looked up only so that a listener can be attached to it.
        View view_back = hasViews.internalFindViewById(R.id.back);
        // Each listener is attached only if its view exists, so a layout without one of these ids
        // has no handler for it and raises no error.
        if (right!= null) {
            right.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    right();
                }

            }
            );
        }
        if (pictureImageView!= null) {
            pictureImageView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    pictureImageView();
                }

            }
            );
        }
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    back();
                }

            }
            );
        }
        if (chooseTypeTextView!= null) {
            chooseTypeTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Unlike the other handlers, this one passes on the clicked view, which is the
                    // chooser TextView itself.
                    chooseTypeTextView(view);
                }

            }
            );
        }
        if (draftImageView!= null) {
            draftImageView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    draftImageView();
                }

            }
            );
        }
        if (atImageView!= null) {
            atImageView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    atImageView();
                }

            }
            );
        }
        if (anonymousImageView!= null) {
            anonymousImageView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    anonymousImageView();
                }

            }
            );
        }
        // Called last, after all twenty fields and every listener are in place.
        onAfterViews();
    }

    /**
     * Returns early when the intent carries no extras; otherwise each key that is present
     * overwrites its field, and absent keys leave prior values in place.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ == null) {
            return;
        }
        if (extras_.containsKey(FID_EXTRA)) {
            fid = extras_.getInt(FID_EXTRA);
        }
        if (extras_.containsKey(MUST_SET_POST_TYPE_EXTRA)) {
            mustSetPostType = extras_.getBoolean(MUST_SET_POST_TYPE_EXTRA);
        }
        if (extras_.containsKey(TYPES_EXTRA)) {
            // Unchecked cast of the stored list: element types are not checked here, so items of
            // another type would fail only when an element is used.
            types = ((ArrayList<ForumDisplayVar.TypeItem> ) extras_.getSerializable(TYPES_EXTRA));
        }
        if (extras_.containsKey(POST_EXTRA)) {
            // Cast from getSerializable; a different type under this key throws
            // ClassCastException.
            post = ((PostDetail.ForumPost) extras_.getSerializable(POST_EXTRA));
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so the fields follow the newest intent.
        injectExtras_();
    }

    /**
     * Fluent launcher; each setter returns the builder, e.g.
     * intent(ctx).fid(3).mustSetPostType(true) puts 3 under "fid" and true under
     * "mustSetPostType".
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PostCreateActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, PostCreateActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context, so the fragment must be attached
            // when this runs.
            super(fragment.getActivity(), PostCreateActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PostCreateActivity_.class);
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
         * Each setter writes one extra under the key that injectExtras_ reads back with the
         * matching getter.
         */
        public PostCreateActivity_.IntentBuilder_ fid(int fid) {
            return super.extra(FID_EXTRA, fid);
        }

        public PostCreateActivity_.IntentBuilder_ mustSetPostType(boolean mustSetPostType) {
            return super.extra(MUST_SET_POST_TYPE_EXTRA, mustSetPostType);
        }

        /**
         * injectExtras_ reads this back with getSerializable and an unchecked cast to a list of
         * TypeItem.
         */
        public PostCreateActivity_.IntentBuilder_ types(ArrayList<ForumDisplayVar.TypeItem> types) {
            return super.extra(TYPES_EXTRA, types);
        }

        public PostCreateActivity_.IntentBuilder_ post(PostDetail.ForumPost post) {
            return super.extra(POST_EXTRA, post);
        }

    }

}
