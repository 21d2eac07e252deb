/*
 * Displays one news article chosen by the id extra. onAfterViews requests the article detail. When
 * it arrives, initView fills the page: either an image gallery or the parsed bbCode body, then the
 * header, like and favorite state, the first comments and the related news. The shared articles
 * object is changed in place by the like and favorite callbacks, and updateZanView and
 * updateFavoriteView redraw from it. The items list is shared with the comment adapter, so each
 * reload refills that list and notifies the adapter. Comment events reload the comments, and a
 * related-tag screen that returns RESULT_OK closes this screen too.
 */
package com.quadavan.mwbox.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.bbs.bean.PostImage;
import com.duowan.bbs.bbs.bean.PostStyleText;
import com.duowan.bbs.bbs.bean.PostText;
import com.duowan.bbs.bbs.bean.PostVideo;
import com.duowan.bbs.bbs.binder.HeadViewBinder;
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
import com.duowan.social.ShareBase;
import com.duowan.social.ShareObject;
import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.net.response.NothingSubscriberBase;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.comment.CommentActivity_;
import com.quadavan.mwbox.comment.CommentApi;
import com.quadavan.mwbox.comment.db.local.MutilPic;
import com.quadavan.mwbox.comment.db.remote.VideoComment;
import com.quadavan.mwbox.comment.db.remote.VideoCommentPage;
import com.quadavan.mwbox.comment.event.AddReplyEvent;
import com.quadavan.mwbox.comment.event.CreateVideoCommentEvent;
import com.quadavan.mwbox.comment.support.provider.VideoCommentVP;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.common.util.ShareUtils;
import com.quadavan.mwbox.news.provider.NewsSimpleProvider;
import com.quadavan.mwbox.news.response.Articles;
import com.quadavan.mwbox.news.response.GetArticlesList;
import com.quadavan.mwbox.news.view.NewsGalleryView;
import com.quadavan.mwbox.user.event.ShaerFavoriteEvent;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.news_activity_info)
public class NewsInfoActivity extends BaseActivity implements HeadViewBinder.PayOrVoteListener {
    MultiTypeAdapter multiTypeAdapter;

    /**
     * Body elements parsed from the article bbCode. They are filled once in initView and handed to
     * the body adapter and the image binder.
     */
    private List<Object> bbCodeitems = new ArrayList<>();

    @ViewById
    NewsGalleryView gallery;

    @ViewById
    RecyclerView recyclerView;

    @ViewById
    FrameLayout moreNewsFl;

    @ViewById
    RecyclerView newsRecyclerView;

    @ViewById
    TextView newsTitle;

    @ViewById
    ImageView loadingIv;

    @ViewById
    TextView subTitle;

    @ViewById
    TextView right;

    @ViewById
    TextView title;

    @ViewById
    FrameLayout commentTitle;

    @ViewById
    RecyclerView commentRecyclerView;

    @ViewById
    FrameLayout moreCommentFl;

    @ViewById
    TextView commentCount;

    @ViewById
    ImageView zan;

    @ViewById
    LinearLayout emptyComment;

    @ViewById
    View newsLine;

    @ViewById
    NestedScrollView scrollView;

    @Bean
    MApiService mApiService;

    private MultiTypeAdapter commentMultiTypeAdapter;
    @ViewById
    TextView zanTv;

    @Extra
    long id;

    /**
     * Null until the detail request succeeds. Every click handler checks it, except moreNewsFl.
     */
    Articles articles;

    @AfterViews
    void onAfterViews() {
        // Hides the content and shows the loading image until initView swaps them after the detail
        // arrives.
        scrollView.setVisibility(View.GONE);
        loadingIv.setVisibility(View.VISIBLE);
        title.setText("头条");
        right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.favorites_selector, 0);
        // The request is added to the activity's subscriptions. The response only assigns articles
        // and calls initView, so every other view setup waits for the data.
        addSubscription(((MApi) mApiService.getApi()).getNewsDetail(id).subscribe(new BaseResponseDataSubscriber<Articles>() {
            @Override
            public void onDataResponse(Articles data) {
                articles = data;
                initView();
            }
        }));
        // Turns off nested scrolling in both inner lists so the outer NestedScrollView scrolls the
        // page as one piece.
        newsRecyclerView.setNestedScrollingEnabled(false);
        commentRecyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void vote(String data) {

    }

    @Override
    public void pay() {

    }

