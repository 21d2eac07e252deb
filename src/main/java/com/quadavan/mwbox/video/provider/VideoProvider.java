/*
 * Binds VideoMainModel items to grid cards showing cover, title, duration, uploader avatar and
 * name, and short play and comment counts. Tapping a card opens VideoInfoActivity with the video
 * id and comment count and logs a statistics event. When isHeji is set, cards get a translucent
 * white background with white text.
 */
package com.quadavan.mwbox.video.provider;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.video.VideoInfoActivity_;
import com.quadavan.mwbox.video.response.VideoMainModel;

public class VideoProvider extends AbsItemViewProvider<VideoMainModel, VideoProvider.ViewHolder> {
    /**
     * Read only in initView, so it affects holders created after it is set; existing cards keep
     * their colors.
     */
    public boolean isHeji;
    @Override
    public int resId() {
        return R.layout.video_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    class ViewHolder extends AbsItemViewProvider.AbsViewHolder<VideoMainModel> {
        SimpleDraweeView icon;
        TextView title;
        TextView time;
        TextView playCount;
        TextView commentCount;
        SimpleDraweeView head;
        TextView name;
        LinearLayout root;
        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            icon = findView(R.id.icon);
            title = findView(R.id.title);
            time = findView(R.id.time);
            playCount = findView(R.id.playCount);
            head = findView(R.id.head);
            commentCount = findView(R.id.commentCount);
            name = findView(R.id.name);
            root = findView(R.id.root);
            if(isHeji){
                // ARGB value: white at alpha 0x33, roughly 20 percent opacity.
                root.setBackgroundColor(0x33ffffff);
                name.setTextColor(0xFFFFFFFF);
                title.setTextColor(Color.WHITE);
            }
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoInfoActivity_.intent(v.getContext())
                            .vid(getValue().id)
                            .cCount(getValue().commentCount)
                            .start();
                    StatisticsManager.onEvent(v.getContext(), "video-click");
                }
            });
        }

        @Override
        public void toView(VideoMainModel data) {
            icon.setImageURI(data.cover);
            // String.valueOf turns a null title into the text "null" rather than throwing.
            title.setText(String.valueOf(data.title));
            time.setText(FormatUtils.formatDurationToTime(data.len*1000L));
            // With no podcast, head and name are left untouched and keep whatever this recycled
            // view showed before.
            if(data.podcast != null){
                head.setImageURI(data.podcast.avatar);
                name.setText(data.podcast.name);
            }
            // Both counts go through the same shortening helper as the info card's other numeric
            // text.
            playCount.setText(StringUtils.shortNumStr(data.playCount));
            commentCount.setText(StringUtils.shortNumStr(data.commentCount));
        }
    }
}
