/*
 * Grid adapter for the current album: position 0 is always a camera tile and each later position
 * shows the album image at position - 1. Tiles are square, sized from the screen width for four
 * columns with five gaps. In multiple-choice mode each image shows a badge that toggles it in the
 * shared selectedPicList, capped at 10, and reports the change to OnSelectPicListener. Every tile,
 * the camera included, reports its adapter position through onItemClick. setCurrentAlbumItem and
 * setSelectedPicList swap in data and rebind all tiles.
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
import com.duowan.bbs.selectpic.bean.ImageItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quadavan.library.util.ToastUtils;

import java.util.ArrayList;

public class SelectPicAdapter extends RecyclerView.Adapter<SelectPicAdapter.SelectPicViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * View types: CAMERA only for position 0, IMAGE for every other position.
     */
    private static final int CAMERA = 1;
    private static final int IMAGE = 2;
    private int itemSize;
    private boolean multipleChoice;

    /**
     * Held by reference, so badge taps add and remove items in the caller's list directly.
     */
    private ArrayList<ImageItem> selectedPicList;
    private AlbumItem currentAlbumItem;
    private OnSelectPicListener onSelectPicListener;

    public interface OnSelectPicListener {
        void onSelectedChange(boolean isSelect, ImageItem imageItem);
        void onItemClick(int position);
    }

    /**
     * Replaces the selection list and rebinds every tile so the badges match the new list.
     */
    public void setSelectedPicList(ArrayList<ImageItem> list) {
        this.selectedPicList = list;
        notifyDataSetChanged();
    }

    public void setOnSelectPicListener(OnSelectPicListener onSelectPicListener) {
        this.onSelectPicListener = onSelectPicListener;
    }

    public SelectPicAdapter(Context context, ArrayList<ImageItem> selectedPicList, boolean multipleChoice) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.selectedPicList = selectedPicList;
        this.multipleChoice = multipleChoice;

        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Four columns share the screen width after five gaps (both edges plus three between).
        // Example: width 1080 px and a gap of 8 px give (1080 - 40) / 4 = 260 px per tile.
        this.itemSize = (width - context.getResources().getDimensionPixelSize(R.dimen.select_pic_item_space) * (4 + 1)) / 4;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? CAMERA : IMAGE;
    }

    @Override
    public SelectPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SelectPicViewHolder holder;
        // Both branches force the tile to the same square size so the camera tile lines up with
        // the images.
        if (viewType == CAMERA) {
            View view = mInflater.inflate(R.layout.select_pic_item_camera, parent, false);
            view.getLayoutParams().width = itemSize;
            view.getLayoutParams().height = itemSize;
            holder = new SelectPicViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.select_pic_item_view, parent, false);
            view.getLayoutParams().width = itemSize;
            view.getLayoutParams().height = itemSize;
            holder = new SelectPicViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(SelectPicViewHolder holder, final int position) {

        // Camera tiles get no image or badge binding, only the click listener below.
        if (holder.getItemViewType() == IMAGE) {
            // position 0 is the camera tile, so images start at index position - 1
            final ImageItem item = currentAlbumItem.images.get(position - 1);

            if (multipleChoice) {
                holder.textView.setVisibility(View.VISIBLE);
                // The badge's selected state is recomputed on every bind, so recycled holders
                // don't keep a stale state.
                if (selectedPicList != null && selectedPicList.contains(item)) {
                    holder.textView.setSelected(true);
                } else {
                    holder.textView.setSelected(false);
                }
                holder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A selected image is always removed, even at the cap; a new one is
                        // refused with a toast once 10 are selected, so a tap never pushes the
                        // list above 10.
                        if (selectedPicList.contains(item)) {
                            selectedPicList.remove(item);
                        } else if(selectedPicList.size() >= 10) {
                            ToastUtils.showToast("最多选择10张");
                            return;
                        } else {
                            selectedPicList.add(item);
                        }
                        // Read back after the change so the badge and listener get the new
                        // membership, e.g. true after an add, false after a remove.
                        boolean selected = selectedPicList.contains(item);
                        v.setSelected(selected);
                        if (onSelectPicListener != null) {
                            onSelectPicListener.onSelectedChange(v.isSelected(), item);
                        }
                    }
                });
            } else {
                holder.textView.setVisibility(View.GONE);
            }

            // The thumbnail is decoded at the tile size instead of full resolution.
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse("file://" + item.path))
                    .setResizeOptions(new ResizeOptions(itemSize, itemSize))
                    .build();
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.imageView.getController());
            DraweeController controller = controllerBuilder
                    .setImageRequest(imageRequest)
                    .build();

            holder.imageView.setController(controller);
        }

        // Set for every view type, so onItemClick receives 0 for the camera tile and position - 1
        // must be used to find an image.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectPicListener != null) {
                    onSelectPicListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null album counts as zero images, leaving only the camera tile.
        int count = 0;
        if (currentAlbumItem == null) {
            count = 0;
        } else {
            count = currentAlbumItem.images.size();
        }

        // The extra one is the camera tile at position 0.
        return count + 1;
    }

    /**
     * Swaps the album shown and rebinds every tile; the camera tile stays at position 0.
     */
    public void setCurrentAlbumItem(AlbumItem currentAlbumItem) {
        this.currentAlbumItem = currentAlbumItem;
        notifyDataSetChanged();
    }

    /**
     * Caches the thumbnail and badge views, looked up by id in the inflated tile.
     */
    public static class SelectPicViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView imageView;
        public TextView textView;

        public SelectPicViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_thumbnail);
            textView = (TextView) itemView.findViewById(R.id.btn_select);
        }
    }

}