    /**
     * Does nothing when the response carried no article. The loading image then stays visible and
     * the content stays hidden.
     */
    private void initView() {
        if (articles != null) {
            scrollView.setVisibility(View.VISIBLE);
            loadingIv.setVisibility(View.GONE);
            ((MApi) mApiService.getApi()).addReadCount(articles.id).subscribe(new NothingSubscriberBase());
            updateZanView();
            updateFavoriteView();
            // bType 1 shows the picture gallery and hides the body list. Otherwise a non-empty
            // bbCode is rendered as a list. If neither applies, both views keep their layout
            // visibility.
            if(articles.bType==1){
                gallery.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                gallery.startBanner(articles.gallery, new NewsGalleryView.ImageCycleViewListener() {
                    @Override
                    public void onImageClick(ArrayList<Articles.GalleryItem> urls, int postion) {
                        // Collects the source url of each gallery item, so the viewer opens at the
                        // tapped position with full-size sources.
                        ArrayList<String> arr = new ArrayList<>();
                        for(int i=0;i<urls.size();i++){
                            arr.add(urls.get(i).source);
                        }
                        MutilPic mutilPic = new MutilPic(arr, postion);
                        CommentApi.getInstance().openNotePic(NewsInfoActivity.this, mutilPic, false, false, true);
                    }
                });
            }else if (!StringUtils.isEmpty(articles.bbCode)) {
                gallery.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setNestedScrollingEnabled(false);
                ArticleFormatter.format1(bbCodeitems, articles.bbCode);
                multiTypeAdapter = new MultiTypeAdapter(bbCodeitems);
                // The stored bbs_font_size value is a choice index, not a size. 0 gives 18, 1
                // gives 15 and 2 gives 12. Any other value, including the default 18 used when
                // nothing is stored, falls back to 18.
                int textSize = SharedPrefUtils.get("bbs_font_size", Integer.valueOf(18)).intValue();
                int textSizeDp;
                switch (textSize) {
                    case 0:
                        textSizeDp = 18;
                        break;
                    case 1:
                        textSizeDp = 15;
                        break;
                    case 2:
                        textSizeDp = 12;
                        break;
                    default:
                        textSizeDp = 18;
                }
                PostTextViewBinder postTextViewBinder = new PostTextViewBinder(textSizeDp);
                // Each bbCode element class needs its binder registered before the adapter is set
                // on the list. An element class without a binder could not be shown.
                multiTypeAdapter.register(PostText.class, postTextViewBinder);
                multiTypeAdapter.register(PostStyleText.class, new PostStyleTextViewBinder());
                multiTypeAdapter.register(PostImage.class, new PostImageViewBinder(ArticleFormatter.getPostImage(bbCodeitems)));
                multiTypeAdapter.register(PostVideo.class, new PostVideoViewBinder());
                multiTypeAdapter.register(PostQuote.class, new PostQuoteViewBinder());
                multiTypeAdapter.register(PostNotice.class, new PostNoticeViewBinder());
                multiTypeAdapter.register(PostWarn.class, new PostWarnViewBinder());
                recyclerView.setAdapter(multiTypeAdapter);

            }
            commentCount.setText(articles.commentCount + "");
            newsTitle.setText(articles.title);
            // Builds the subtitle line from whichever of subtitle and author are present, always
            // ending with the formatted publish time. For example, with no subtitle and author
            // "Ann", the line is "Ann", ten spaces, then the time.
            if (StringUtils.isEmpty(articles.subtitle)) {
                if(!StringUtils.isEmpty(articles.author)){
                    subTitle.setText(String.format("%s          %s", articles.author, FormatUtils.getFormat(articles.publishTime)));
                }else{
                    subTitle.setText(String.format("%s", FormatUtils.getFormat(articles.publishTime)));
                }
            }else{
                if(!StringUtils.isEmpty(articles.author)){
                    subTitle.setText(String.format("%s      %s      %s", articles.subtitle, articles.author, FormatUtils.getFormat(articles.publishTime)));
                }else{
                    subTitle.setText(String.format("%s          %s", articles.subtitle, FormatUtils.getFormat(articles.publishTime)));
                }
            }
            updateFavoriteView();
            // Loads the first comments. This also creates the comment adapter the first time.
            loadComments(true);
            // Requests news with the same tagId. The list only appears if the response has a
            // non-null heandlines list.
            addSubscription(((MApi) mApiService.getApi()).getRelatedNews(articles.tagId).subscribe(new BaseResponseDataSubscriber<GetArticlesList>() {
                @Override
                public void onDataResponse(GetArticlesList data) {
                    initNews(data.heandlines);
                }
            }));
            // Scrolls back to the top 50 ms later, after the lists filled above have been laid
            // out. This keeps the page opening at the title.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    scrollView.scrollTo(0,0);
                }
            }, 50L);
        }
    }

    private void loadComments(final boolean isInit) {
        // The isInit flag does not affect the request or the handling.
        addSubscription(((MApi) mApiService.getApi()).getListByBid(articles.id, 5, "0",2).subscribe(new BaseResponseDataSubscriber<VideoCommentPage>() {
            @Override
            public void onDataResponse(VideoCommentPage data) {
                // Refills the same list the comment adapter holds. Clearing it and adding to it,
                // rather than assigning a new list, keeps the adapter in sync with
                // notifyDataSetChanged.
                items.clear();
                if (data.comments != null) {
                    items.addAll(data.comments);
                }
                if (items.size() > 0) {
                    commentRecyclerView.setVisibility(View.VISIBLE);
                    // The more-comments row is shown when at least 5 comments come back, the same
                    // number passed as the second argument of the request. This method never hides
                    // the row again.
                    if (items.size() >= 5) {
                        moreCommentFl.setVisibility(View.VISIBLE);
                    }
                    emptyComment.setVisibility(View.GONE);
                } else {
                    emptyComment.setVisibility(View.VISIBLE);
                }
                // The comment adapter is built lazily on the first response. Later reloads only
                // notify it.
                if (commentMultiTypeAdapter == null) {
                    initComment();
                } else {
                    commentMultiTypeAdapter.notifyDataSetChanged();
                }
            }
        }));
    }

    private void initNews(List<Articles> list) {
        // A null list leaves the related-news row, list and divider at their layout visibility.
        if (list != null) {
            moreNewsFl.setVisibility(View.VISIBLE);
            newsRecyclerView.setVisibility(View.VISIBLE);
            newsLine.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            newsRecyclerView.setLayoutManager(linearLayoutManager);

            MultiTypeAdapter multiTypeAdapter = new MultiTypeAdapter(list);
            multiTypeAdapter.register(Articles.class, new NewsSimpleProvider());
            newsRecyclerView.setAdapter(multiTypeAdapter);
        }
    }

    private List<VideoComment> items = new ArrayList<>();

    private void initComment() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commentRecyclerView.setLayoutManager(linearLayoutManager);
        commentMultiTypeAdapter = new MultiTypeAdapter(items);
        commentMultiTypeAdapter.register(VideoComment.class, new VideoCommentVP(2, false));
        commentRecyclerView.addItemDecoration(ItemDecorations.vertical(commentRecyclerView.getContext()).type(0, R.drawable.divider).create());
        commentRecyclerView.setAdapter(commentMultiTypeAdapter);
    }

    /**
     * Handles a CreateVideoCommentEvent on the main thread. It reloads the comment list, then
     * scrolls down to the comments through commentCount().
     */
    public void onEventMainThread(CreateVideoCommentEvent event) {
        loadComments(false);
        commentCount();
    }

    /**
     * A new reply only reloads the comments, without scrolling.
     */
    public void onEventMainThread(AddReplyEvent event) {
        loadComments(false);
    }

    /**
     * 收藏 in the share panel of an article toggles its favorite as the star does. Other share
     * types are ignored.
     */
    public void onEventMainThread(ShaerFavoriteEvent event) {
        if (event.shareType == ShareObject.ShareType.NEWS && event.isFav) {
            // right() checks the login state again, so a logged-out user gets the login prompt
            // instead of a toggle.
            right();
        }
    }

    @Click
    void moreCommentFl() {
        if (articles != null) {
            // Opens the full comment screen for this article. It passes type 2, the same value
            // loadComments and editText use, plus the title and the current comment count.
            CommentActivity_.intent(this).bid(articles.id).type(2).videoTitle(articles.title).count(articles.commentCount).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1002, the related-tag screen started in moreNewsFl, is handled. When
        // that screen returns RESULT_OK, this screen closes as well.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1002:
                    finish();
                    break;
            }
        }
    }

    @Click
    void moreNewsFl(){
        // tagId is narrowed from the article's field to int for the tag screen's extra. The screen
        // is started for result 1002, which onActivityResult handles.
        NewsTagActivity_.intent(this).tagId((int) articles.tagId).startForResult(1002);
        StatisticsManager.onEvent(this,"essay-recommend2");
    }

    @Click
    void right() {
        if (!MwBoxApi.isLogin(this)) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(this);
        } else {
            if(articles!=null){
                // isFavorite 0 sends an add request, and any other value sends a cancel request.
                // The local flag and the star change only when the server answers with code 0. A
                // failed request leaves both unchanged.
                if (articles.isFavorite == 0) {
                    addSubscription(((MApi) mApiService.getApi()).addNewsFavor(articles.id).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse o) {
                            if (o.code == 0) {
                                ToastUtils.showToast("收藏成功");
                                articles.isFavorite = 1;
                                updateFavoriteView();
                            }
                        }
                    }));
                } else {
                    addSubscription(((MApi) mApiService.getApi()).cancelNewsFavor(articles.id).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse o) {
                            if (o.code == 0) {
                                ToastUtils.showToast("取消收藏成功");
                                articles.isFavorite = 0;
                                updateFavoriteView();
                            }
                        }
                    }));
                }
            }

        }
    }

    private void updateZanView() {
        if (articles != null && articles.isZan == 1) {
            zan.setSelected(true);
        } else {
            zan.setSelected(false);
        }
        // Shows the like count with %d, so a count of 12 reads "12".
        zanTv.setText(String.format("%d", articles.zanCount));
    }

    /**
     * Like toggle, reached through zanLl. Unlike the favorite requests, these requests are not
     * added to the activity's subscriptions.
     */
    public void onLinked() {
        if (!MwBoxApi.isLogin(this)) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(this);
        } else if(articles!=null){
            if (articles.isZan == 0) {
                ((MApi) mApiService.getApi()).addHeadlineLike(articles.id).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse o) {
                        if (o.code == 0) {
                            ToastUtils.showToast("点赞成功");
                            articles.isZan = 1;
                            // The count is updated locally and not re-fetched. Liking raises it by
                            // one, so 12 becomes 13.
                            articles.zanCount += 1;
                            updateZanView();
                            StatisticsManager.onEvent(NewsInfoActivity.this,"click-like");
                        }
                    }
                });
            } else {
                ((MApi) mApiService.getApi()).cancelLike(articles.id).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse o) {
                        if (o.code == 0) {
                            ToastUtils.showToast("取消点赞成功");
                            articles.isZan = 0;
                            articles.zanCount -= 1;
                            // Keeps the displayed count from going below zero. A count of 0 that
                            // is unliked stays at 0 instead of becoming -1.
                            if (articles.zanCount < 0) {
                                articles.zanCount = 0;
                            }
                            updateZanView();
                        }
                    }
                });
            }
        }
    }

    /**
     * Called after every favorite change so the star's selected state matches articles.isFavorite.
     */
    private void updateFavoriteView() {
        if (articles != null && articles.isFavorite == 1) {
            right.setSelected(true);
        } else {
            right.setSelected(false);
        }
    }

    @Click
    void editText() {
        if(articles!=null){
            // Opens the comment composer for this article with the same type 2 used by
            // loadComments.
            CommentApi.getInstance().commentVideo(this, articles.id, 2, articles.title);
        }
    }

    private int sy;

    @Click
    void commentCount() {
        // Jumps past the article body to the comment section. The target is the body list's height
        // plus 130 dp, so a 1200 px body on a 3x screen scrolls to 1200 + 390 = 1590 px.
        sy = recyclerView.getHeight() + UIUtils.dip2px(130);
        scrollView.scrollTo(0,sy);
    }

    @Click
    void zanLl() {
        onLinked();
    }

    @Click
    void shareTv() {
        if(articles!=null){
            ShareBase shareObject = new ShareBase();
            shareObject.title = String.format("《%s》", String.valueOf(articles.title));
            try {
                // Uses the title as a format pattern with the app name as its argument. A title
                // without format specifiers comes out unchanged. A title whose specifiers cannot
                // be formatted throws IllegalFormatException and falls back to the raw title.
                shareObject.content = String.format(articles.title, getString(R.string.app_name));
            } catch (java.util.IllegalFormatException e) {
                shareObject.content = articles.title;
            }
            shareObject.url = articles.url;
            shareObject.cover = articles.cover;
            // Marks the share as NEWS. That is the type the ShaerFavoriteEvent handler above
            // checks for.
            shareObject.shareType = ShareObject.ShareType.NEWS;
            ShareUtils.openShare(shareObject);
        }
    }


    @Click
    void back() {
        finish();
    }
}
