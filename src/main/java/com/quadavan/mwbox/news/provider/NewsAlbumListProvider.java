/*
 * Binds an Articles entity to an album-style list row and opens the article's detail screen when
 * the row is tapped. newInstance wraps each inflated map_album_list_item view in a ViewHolder. Its
 * initView looks up the child views and fixes the button label, and its toView fills those views
 * from the article.
 */
package com.quadavan.mwbox.news.provider;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.news.NewsInfoActivity_;
import com.quadavan.mwbox.news.response.Articles;

public class NewsAlbumListProvider extends AbsItemViewProvider<Articles, NewsAlbumListProvider.ViewHolder>  {
    @Override
    public int resId() {
        return R.layout.map_album_list_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    /**
     * Acts as its own click listener, registered on the whole row in the constructor.
     */
    public class ViewHolder extends AbsItemViewProvider.AbsViewHolder<Articles> implements View.OnClickListener {

        TextView commentCount;
        TextView downloadCount;
        TextView title;
        TextView subTitle;
        SimpleDraweeView icon;
        SimpleDraweeView head;
        TextView summary;
        TextView time;
        TextView nick;
        TextView installBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the article currently bound to this holder, so the id matches the row that was
            // tapped even after rebinding.
            NewsInfoActivity_.intent(v.getContext()).id(getValue().id).start();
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
            // The button text is set once here rather than in toView because it is the same for
            // every article.
            installBtn.setText("阅读");
        }

        @Override
        public void toView(final Articles data) {
            icon.setImageURI(data.cover);
            downloadCount.setText(String.valueOf(data.readCount));
            commentCount.setText(String.valueOf(data.commentCount));
            // The large title shows subtitle and the second line shows diy5, not title.
            title.setText(data.subtitle);
            subTitle.setText(data.diy5);
            // Both branches set visibility because a reused holder may still carry the state of a
            // previous article; with no authorInfo the avatar is GONE and takes no space.
            if (data.authorInfo != null) {
                head.setImageURI(data.authorInfo.head);
                head.setVisibility(View.VISIBLE);
            } else {
                head.setVisibility(View.GONE);
            }
            summary.setText(data.digest);
            nick.setText(data.author);
            time.setText(FormatUtils.getFormat(data.publishTime));
            // Places the news_count icon to the left of the read count; each 0 leaves that side
            // without a drawable.
            downloadCount.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.news_count, 0, 0, 0);
        }
    }
}
