/*
 * Shows one map from an album as a list row: cover, title, subtitle, summary, download and comment
 * counts, creation time, and the uploader's avatar and nickname. Views are looked up once in
 * initView and refreshed for each item by toView. Tapping anywhere on the row opens the map's
 * detail screen for the bound item's id and records a statistics event.
 */
package com.quadavan.mwbox.map.provider;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.map.MapInfoActivity_;
import com.quadavan.mwbox.map.response.MapInAlbumResponse;

public class MapAlbumListProvider extends AbsItemViewProvider<MapInAlbumResponse, MapAlbumListProvider.ViewHolder> {

    @Override
    public int resId() {
        return R.layout.map_album_list_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    public class ViewHolder extends AbsViewHolder<MapInAlbumResponse> implements View.OnClickListener {
        SimpleDraweeView icon;
        SimpleDraweeView head;
        TextView title;
        TextView subTitle;
        TextView downloadCount;
        TextView commentCount;
        TextView installBtn;
        TextView nick, summary, time;


        public ViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target; onClick reads the currently bound value through
            // getValue, so a recycled row opens the map it now shows.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            MapInfoActivity_.intent(v.getContext()).mapId(getValue().id).start();
            StatisticsManager.onEvent(v.getContext(),"map-click");
        }

        @Override
        public void initView() {
            icon = (SimpleDraweeView) findView(R.id.icon);
            head = (SimpleDraweeView) findView(R.id.head);
            title = (TextView) findView(R.id.title);
            subTitle = (TextView) findView(R.id.subTitle);
            downloadCount = (TextView) findView(R.id.downloadCount);
            commentCount = (TextView) findView(R.id.commentCount);
            installBtn = (TextView) findView(R.id.installBtn);

            nick = (TextView) findView(R.id.nick);
            summary = (TextView) findView(R.id.summary);
            time = (TextView) findView(R.id.time);
        }

        @Override
        public void toView(MapInAlbumResponse data) {
            icon.setImageURI(data.cover);
            // If these counts are numeric, passing them straight to setText would make it read
            // them as string resource ids; String.valueOf turns them into text first.
            downloadCount.setText(String.valueOf(data.downloadCount));
            commentCount.setText(String.valueOf(data.commentCount));
            title.setText(data.title);
            subTitle.setText(data.subTitle);
            summary.setText(data.summary);
            // With no user attached, the avatar and nickname keep whatever a previous binding put
            // there.
            if(data.user != null){
                head.setImageURI(data.user.head);
                nick.setText(data.user.nick);
            }
            time.setText(FormatUtils.getFormat(data.createTime));
        }
    }
}
