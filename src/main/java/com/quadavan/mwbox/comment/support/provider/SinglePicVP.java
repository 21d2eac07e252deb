/*
 * Binds one picture entry into a drawee view whose aspect ratio follows the width and height read
 * from the picture's URL, and loads it through Fresco at a reduced decode size. Tapping the
 * picture hands the entry to CommentApi.openNotePic. The note and comment rows register this
 * provider when a note has exactly one picture.
 */
package com.quadavan.mwbox.comment.support.provider;

import android.net.Uri;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quadavan.library.util.UrlStringUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.CommentApi;
import com.quadavan.mwbox.comment.db.local.MutilPic;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;

public class SinglePicVP extends AbsItemViewProvider<MutilPic, SinglePicVP.ViewHolder> {

    @Override
    public int resId() {
        return R.layout.comment_item_mutilpic;
    }

    @Override
    protected ViewHolder newInstance(View view) {
        return new ViewHolder(view);
    }


    public class ViewHolder extends AbsViewHolder<MutilPic> {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public SimpleDraweeView picIv;

        @Override
        public void initView() {
            picIv = findView(R.id.picIv);
            // The listener is set once and reads itemValue at tap time, so it follows whichever
            // entry was bound most recently.
            picIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentApi.getInstance().openNotePic(v.getContext(), itemValue, false, false, false);
                }
            });
        }

        @Override
        public void toView(MutilPic data) {
            String imageUrl = data.getPic();
            int[] size = UrlStringUtils.getSizeByURL(imageUrl);
            // Unless both dimensions are positive, the ratio stays 1, a square. A 1200x600 URL
            // gives ratio 2, so the view is half as tall as it is wide.
            float ratio = 1;
            if (size[0] > 0 && size[1] > 0) {
                ratio = (float) size[0] / (float) size[1];
            }
            picIv.setAspectRatio(ratio);
            // ResizeOptions(480, 480) asks Fresco to decode the image down toward 480px rather
            // than at full resolution.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                    .setResizeOptions(new ResizeOptions(480, 480))
                    .build();

            // Passing the old controller lets Fresco reuse it when the holder is rebound to a
            // different picture.
            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(picIv.getController()).build();
            picIv.setController(controller);
        }
    }

}
