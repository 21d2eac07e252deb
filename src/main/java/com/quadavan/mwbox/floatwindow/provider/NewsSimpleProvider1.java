/*
 * Binds articles to a text-only row that shows the title and a formatted publish time. The
 * provider keeps one click listener, and every holder it creates shares it. A holder's initView
 * wires the root view so that a tap hands the article bound at that moment to the listener and
 * then logs a statistics event. toView fills the two text views on every bind, and newInstance
 * creates holders for the adapter.
 */
package com.quadavan.mwbox.floatwindow.provider;

import android.view.View;
import android.widget.TextView;

import com.quadavan.library.util.FormatUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.floatwindow.FloatWindowItemClickListener;
import com.quadavan.mwbox.news.response.Articles;

public class NewsSimpleProvider1 extends AbsItemViewProvider<Articles, NewsSimpleProvider1.ViewHolder> {

    private FloatWindowItemClickListener<Articles> onClickListener;

    public NewsSimpleProvider1(FloatWindowItemClickListener<Articles> onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int resId() {
        return R.layout.news_simple_item1;
    }

    class ViewHolder extends AbsItemViewProvider.AbsViewHolder<Articles> {
        TextView title;
        TextView time;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            title = findView(R.id.title);
            time = findView(R.id.time);

            findView(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The value is read when the tap happens, not captured in initView, because
                    // holders are reused for different articles.
                    onClickListener.onItemClick(getValue());
                    StatisticsManager.onEvent(v.getContext(),"essay-recommend1");

                }
            });
        }

        @Override
        public void toView(Articles data) {
            title.setText(String.valueOf(data.title));
            // The publish time is shown through FormatUtils.formatCommentTime, not as the raw
            // value.
            time.setText(FormatUtils.formatCommentTime(data.publishTime));
        }
    }

    @Override
    protected NewsSimpleProvider1.ViewHolder newInstance(View root) {
        return new NewsSimpleProvider1.ViewHolder(root);
    }

}
