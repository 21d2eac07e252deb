/*
 * Binds an Articles entity to a compact news_simple_item row that holds only the title and the
 * formatted publish time. Tapping the root opens the article detail screen and logs the
 * essay-recommend1 statistics event.
 */
package com.quadavan.mwbox.news.provider;

import android.view.View;
import android.widget.TextView;

import com.quadavan.library.util.FormatUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.news.NewsInfoActivity_;
import com.quadavan.mwbox.news.response.Articles;

public class NewsSimpleProvider extends AbsItemViewProvider<Articles, NewsSimpleProvider.ViewHolder> {

    @Override
    public int resId() {
        return R.layout.news_simple_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    class ViewHolder extends AbsItemViewProvider.AbsViewHolder<Articles> {
        TextView title;
        TextView time;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            title = (TextView) findView(R.id.title);
            time = (TextView) findView(R.id.time);
            // The listener is attached once per holder and reads the bound article at click time,
            // so it follows rebinding.
            findView(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsInfoActivity_.intent(v.getContext())
                            .id(getValue().id)
                            .start();
                    StatisticsManager.onEvent(v.getContext(), "essay-recommend1");
                }
            });
        }

        @Override
        public void toView(Articles data) {
            // A null title is shown as the text "null".
            title.setText(String.valueOf(data.title));
            // publishTime is turned into display text by FormatUtils.getFormat.
            time.setText(FormatUtils.getFormat(data.publishTime));
        }
    }
}
