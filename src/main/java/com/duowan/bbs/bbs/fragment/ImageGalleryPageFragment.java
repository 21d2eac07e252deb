/*
 * Shows one zoomable image for a gallery page, loading the URL passed to newInstance through
 * Fresco. A URL ending in ".thumb.jpg" is treated as a thumbnail. Once a thumbnail has been
 * displayed, the controller listener checks the disk cache for the full-size image and swaps it in
 * if it is there. A ShowOriginEvent for this page's position also loads the full-size image.
 * Loading a full-size URL posts OriginShownEvent and uses the thumbnail as a low-res placeholder.
 * A single tap ends the screen through back navigation, and event subscriptions last from
 * onViewCreated to onDestroyView.
 */
package com.duowan.bbs.bbs.fragment;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.bbs.ImageGalleryActivity;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.gestures.GestureDetector;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.samples.gestures.TransformGestureDetector;
import com.facebook.samples.zoomable.DefaultZoomableController;
import com.facebook.samples.zoomable.ZoomableDraweeView;

import de.greenrobot.event.EventBus;

public class ImageGalleryPageFragment extends Fragment {
    ZoomableDraweeView mImageView;
    GestureDetector mGestureDetector;
    static final String POSITION = "position";
    static final String URL = "url";
    /**
     * Suffix that marks a thumbnail; the full-size URL is the same string without it, e.g.
     * "p/a.jpg.thumb.jpg" pairs with "p/a.jpg".
     */
    static final String THUMB = ".thumb.jpg";
    /**
     * Page index of this fragment, compared against the position carried by gallery events.
     */
    int mPosition;
    /**
     * URL currently shown; loadImage reassigns it, so after switching to the full-size image the
     * thumbnail checks below stop matching.
     */
    String mUrl;
    boolean mFocus;

    public static ImageGalleryPageFragment newInstance(int position, String url) {
        ImageGalleryPageFragment fragment = new ImageGalleryPageFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read here so both fields are set before onCreateView and onViewCreated
        // call loadImage.
        mPosition = getArguments().getInt(POSITION);
        mUrl = getArguments().getString(URL);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built from the container's context, so this needs a non-null container.
        ZoomableDraweeView imageView = new ZoomableDraweeView(container.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Used only for tap detection; a click pops the screen through onBackPressed and reports
        // the click as handled.
        mGestureDetector = GestureDetector.newInstance(getContext());
        mGestureDetector.setClickListener(new GestureDetector.ClickListener() {
            @Override
            public boolean onClick() {
                getActivity().onBackPressed();
                return true;
            }
        });

        mImageView = imageView;
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setProgressBarImage(new ProgressBarDrawable())
                .build();
        imageView.setHierarchy(hierarchy);
        // Every touch goes to both the tap detector and the zoom logic, and returning true keeps
        // the view receiving the rest of the gesture.
        imageView.setZoomableController(new DefaultZoomableController(TransformGestureDetector.newInstance()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                super.onTouchEvent(event);
                // Always consume the event.
                return true;
            }
        });
        return imageView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Sticky registration delivers the most recent sticky event of each subscribed type at
        // once, so a page created after a page change still gets the current PageChangedEvent.
        EventBus.getDefault().registerSticky(this);
        loadImage(mUrl);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so events stop reaching a fragment whose
        // view is gone.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ImageGalleryActivity.PageChangedEvent event) {
        mFocus = event.position == mPosition;
    }

    public void onEventMainThread(ImageGalleryActivity.ShowOriginEvent event) {
        // Acts only for this page and only while a thumbnail is showing; once the full-size URL is
        // loaded, repeated events do nothing.
        if (event.position == mPosition && isThumbUrl(mUrl)) {
            loadImage(getOriginUrl(mUrl));
        }
    }

    /**
     * Shared by every controller that loadImage builds, so it runs after each final image is set.
     */
    ControllerListener mControllerListener = new BaseControllerListener<ImageInfo>() {

        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                                    @Nullable Animatable anim) {
            if (isThumbUrl(mUrl)) {
                // The cache lookup is asynchronous; it checks only the disk cache and never starts
                // a download.
                DataSource<Boolean> t = Fresco.getImagePipeline().isInDiskCache(Uri.parse(getOriginUrl(mUrl)));
                DataSubscriber<Boolean> diskSource = new BaseDataSubscriber<Boolean>() {

                    @Override
                    protected void onNewResultImpl(DataSource<Boolean> dataSource) {
                        // The result is read only when finished; true means the full-size file is
                        // already on disk.
                        if (dataSource.isFinished() && dataSource.getResult()) {
                            loadImage(getOriginUrl(mUrl));
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<Boolean> dataSource) {

                    }
                };
                // Results arrive on the UI thread, so loadImage can replace the view's controller
                // from the callback.
                t.subscribe(diskSource, UiThreadImmediateExecutorService.getInstance());
            }
        }
    };

    void loadImage(String url) {
        // Set first because the request below is built from mUrl and the listener reads it later.
        mUrl = url;
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        if (!isThumbUrl(url)) {
            // For a full-size URL, the thumbnail URL (url + THUMB) is shown until the full image
            // arrives.
            builder.setLowResImageRequest(ImageRequest.fromUri(Uri.parse(url + THUMB)));
        }

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri
                .parse(mUrl)).setResizeOptions(new ResizeOptions(4096, 4096)).build();
        builder.setImageRequest(request)
                .setAutoPlayAnimations(true)
                .setOldController(mImageView.getController())
                .setControllerListener(mControllerListener);
        mImageView.setController(builder.build());

        if (!isThumbUrl(url)) {
            // Announced only when a full-size image is requested, together with this page's
            // position.
            EventBus.getDefault().post(new ImageGalleryActivity.OriginShownEvent(mPosition));
        }
    }

    public static boolean isThumbUrl(String url) {
        // The url must be non-null; the check is a plain suffix match.
        return url.endsWith(THUMB);
    }

    public static String getOriginUrl(String url) {
        // Strips the suffix by length: "x.jpg.thumb.jpg" (15 chars) minus 10 gives "x.jpg"; any
        // other URL is returned unchanged.
        return isThumbUrl(url) ? url.substring(0, url.length() - THUMB.length()) : url;
    }
}
