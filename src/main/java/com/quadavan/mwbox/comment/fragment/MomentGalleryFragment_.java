/*
 * Concrete MomentGalleryFragment that copies its arguments into fields, binds views and click
 * handlers, and sends showToast to the UI thread and savePicture to a background thread. onCreate
 * installs this instance's notifier while init_ registers the fragment and reads the Bundle.
 * onCreateView inflates the layout if the parent returns none. onViewCreated then fires
 * onViewChanged, which binds fields, attaches listeners and finally calls doAfterViews.
 * FragmentBuilder_ writes arguments under the same keys injectFragmentArguments_ reads, and
 * onDestroyView drops view references.
 */
package com.quadavan.mwbox.comment.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.support.widget.ViewPagerFixed;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MomentGalleryFragment_
    extends MomentGalleryFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These key strings match the literals used by the builder and by injectFragmentArguments_.
     */
    public static final String CURR_INDEX_ARG = "currIndex";
    public static final String IS_DEL_ARG = "isDel";
    public static final String IS_DOWNLOAD_ARG = "isDownload";
    public static final String IS_SET_COVER_ARG = "isSetCover";
    public static final String PICS_ARG = "pics";
    /**
     * Per-instance notifier. onViewCreated uses it to trigger view binding.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration in init_ lands on it. The previous
        // notifier is restored after super.onCreate so other registrations are not redirected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so lookups return null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // The parent's view is used when it returns one. Otherwise the layout is inflated with
        // attachToRoot false, leaving attachment to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.box_moment_photo_album_gallery, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears all view fields so destroyed views are not held. onViewChanged binds them again
        // for the next view.
        contentView_ = null;
        viewpager = null;
        btn_del = null;
        btn_cover = null;
        btn_download = null;
        pageTv = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read in onCreate, before any view exists, so doAfterViews already sees
        // them.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to wait until the fragment's view exists, so it starts here.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MomentGalleryFragment_.FragmentBuilder_ builder() {
        return new MomentGalleryFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null when the layout lacks the id, and the listener blocks below skip
        // null views.
        viewpager = ((ViewPagerFixed) hasViews.internalFindViewById(R.id.viewpager));
        btn_del = ((Button) hasViews.internalFindViewById(R.id.btn_del));
        btn_cover = ((Button) hasViews.internalFindViewById(R.id.btn_cover));
        btn_download = ((Button) hasViews.internalFindViewById(R.id.btn_download));
        pageTv = ((TextView) hasViews.internalFindViewById(R.id.pageTv));
        // The back view has no field; only its click is wired, to back().
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (btn_del!= null) {
            btn_del.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MomentGalleryFragment_.this.btn_del();
                }

            }
            );
        }
        if (btn_download!= null) {
            btn_download.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MomentGalleryFragment_.this.btn_download();
                }

            }
            );
        }
        if (btn_cover!= null) {
            btn_cover.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MomentGalleryFragment_.this.btn_cover();
                }

            }
            );
        }
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MomentGalleryFragment_.this.back();
                }

            }
            );
        }
        // Runs last, once every field is bound and every listener is attached.
        doAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A field is overwritten only when its key is present. Otherwise its initializer
            // stays, such as true for isDel and isSetCover.
            if (args_.containsKey("pics")) {
                pics = args_.getStringArrayList("pics");
            }
            if (args_.containsKey("currIndex")) {
                currIndex = args_.getInt("currIndex");
            }
            if (args_.containsKey("isDel")) {
                isDel = args_.getBoolean("isDel");
            }
            if (args_.containsKey("isSetCover")) {
                isSetCover = args_.getBoolean("isSetCover");
            }
            if (args_.containsKey("isDownload")) {
                isDownload = args_.getBoolean("isDownload");
            }
        }
    }

    @Override
    void showToast(final String str) {
        // Posts the parent's toast to the UI thread with zero delay, so the background savePicture
        // can call it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MomentGalleryFragment_.super.showToast(str);
            }

        }
        , 0L);
    }

    @Override
    void savePicture(final String ulr) {
        // Runs the parent's savePicture on a background task. Any Throwable that escapes goes to
        // the thread's default uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MomentGalleryFragment_.super.savePicture(ulr);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MomentGalleryFragment_.FragmentBuilder_, MomentGalleryFragment>
    {


        @Override
        public MomentGalleryFragment build() {
            // Builds this subclass, not the declared base type, so argument injection and view
            // binding take effect.
            MomentGalleryFragment_ fragment_ = new MomentGalleryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public MomentGalleryFragment_.FragmentBuilder_ pics(ArrayList<String> pics) {
            args.putStringArrayList("pics", ((ArrayList<String> ) pics));
            return this;
        }

        public MomentGalleryFragment_.FragmentBuilder_ currIndex(int currIndex) {
            args.putInt("currIndex", currIndex);
            return this;
        }

        public MomentGalleryFragment_.FragmentBuilder_ isDel(boolean isDel) {
            args.putBoolean("isDel", isDel);
            return this;
        }

        public MomentGalleryFragment_.FragmentBuilder_ isSetCover(boolean isSetCover) {
            args.putBoolean("isSetCover", isSetCover);
            return this;
        }

        public MomentGalleryFragment_.FragmentBuilder_ isDownload(boolean isDownload) {
            args.putBoolean("isDownload", isDownload);
            return this;
        }

    }

}
