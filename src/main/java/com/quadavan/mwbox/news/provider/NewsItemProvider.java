/*
 * Binds an Articles entity to a news_item row showing the cover, the title, a video or article
 * label, the read and comment counts and the formatted publish time. A tap on the root view opens
 * the article detail and records statistics events. One extra event is logged when the provider
 * was created with the tag "1".
 */
package com.quadavan.mwbox.news.provider;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.news.NewsInfoActivity_;
import com.quadavan.mwbox.news.response.Articles;

public class NewsItemProvider extends AbsItemViewProvider<Articles, NewsItemProvider.ViewHolder> {

    public NewsItemProvider(String tag) {
        this.tag = tag;
    }

    /**
     * Compared against "1" on each click; null is allowed and skips the extra event.
     */
    public String tag;

    @Override
    public int resId() {
        return R.layout.news_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    class ViewHolder extends AbsItemViewProvider.AbsViewHolder<Articles> {
        SimpleDraweeView icon;
        TextView title;
        TextView type;
        TextView time;
        TextView readCount;
        TextView commentCount;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            icon = (SimpleDraweeView) findView(R.id.icon);
            title = (TextView) findView(R.id.title);
            type = (TextView) findView(R.id.type);
            time = (TextView) findView(R.id.time);
            readCount = (TextView) findView(R.id.readCount);
            commentCount = (TextView) findView(R.id.commentCount);
            findView(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsInfoActivity_.intent(v.getContext())
                            .id(getValue().id)
                            .start();
                    // tag is checked for null before equals, so a provider built with null logs
                    // only the general click event.
                    if (tag != null && tag.equals("1")) {
                        StatisticsManager.onEvent(v.getContext(), "search_result1");
                    }
                    StatisticsManager.onEvent(v.getContext(), "essay-click");
                }
            });
        }

        @Override
        public void toView(Articles data) {
            icon.setImageURI(data.cover);
            // String.valueOf turns a null title into the text "null" instead of throwing.
            title.setText(String.valueOf(data.title));
            // Any non-null video marks the row as a video; every other article is labelled as an
            // article.
            if (data.video != null) {
                type.setText("视频");
            } else {
                type.setText("文章");
            }
            readCount.setText("" + data.readCount);
            commentCount.setText("" + data.commentCount);
            time.setText(FormatUtils.getFormat(data.publishTime));
        }
    }
}
