/*
 * Binds articles to a row showing a cover image and a title. Taps forward the bound article to a
 * shared listener and log the same statistics event key as the text-only provider. The isGallery
 * flag is fixed when the provider is built and applies to every holder it creates. When set, each
 * holder's cover is shrunk to a 50dp square once, in initView.
 */
package com.quadavan.mwbox.floatwindow.provider;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.floatwindow.FloatWindowItemClickListener;
import com.quadavan.mwbox.news.response.Articles;

public class NewsSimpleProvider2 extends AbsItemViewProvider<Articles, NewsSimpleProvider2.ViewHolder> {

    private FloatWindowItemClickListener<Articles> onClickListener;
    /**
     * Fixed at construction, so every row from this provider gets the same cover size.
     */
    private boolean isGallery;

    public NewsSimpleProvider2(FloatWindowItemClickListener<Articles> onClickListener, boolean isGallery) {
        this.onClickListener = onClickListener;
        this.isGallery = isGallery;
    }

    @Override
    public int resId() {
        return R.layout.news_simple_item2;
    }

    class ViewHolder extends AbsItemViewProvider.AbsViewHolder<Articles> {
        SimpleDraweeView cover;

        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            cover = findView(R.id.cover);
            name = findView(R.id.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onItemClick(getValue());
                    StatisticsManager.onEvent(v.getContext(),"essay-recommend1");
                }
            });
            // The size is set once per holder, not in toView, because it never varies between
            // rows. requestLayout makes the changed layout params take effect.
            if (isGallery) {
                cover.getLayoutParams().width = UIUtils.dip2px(50);
                cover.getLayoutParams().height = UIUtils.dip2px(50);
                cover.requestLayout();
            }
        }

        @Override
        public void toView(Articles data) {
            // The cover string is passed straight to the image view as its URI, and the title is
            // set without conversion.
            cover.setImageURI(data.cover);
            name.setText(data.title);

        }
    }

    @Override
    protected NewsSimpleProvider2.ViewHolder newInstance(View root) {
        return new NewsSimpleProvider2.ViewHolder(root);
    }

}
