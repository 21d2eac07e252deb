/*
 * Base layout for a floating article window, meant to be extended. Subclasses inflate a layout
 * containing the expected ids and then call initView to look up the views and wire the back
 * button. The back handler calls back(), which, like updateLayout, is an empty hook here for
 * subclasses to fill in. updateArticles picks how an article is shown: as an image gallery when
 * bType is 1, or as a list of parsed BB-code blocks rendered through a MultiTypeAdapter.
 */
package com.quadavan.mwbox.floatwindow.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.bbs.bean.PostImage;
import com.duowan.bbs.bbs.bean.PostStyleText;
import com.duowan.bbs.bbs.bean.PostText;
import com.duowan.bbs.bbs.bean.PostVideo;
import com.duowan.bbs.bbs.binder.PostImageViewBinder;
import com.duowan.bbs.bbs.binder.PostNotice;
import com.duowan.bbs.bbs.binder.PostNoticeViewBinder;
import com.duowan.bbs.bbs.binder.PostQuote;
import com.duowan.bbs.bbs.binder.PostQuoteViewBinder;
import com.duowan.bbs.bbs.binder.PostStyleTextViewBinder;
import com.duowan.bbs.bbs.binder.PostTextViewBinder;
import com.duowan.bbs.bbs.binder.PostVideoViewBinder;
import com.duowan.bbs.bbs.binder.PostWarn;
import com.duowan.bbs.bbs.binder.PostWarnViewBinder;
import com.duowan.bbs.bbs.util.ArticleFormatter;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.news.response.Articles;
import com.quadavan.mwbox.news.view.NewsGalleryView;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class BaseFloatInfoWindow extends LinearLayout {
    protected TextView newsTitle;
    protected TextView back;
    protected NewsGalleryView gallery;
    protected RecyclerView recyclerView;
    protected MultiTypeAdapter multiTypeAdapter;
    /**
     * Backing list handed to the adapter. ArticleFormatter.format1 writes the parsed post blocks
     * into it.
     */
    protected List<Object> bbCodeitems = new ArrayList<>();
    protected FrameLayout titleFl;
    public long pId;
    public BaseFloatInfoWindow(Context context) {
        super(context);
    }

    /**
     * Must run after the layout has been inflated into this view. Otherwise the lookups return
     * null and setting the back listener throws.
     */
    protected void initView() {
        newsTitle = (TextView) findViewById(R.id.newsTitle);
        titleFl = (FrameLayout) findViewById(R.id.titleFl);
        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        gallery = (NewsGalleryView) findViewById(R.id.gallery);

    }

    /**
     * Empty here; subclasses override it to handle the back button.
     */
    protected void back(){

    }

    public void updateLayout() {

    }

    /**
     * Null articles leave everything unchanged. When bType is not 1 and bbCode is empty, the
     * visibility of both views stays as it was and only the title is set.
     */
    protected void updateArticles(Articles articles) {
        if (articles != null) {
            if (articles.bType == 1) {
                gallery.setVisibility(VISIBLE);
                recyclerView.setVisibility(GONE);
                gallery.startBanner(articles.gallery,null);
            } else if (!StringUtils.isEmpty(articles.bbCode)) {
                gallery.setVisibility(GONE);
                recyclerView.setVisibility(VISIBLE);
                // A new layout manager and adapter are built on every call. Nested scrolling is
                // turned off so an outer scroll container handles scrolling.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setNestedScrollingEnabled(false);
                ArticleFormatter.format1(bbCodeitems, articles.bbCode);
                multiTypeAdapter = new MultiTypeAdapter(bbCodeitems);
                // The stored value is a size index with a default of 18. The switch maps 0 to
                // 18sp, 1 to 15sp and 2 to 12sp. Any other value, including the default 18, keeps
                // 18sp; for example, a stored 1 gives 15sp text.
                int fontSize = SharedPrefUtils.get("bbs_font_size", 18);
                int sp = 18;
                switch (fontSize) {
                    case 0:
                        sp = 18;
                        break;
                    case 1:
                        sp = 15;
                        break;
                    case 2:
                        sp = 12;
                        break;
                }
                PostTextViewBinder Post = new PostTextViewBinder(sp);
                // noOpenVideo is set on the text, image and video binders.
                Post.noOpenVideo = true;
                multiTypeAdapter.register(PostText.class, Post);
                // The image binder gets the image list built from the same parsed items.
                PostImageViewBinder postImageViewBinder = new PostImageViewBinder(ArticleFormatter.getPostImage(bbCodeitems));
                postImageViewBinder.noOpenVideo = true;
                multiTypeAdapter.register(PostImage.class,postImageViewBinder);
                PostVideoViewBinder postVideoViewBinder = new PostVideoViewBinder();
                postVideoViewBinder.noOpenVideo = true;
                // Each block class from the formatter is registered to its binder before the
                // adapter is attached.
                multiTypeAdapter.register(PostStyleText.class, new PostStyleTextViewBinder());
                multiTypeAdapter.register(PostVideo.class, postVideoViewBinder);
                multiTypeAdapter.register(PostQuote.class, new PostQuoteViewBinder());
                multiTypeAdapter.register(PostNotice.class, new PostNoticeViewBinder());
                multiTypeAdapter.register(PostWarn.class, new PostWarnViewBinder());
                recyclerView.setAdapter(multiTypeAdapter);
            }
            newsTitle.setText(articles.title);
        }

    }



}
