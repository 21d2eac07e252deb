/*
 * Shows a post's video as a cover image that opens the video when tapped. The binder passes its
 * noOpenVideo flag to each holder it creates. bindData loads data.cover through a Fresco
 * controller whose listener resizes the cover view once the real image size is known, and onClick
 * chooses between a web view and the video player based on the URL.
 */
package com.duowan.bbs.bbs.binder;

import android.graphics.drawable.Animatable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.HostApi;
import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.PostVideo;
import com.duowan.bbs.common.base.BaseBinder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class PostVideoViewBinder extends BaseBinder<PostVideo, PostVideoViewBinder.ViewHolder> {

    /**
     * Read only when a holder is created, so changing it later affects only holders built
     * afterwards; when true, taps on the cover do nothing.
     */
    public boolean noOpenVideo;
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root =  inflater.inflate(R.layout.post_detail_video, parent, false);
        return new ViewHolder(root, noOpenVideo);
    }

    static class ViewHolder extends BaseBinder.ViewHolder<PostVideo> implements  View.OnClickListener{

        SimpleDraweeView coverDrawee;
        private boolean noOpenVideo;

        ViewHolder(View itemView, boolean noOpenVideo) {
            super(itemView);
            this.noOpenVideo = noOpenVideo;
            coverDrawee= (SimpleDraweeView) f(R.id.coverDrawee);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(PostVideo data) {
            super.bindData(data);


            // The cover's pixel size is unknown until Fresco has loaded it, so the view is resized
            // in onFinalImageSet rather than here.
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(new BaseControllerListener<ImageInfo>(){
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            resetCoverLayout(imageInfo.getWidth(), imageInfo.getHeight());
                            super.onFinalImageSet(id, imageInfo, anim);
                        }
                    })
                    .setUri(data.cover)
                    .build();

            coverDrawee.setController(draweeController);

        }

        // Fit the cover to the screen's shorter side, keeping the aspect ratio but never taller than it is wide
        private void resetCoverLayout(int width, int height) {
            DisplayMetrics dm = itemView.getResources().getDisplayMetrics();
            int size =  Math.min(dm.widthPixels, dm.heightPixels);
            // Example: on a 1080x1920 screen size is 1080; a 640x360 cover gives 1080*360/640 =
            // 607 px high, while a 400x800 cover gives 2160, which the check below caps at 1080.
            int mHeight = size * height / width;
            if(mHeight > size) {
                mHeight =size;
            }

            coverDrawee.getLayoutParams().width = size;
            coverDrawee.getLayoutParams().height = mHeight;
            // Setting the params object again makes the view lay itself out anew; changing its
            // fields alone would not.
            coverDrawee.setLayoutParams(coverDrawee.getLayoutParams());
        }

        @Override
        public void onClick(View v) {
            if(!noOpenVideo) {
                // URLs containing ".html" are opened as pages in a web view; any other URL goes to
                // the video player together with the cover URL.
                if(data.videoUrl.indexOf(".html") !=-1) {
                    HostApi.toWebView(data.videoUrl);
                } else {
                    HostApi.toVideo(v.getContext(), data.cover, data.videoUrl);
                }
            }
        }
    }
}
