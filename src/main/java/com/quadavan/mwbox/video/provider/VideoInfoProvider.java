/*
 * Binds VideoMainModel items to info rows showing cover, title, publish time and duration. Tapping
 * a row opens VideoInfoActivity with the video id and comment count. The type given to the
 * constructor affects only statistics: type 1 logs an extra search-result event before the
 * recommend event, which is logged on every tap.
 */
package com.quadavan.mwbox.video.provider;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.video.VideoInfoActivity_;
import com.quadavan.mwbox.video.response.VideoMainModel;

public class VideoInfoProvider extends AbsItemViewProvider<VideoMainModel, VideoInfoProvider.ViewHolder> {

    /**
     * Public and read at click time, so a change takes effect on the next tap even for rows that
     * already exist.
     */
    public int type;

    public VideoInfoProvider(int type) {
        this.type = type;
    }

    @Override
    public int resId() {
        return R.layout.video_info_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    class ViewHolder extends AbsItemViewProvider.AbsViewHolder<VideoMainModel> {
        SimpleDraweeView icon;
        TextView title;
        TextView time;
        TextView videoTime;
        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            icon = findView(R.id.icon);
            title = findView(R.id.title);
            time = findView(R.id.time);
            videoTime = findView(R.id.videoTime);
            findView(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(type == 1){
                        StatisticsManager.onEvent(v.getContext(), "search_result2");
                    }
                    VideoInfoActivity_.intent(v.getContext())
                            .vid(getValue().id)
                            .cCount(getValue().commentCount)
                            .start();

                    StatisticsManager.onEvent(v.getContext(), "video-recommend1");
                }
            });
        }

        @Override
        public void toView(VideoMainModel data) {
            icon.setImageURI(data.cover);
            title.setText(String.valueOf(data.title));
            // Uses the nested video's publish time when it is present, otherwise the model's own
            // publishTime.
            if(data.video != null){
                time.setText(FormatUtils.getFormat( data.video.publishTime));
            } else {
                time.setText(FormatUtils.getFormat( data.publishTime));
            }
            // len is scaled by 1000 as a long before formatting, so 125 becomes 125000.
            videoTime.setText(FormatUtils.formatDurationToTime(data.len*1000L));
        }
    }
}
