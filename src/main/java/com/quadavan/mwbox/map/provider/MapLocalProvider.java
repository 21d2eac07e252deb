/*
 * Lists a local map with its cover, name, author and introduction, and offers either a tougao
 * action or an edit action depending on the map's id. Both actions open MapEditActivity_ with the
 * bound MapResponse; tougao also passes isAddMap(true).
 */
package com.quadavan.mwbox.map.provider;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.map.MapEditActivity_;
import com.quadavan.mwbox.map.response.MapResponse;

public class MapLocalProvider extends AbsItemViewProvider<MapResponse, MapLocalProvider.ViewHolder> {
    @Override
    public int resId() {
        return R.layout.map_local_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    class ViewHolder extends AbsViewHolder<MapResponse> {

        SimpleDraweeView icon;
        TextView name;
        TextView userName;
        TextView desc;
        TextView tougao;
        TextView edit;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            icon = (SimpleDraweeView) findView(R.id.icon);
            name = (TextView) findView(R.id.name);
            userName = (TextView) findView(R.id.userName);
            desc = (TextView) findView(R.id.desc);
            tougao = (TextView) findView(R.id.tougao);
            edit = (TextView) findView(R.id.edit);

            tougao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getValue is read at click time, so the listener set once in initView always
                    // sends the item currently bound.
                    MapEditActivity_.intent(v.getContext()).mapResponse(getValue()).isAddMap(true).start();
                }
            });

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without isAddMap the editor opens in its default mode for the same map.
                    MapEditActivity_.intent(v.getContext()).mapResponse(getValue()).start();
                }
            });
        }

        @Override
        public void toView(MapResponse data) {
            icon.setImageURI(data.cover);
            name.setText(data.name);
            userName.setText(data.author);
            desc.setText(data.introduction);
            // Exactly one of the two buttons is visible: id 5 shows edit, while id 0 or below
            // shows tougao.
            if (data.id > 0) {
                tougao.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
            } else {
                tougao.setVisibility(View.VISIBLE);
                edit.setVisibility(View.GONE);
            }
        }
    }
}
