/*
 * Shows one inline post image. The binder passes its URL list and gallery flag to each holder when
 * it creates it. The holder sets padding by image type and waits for the view to have a width
 * before loading. A tap opens the gallery at this image's position in the list.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.HostApi;
import com.duowan.bbs.R;
import com.duowan.bbs.bbs.FrescoTool;
import com.duowan.bbs.bbs.bean.PostImage;
import com.duowan.bbs.common.base.BaseBinder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;

public class PostImageViewBinder extends BaseBinder<PostImage, PostImageViewBinder.ViewHolder> {

    /**
     * Handed to holders in onCreateViewHolder, so setImageUrls reaches only holders created
     * afterwards. noOpenVideo behaves the same way.
     */
    private ArrayList<String> imageUrls;
    public boolean noOpenVideo;

    public PostImageViewBinder() {

    }

    public PostImageViewBinder(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.post_detail_image, parent, false);
        return new ViewHolder(root, imageUrls, noOpenVideo);
    }

    public static class ViewHolder extends BaseBinder.ViewHolder<PostImage> implements View.OnClickListener {

        SimpleDraweeView draweeView;
        private ArrayList<String> imageUrls;
        private boolean noOpenVideo;

        ViewHolder(View itemView, ArrayList<String> imageUrls, boolean noOpenVideo) {
            super(itemView);
            this.imageUrls = imageUrls;
            this.noOpenVideo = noOpenVideo;
            draweeView = f(R.id.draweeView);
            draweeView.setOnClickListener(this);
        }

        public void bindData(final PostImage data) {
            super.bindData(data);

            // GIFs get 4dp vertical padding and other images 12dp. Horizontal padding is 12dp in
            // both cases.
            final boolean isGif = data.url.endsWith("gif");
            int dp = isGif ? UIUtils.dip2px(4) : UIUtils.dip2px(12);
            itemView.setPadding(UIUtils.dip2px(12), dp, UIUtils.dip2px(12), dp);
            // Posted so it runs after layout, when itemView.getWidth() returns the measured width
            // instead of 0.
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    FrescoTool.setControllerListener(draweeView, data.url, itemView.getWidth(), isGif);
                }
            });

        }


        @Override
        public void onClick(View v) {
            // When noOpenVideo is true, taps do nothing.
            if (!noOpenVideo) {
                // With no list, the gallery gets a one-item list holding this image, opened at
                // index 0.
                if (imageUrls == null) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(data.url);
                    HostApi.toImageGallery(v.getContext(), list, 0);
                } else {
                    int index = imageUrls.indexOf(data.url);
                    // A URL missing from the list gives -1, which falls back to the first image.
                    index = index == -1 ? 0 : index;
                    HostApi.toImageGallery(v.getContext(), imageUrls, index);
                }
            }
        }
    }
}
