/*
 * Binds map entries to the same row layout as the main map list, but only for display. toView
 * fills the text fields and the picture, and initView hides the install button once; there is no
 * download or install handling. Tapping a row opens the map detail screen and records a map-click
 * statistic. When the provider was built with type 1, a search_result3 statistic is recorded
 * first.
 */
package com.quadavan.mwbox.map.provider;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.map.MapInfoActivity_;
import com.quadavan.mwbox.map.response.MapResponse;
import com.quadavan.mwbox.map.response.MapTypeModel;

public class MapSearchProvider extends AbsItemViewProvider<MapResponse, MapSearchProvider.ViewHolder> {


    /**
     * Read at tap time by every row of this provider; only the value 1 changes behaviour, by
     * adding the extra statistic.
     */
    public int type;

    public MapSearchProvider(int type) {
        this.type = type;
    }

    @Override
    public int resId() {
        return R.layout.map_new_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    public class ViewHolder extends AbsViewHolder<MapResponse> {
        SimpleDraweeView icon;
        TextView name;
        TextView typeTv;
        TextView downloadCount;
        TextView mini;
        TextView time;
        TextView size;
        TextView installBtn;
        TextView cancel;
        TextView progressTv;
        ProgressBar progress;
        LinearLayout downloadLl;
        RelativeLayout normalRl;
        TextView openGameBtn;

        public ViewHolder(View itemView) {
            super(itemView);

        }

        @Override
        public void initView() {
            icon = (SimpleDraweeView) findView(R.id.icon);
            name = (TextView) findView(R.id.name);
            typeTv = (TextView) findView(R.id.type);
            downloadCount = (TextView) findView(R.id.downloadCount);
            mini = (TextView) findView(R.id.mini);
            time = (TextView) findView(R.id.time);
            size = (TextView) findView(R.id.size);
            installBtn = (TextView) findView(R.id.installBtn);
            cancel = (TextView) findView(R.id.cancel);
            progressTv = (TextView) findView(R.id.progressTv);
            progress = (ProgressBar) findView(R.id.progress);
            downloadLl = (LinearLayout) findView(R.id.downloadLl);
            normalRl = (RelativeLayout) findView(R.id.normalRl);

            openGameBtn = (TextView) findView(R.id.openGameBtn);
            // Hidden once at view creation rather than on each bind, so it stays hidden for every
            // item the holder later shows. cancel and openGameBtn are looked up but get no
            // listeners here.
            installBtn.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search statistic is sent before the detail screen opens, and both use
                    // the map bound at tap time.
                    if (MapSearchProvider.this.type==1) {
                        StatisticsManager.onEvent(v.getContext(), "search_result3");
                    }
                    MapInfoActivity_.intent(v.getContext()).mapId(getValue().id).start();
                    StatisticsManager.onEvent(v.getContext(), "map-click");
                }
            });
        }

        @Override
        public void toView(MapResponse data) {
            icon.setImageURI(data.cover);
            name.setText(String.format("\t\t\t\t\t%s", data.name));
            typeTv.setText(MapTypeModel.getTypeByName(data.type));
            // Concatenating with an empty string passes the value as text rather than through the
            // setText(int) resource-id overload.
            mini.setText("" + data.miniId);
            time.setText(FormatUtils.getFormat(data.createTime));
            size.setText(FormatUtils.getSizeStr(data.size));
            // No button or layout state is set per bind, so each row keeps the visibility left
            // from initView and the layout defaults.
            downloadCount.setText(String.format("%s下载", FormatUtils.getCountStr(data.downloadCount)));

        }

    }
}
