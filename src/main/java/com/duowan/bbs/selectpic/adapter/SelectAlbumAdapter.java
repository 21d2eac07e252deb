/*
 * RecyclerView adapter listing albums, each row showing a thumbnail of the album's first image,
 * the album name and its image count. The list passed to the constructor is kept by reference and
 * only read here. Tapping a row passes its bound position to the registered OnSelectAlbumListener,
 * which the caller uses to pick the album.
 */
package com.duowan.bbs.selectpic.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.selectpic.bean.AlbumItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;

public class SelectAlbumAdapter extends RecyclerView.Adapter<SelectAlbumAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<AlbumItem> albumList;
    /**
     * Optional; while it is null, row taps are ignored.
     */
    private OnSelectAlbumListener onSelectAlbumListener;

    /**
     * Receives the adapter position of the tapped album row.
     */
    public interface OnSelectAlbumListener {
        void onSelectedChange(int position);
    }

    public SelectAlbumAdapter(Context context, ArrayList<AlbumItem> albumList) {
        this.context = context;
        this.albumList = albumList;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnSelectAlbumListener(OnSelectAlbumListener onSelectAlbumListener) {
        this.onSelectAlbumListener = onSelectAlbumListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.select_album_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final AlbumItem albumItem = albumList.get(position);
        // The click listener is reset on every bind and captures the position from that bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectAlbumListener != null) {
                    onSelectAlbumListener.onSelectedChange(position);
                }
            }
        });

        // The cover is decoded at a 50dp square in pixels, close to its displayed size, rather
        // than at full resolution.
        int size = UIUtils.dip2px(50);
        String path = "file://" + albumItem.getFirstImagePath();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(path))
                .setResizeOptions(new ResizeOptions(size, size))
                .build();
        // Reusing the holder's old controller lets Fresco recycle it when rows are rebound during
        // scrolling.
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setOldController(holder.coverImageView.getController());
        DraweeController controller = controllerBuilder
                .setImageRequest(imageRequest)
                .build();
        holder.coverImageView.setController(controller);

        holder.albumTextView.setText(albumItem.getAlbumName());
        // The count is the size of the album's images list, converted to text.
        holder.countTextView.setText(String.valueOf(albumItem.images.size()));
    }

    @Override
    public int getItemCount() {
        // A null album list gives an empty list rather than an exception.
        return albumList == null ? 0 : albumList.size();
    }

    /**
     * Looks up the cover, name and count views once per row so binding doesn't search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView coverImageView;
        public TextView albumTextView;
        public TextView countTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            coverImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            albumTextView = (TextView) itemView.findViewById(R.id.tv_album);
            countTextView = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }
}
