/*
 * Shows one picture of a multi-picture item as a tile loaded through Fresco, and opens the picture
 * viewer for the bound item on tap.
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
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.CommentApi;
import com.quadavan.mwbox.comment.db.local.MutilPic;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;

public class MutilPicVP extends AbsItemViewProvider<MutilPic, MutilPicVP.ViewHolder> {

    @Override
    public int resId() {
        return R.layout.comment_item_mutilpic;
    }

    @Override
    protected ViewHolder newInstance(View view) {
        return new ViewHolder(view);
    }

    public class ViewHolder extends AbsViewHolder<MutilPic> {

        public SimpleDraweeView picIv;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            picIv = (SimpleDraweeView) findView(R.id.picIv);
            picIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the item bound at tap time together with three false flags.
                    CommentApi.getInstance().openNotePic(v.getContext(), itemValue, false, false, false);
                }
            });
        }

        @Override
        public void toView(MutilPic data) {
            // Fresco's aspect ratio is width over height, so the tile is slightly wider than tall.
            picIv.setAspectRatio(1.05f);
            // ResizeOptions makes Fresco decode a downsized bitmap of about 184 by 184 rather than
            // the full image.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(data.getPic()))
                    .setResizeOptions(new ResizeOptions(184, 184))
                    .build();
            // Passing the old controller lets Fresco reuse it when a recycled holder is rebound.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(picIv.getController())
                    .build();
            picIv.setController(controller);
        }
    }
}
