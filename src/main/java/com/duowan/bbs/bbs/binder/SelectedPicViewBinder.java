/*
 * Shows the pictures a user has picked as thumbnails, each with a delete button. The binder hands
 * its OnItemClickListener to each holder through a chained setter right after construction.
 * bindData loads the local file through Fresco, and clicks on the whole item or on the delete icon
 * are reported to the listener with the holder's current adapter position.
 */
package com.duowan.bbs.bbs.binder;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duowan.bbs.R;
import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.selectpic.bean.ImageItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class SelectedPicViewBinder extends BaseBinder<ImageItem, SelectedPicViewBinder.ViewHolder> {
    OnItemClickListener onItemClickListener;

    /**
     * Positions come from getAdapterPosition at click time, which RecyclerView returns as
     * NO_POSITION (-1) when the item's position is not yet known, for example right after a data
     * change.
     */
    public interface OnItemClickListener {
        void onDeleteClick(int position);

        void onItemClick(int position);
    }

    public SelectedPicViewBinder(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.selected_pic_item, parent, false);

        return new ViewHolder(root).setOnItemClickListener(onItemClickListener);
    }


    static class ViewHolder extends BaseBinder.ViewHolder<ImageItem> implements View.OnClickListener {

        /**
         * These initializers run after the superclass constructor and before the constructor body,
         * which is why delete is already set when its click listener is attached.
         */
        SimpleDraweeView draweeView = (SimpleDraweeView) f(R.id.draweeView);
        ImageView delete = (ImageView) f(R.id.delete);
        OnItemClickListener onItemClickListener;

        ViewHolder(View itemView) {
            super(itemView);
            delete.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public SelectedPicViewBinder.ViewHolder setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        @Override
        public void bindData(ImageItem data) {
            super.bindData(data);
            // The path is turned into a file URI, and ResizeOptions asks Fresco to decode at no
            // more than about 4096x4096, which bounds bitmap memory for large photos.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file:///" + data.path))
                    .setResizeOptions(new ResizeOptions(4096, 4096))
                    .build();
            // Passing the old controller lets Fresco reuse it when the holder is rebound;
            // animations are not auto-played, so animated images stay still.
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setAutoPlayAnimations(false)
                    .setOldController(draweeView.getController())
                    .build();
            draweeView.setController(draweeController);

        }

        @Override
        public void onClick(View v) {
             // The row and its delete icon share this listener, so the clicked view's identity
             // decides which callback runs.
             if(v == itemView) {
                 if(onItemClickListener != null) {
                     onItemClickListener.onItemClick(getAdapterPosition());
                 }
            } else if(v == delete) {
                 if(onItemClickListener != null) {
                     onItemClickListener.onDeleteClick(getAdapterPosition());
                 }
            }
        }
    }


}
