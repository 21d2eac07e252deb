/*
 * Binds a HotAlbumItem to the heji_max_item layout, showing the album cover through Fresco and the
 * album name. The holder looks up the icon, name and dingyueTv views in initView, and toView fills
 * the first two for each bound item.
 */
package com.quadavan.mwbox.map.provider;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.map.response.HotAlbumItem;

public class HejiProvider extends AbsItemViewProvider<HotAlbumItem, HejiProvider.ViewHolder> {
    @Override
    public int resId() {
        return R.layout.heji_max_item;
    }

    @Override
    protected HejiProvider.ViewHolder newInstance(View root) {
        return new HejiProvider.ViewHolder(root);
    }

    public class ViewHolder extends AbsItemViewProvider.AbsViewHolder<HotAlbumItem> implements View.OnClickListener {
        SimpleDraweeView icon;
        TextView name;
        TextView dingyueTv;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public void initView() {
            icon = (SimpleDraweeView) findView(R.id.icon);
            name = (TextView) findView(R.id.name);
            dingyueTv = (TextView) findView(R.id.dingyueTv);
        }

        @Override
        public void toView(HotAlbumItem data) {
            // setImageURI on a SimpleDraweeView hands the cover address to Fresco, which loads the
            // image asynchronously.
            icon.setImageURI(data.cover);
            name.setText(String.valueOf(data.name));
        }
    }

}
