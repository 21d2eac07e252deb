/*
 * Shows image paths or http addresses as thumbnail tiles with an optional checkbox, and forwards
 * tile taps and checkbox changes to the OnPicSelectListener given to the constructor. Each bind
 * loads a downsized image through Fresco, records the row position, and resets the tile to
 * non-edit and unchecked. Callers then use updateEditView, selectItem and isChecked on the holder
 * to drive selection.
 */
package com.quadavan.mwbox.map.provider;

import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;

public class MapPicSelectProvider extends AbsItemViewProvider<String, MapPicSelectProvider.ViewHolder> {

    private OnPicSelectListener listener;

    /**
     * Both handlers in initView call the listener without a null check, so it must not be null.
     */
    public MapPicSelectProvider(OnPicSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int resId() {
        return R.layout.map_pic_select_item;
    }


    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    public class ViewHolder extends AbsViewHolder<String> {
        SimpleDraweeView icon;
        CheckBox checkBox1;
        /**
         * Taken from getAdapterPosition on each bind, so a tap reports the position the row had
         * when it was last bound.
         */
        public int postion; //下标

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            icon = (SimpleDraweeView) findView(R.id.icon);
            checkBox1 = (CheckBox) findView(R.id.checkBox1);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(postion);
                }
            });
            checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            });
        }

        @Override
        public void toView(String url) {
            ImageRequest imageRequest  = ImageRequestBuilder.newBuilderWithSource
                    (Uri.parse(url.startsWith("http:") ? url : "file:///" + url)).setResizeOptions(
                            new ResizeOptions(UIUtils.dip2px(120), UIUtils.dip2px(120))).build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest).setAutoPlayAnimations(false)
                    .setOldController(icon.getController()).build();
            icon.setController(controller);
            postion = getAdapterPosition();
            updateEditView(false);
            // If the recycled tile was checked before, unchecking it here can fire the checkbox
            // listener and, through it, listener.onCheckedChanged.
            selectItem(false);
        }

        public void updateEditView(boolean isEditView) {
            if (isEditView) {
                checkBox1.setVisibility(View.VISIBLE);
            } else {
                checkBox1.setVisibility(View.GONE);
            }
        }

        public void selectItem(boolean isSelect) {
            checkBox1.setChecked(isSelect);
        }

        public boolean isChecked() {
            return checkBox1.isChecked();
        }
    }

    public interface OnPicSelectListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);

        void onClick(int position);
    }
}
