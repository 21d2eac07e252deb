/*
 * Subclass of DetailInputFragment that wires the post input panel into the AndroidAnnotations
 * runtime, following the same steps as the forum page. onCreate installs this instance's notifier
 * and runs init_, which registers for view binding, reads the tid, isChat, hasAuth and isPrivate
 * arguments and fetches the API service. After onCreateView inflates post_detail_input_fragment,
 * onViewCreated triggers onViewChanged, which binds the input, emotion, picture and page views and
 * attaches click handlers before calling onAfterViews. onDestroyView clears the same fields, and
 * FragmentBuilder_ writes the arguments that init_ later reads.
 */
package com.duowan.bbs.bbs.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.common.base.ApiService_;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailInputFragment_ extends DetailInputFragment implements HasViews, OnViewChangedListener {
    /**
     * Keys written by the builder and read by injectFragmentArguments_; renaming one side alone
     * would silently drop that value.
     */
    public final static String HAS_AUTH_ARG = "hasAuth";
    public final static String IS_CHAT_ARG = "isChat";
    public final static String IS_PRIVATE_ARG = "isPrivate";
    public final static String TID_ARG = "tid";
    /**
     * Receives the listener registered in init_ and fires it from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs while this notifier is current, so its registration targets this instance,
        // and it runs before super.onCreate so arguments and apiService are set first; the
        // previous notifier is restored afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView; the bindings below guard against a
        // missing view.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates post_detail_input_fragment only when the superclass supplies no view;
        // attachToRoot is false because the fragment manager adds the view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.post_detail_input_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Every bound view is cleared once the view is destroyed, so the fragment keeps no
        // references to the dead view tree.
        super.onDestroyView();
        contentView_ = null;
        postLayout = null;
        pageLayout = null;
        inputLayout = null;
        pageText = null;
        send = null;
        editText = null;
        addMore = null;
        emotion = null;
        container = null;
        emotionLayout = null;
        viewPager = null;
        indicator = null;
        addMoreLayout = null;
        addPicLayout = null;
        picRecyclerView = null;
        picCountTextView = null;
        anonymousTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Unlike the forum page, no preferences object is created here; setup consists of
        // registration, arguments and the API service.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        apiService = ApiService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The notification comes after the superclass hook, so binding sees the finished view.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups yield null for ids not in the layout; emotionLayout, addMoreLayout and
        // addPicLayout are taken as plain views without a cast.
        postLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.postLayout));
        pageLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.pageLayout));
        inputLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.inputLayout));
        pageText = ((TextView) hasViews.internalFindViewById(R.id.pageText));
        send = ((TextView) hasViews.internalFindViewById(R.id.send));
        editText = ((EditText) hasViews.internalFindViewById(R.id.editText));
        addMore = ((ImageView) hasViews.internalFindViewById(R.id.addMore));
        emotion = ((ImageView) hasViews.internalFindViewById(R.id.emotion));
        container = ((FrameLayout) hasViews.internalFindViewById(R.id.container));
        emotionLayout = hasViews.internalFindViewById(R.id.emotionLayout);
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        indicator = ((MagicIndicator) hasViews.internalFindViewById(R.id.indicator));
        addMoreLayout = hasViews.internalFindViewById(R.id.addMoreLayout);
        addPicLayout = hasViews.internalFindViewById(R.id.addPicLayout);
        picRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.picRecyclerView));
        picCountTextView = ((TextView) hasViews.internalFindViewById(R.id.picCountTextView));
        anonymousTextView = ((TextView) hasViews.internalFindViewById(R.id.anonymousTextView));
        // The comment, add-picture and at buttons only get click handlers and are not stored as
        // fields.
        View view_commentText = hasViews.internalFindViewById(R.id.commentText);
        View view_addPicTextView = hasViews.internalFindViewById(R.id.addPicTextView);
        View view_atTextView = hasViews.internalFindViewById(R.id.atTextView);

        // Each handler is attached only when its view was found, so a layout without that id
        // simply has no handler.
        if (send != null) {
            send.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DetailInputFragment_.this.send();
                        }
                    });
        }

        if (view_commentText!= null) {
            view_commentText.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DetailInputFragment_.this.commentText();
                        }
                    });
        }

        if (view_addPicTextView != null) {
            view_addPicTextView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DetailInputFragment_.this.addPicTextView();
                        }
                    });
        }

        if (view_atTextView != null) {
            view_atTextView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DetailInputFragment_.this.atTextView();
                        }
                    });
        }

        if (anonymousTextView != null) {
            anonymousTextView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DetailInputFragment_.this.anonymousTextView();
                        }
                    });
        }

        if (pageText != null) {
            pageText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DetailInputFragment_.this.pageText();
                    }
                });
        }

        // Runs after every field and handler is in place, so the parent's setup code can use them.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Missing arguments or keys leave tid, isChat, hasAuth and isPrivate at their previous
        // values; hasAuth is read as an int, not a boolean.
        if (args != null) {
            if (args.containsKey(TID_ARG)) {
                tid = args.getInt(TID_ARG);
            }
            if (args.containsKey(IS_CHAT_ARG)) {
                isChat = args.getBoolean(IS_CHAT_ARG);
            }
            if (args.containsKey(HAS_AUTH_ARG)) {
                hasAuth = args.getInt(HAS_AUTH_ARG);
            }
            if (args.containsKey(IS_PRIVATE_ARG)) {
                isPrivate = args.getBoolean(IS_PRIVATE_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DetailInputFragment> {

        @Override
        public DetailInputFragment build() {
            // Always creates this subclass, because only it performs argument injection and view
            // binding, and passes it the Bundle built up by the setters.
            DetailInputFragment_ fragment_ = new DetailInputFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns the builder so calls can be chained, for example
         * builder().tid(id).isChat(false).build().
         */
        public FragmentBuilder_ tid(int tid) {
            args.putInt(TID_ARG, tid);
            return this;
        }

        public FragmentBuilder_ isChat(boolean isChat) {
            args.putBoolean(IS_CHAT_ARG, isChat);
            return this;
        }

        /**
         * Stored with putInt, matching the getInt read in injectFragmentArguments_.
         */
        public FragmentBuilder_ hasAuth(int hasAuth) {
            args.putInt(HAS_AUTH_ARG, hasAuth);
            return this;
        }

        public FragmentBuilder_ isPrivate(boolean isPrivate) {
            args.putBoolean(IS_PRIVATE_ARG, isPrivate);
            return this;
        }
    }
}
