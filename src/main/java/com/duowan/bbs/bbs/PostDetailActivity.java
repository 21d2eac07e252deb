/*
 * Shows one forum thread's posts page by page in a RecyclerView, through a MultiTypeAdapter built
 * on the shared items list. That list holds an optional thread head, the floor posts and a
 * trailing LoadMore footer. Pull-to-refresh reloads page 1, or, once the list has scrolled past
 * page 1, puts the previous page in front. Scrolling to the footer appends the next page. Every
 * request sets the shared fields current, totalPage and loading; the handlers rewrite items; the
 * scroll listener reads that state to report the visible page and to decide whether to fetch more.
 * Votes, payments, comments, the author filter, the order choice and edit results all lead back to
 * a reload.
 */
package com.duowan.bbs.bbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.URLs;
import com.duowan.bbs.bbs.bean.ForumThread;
import com.duowan.bbs.bbs.bean.LoadMore;
import com.duowan.bbs.bbs.bean.PostHead;
import com.duowan.bbs.bbs.binder.FloorViewBinder;
import com.duowan.bbs.bbs.binder.HeadViewBinder;
import com.duowan.bbs.bbs.binder.LoadMoreViewBinder;
import com.duowan.bbs.bbs.binder.LoadPre;
import com.duowan.bbs.bbs.binder.LoadPreViewBinder;
import com.duowan.bbs.bbs.binder.PostActionViewBinder;
import com.duowan.bbs.bbs.binder.PostAuthorViewBinder;
import com.duowan.bbs.bbs.binder.PostImageViewBinder;
import com.duowan.bbs.bbs.binder.PostTextViewBinder;
import com.duowan.bbs.bbs.fragment.DetailInputFragment;
import com.duowan.bbs.bbs.fragment.DetailInputFragment_;
import com.duowan.bbs.bbs.fragment.SelectPageFragment;
import com.duowan.bbs.bbs.fragment.SelectPageFragment_;
import com.duowan.bbs.bbs.response.PostDetail;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.social.ShareBase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.header.ClassicHeader;
import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.Subscription;

/**
 * Host screen for a thread. As the head binder's PayOrVoteListener it runs vote and purchase
 * requests and refreshes the posts when one succeeds.
 */
@EActivity(resName = "post_detail_activity")
public class PostDetailActivity extends BaseActivity implements HeadViewBinder.PayOrVoteListener {

    /**
     * One request code serves both the menu screen and the editor, so onActivityResult handles
     * both results on the same path.
     */
    static final int POST_DETAIL = 111;

    @ViewById
    TextView titleText;

    @ViewById
    RecyclerView recyclerView;

    @ViewById
    SmoothRefreshLayout refreshLayout;

    @ViewById
    StatefulLayout statefulLayout;

    /**
     * Thread id. It goes into every request, the share URL and the stored list of read threads.
     */
    @Extra
    int tid;
    /**
     * When nonzero, loadData sends the response to handleJumpPostResponse, which then resets this
     * to 0 so later loads go by page number.
     */
    @Extra
    int jumpPid;
    @Bean
    ApiService apiService;

    PostDetail.ForumPost forumPost;
    LinearLayoutManager linearLayoutManager;
    /**
     * Sort order sent with every request; afterComment treats 0 differently from any other value.
     */
    int orderType = 0;
    MultiTypeAdapter multiTypeAdapter;
    /**
     * Backing list of the adapter. When page 1 is shown, index 0 is the PostHead, and after a full
     * load the last element is the LoadMore footer.
     */
    List<Object> items = new ArrayList<>();

    /**
     * 0 loads every post; a nonzero value is the thread author's id and limits the request to that
     * author.
     */
    int onlyAuthor;
    /**
     * Page number starting at 1. The scroll listener moves it to the page of the last visible
     * post, so it follows the scroll position as well as the loaded pages.
     */
    public int current = 1;
    public int totalPage;
    public int ppp;
    /**
     * Read once by handleResponse to scroll to that position, then cleared to 0.
     */
    public int scrollToFloor;
    boolean isManager;

    int pid;
    ForumThread forumThread;
    int authorid;
    LoadMoreViewBinder moreViewBinder;
    LoadPreViewBinder preViewBinder;
    FloorViewBinder floorViewBinder;
    /**
     * Set while a request is running so the scroll listener does not start another loadMore on
     * every scroll event.
     */
    boolean loading;

    @Pref
    ForumPref_ forumPref;

    /**
     * Taken from the editor's result; loadData does not jump to the top while it is true.
     */
    boolean editSuccess;

    @AfterViews
    void onAfterViews() {
        titleText.setText("帖子详情");
        ClassicHeader classicHeader = new ClassicHeader(this);
        classicHeader.setLastUpdateTimeKey("header_last_update_time");
        refreshLayout.setHeaderView(classicHeader);
        refreshLayout.setEnableKeepRefreshView(true);
        // When current is past page 1, a pull fetches the previous page and puts it in front
        // (loadPre decrements current). Otherwise page 1 is reloaded from scratch.
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshBegin(boolean isRefresh) {
                if (current != 1) {
                    loadPre();
                } else {
                    loadData();
                }
            }

            @Override
            public void onRefreshComplete(boolean isSuccessful) {

            }
        });

        linearLayoutManager = new LinearLayoutManager(PostDetailActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new ItemDecoration(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                linearLayoutManager.findFirstVisibleItemPosition();
                int last = linearLayoutManager.findLastVisibleItemPosition();
                // Runs when the last visible item is the final element, the LoadMore footer.
                // Example: with current=2, totalPage=3 and no request running, the spinner turns
                // on and page 3 is fetched; with current=3 and totalPage=3 the spinner turns off.
                if (last == items.size() - 1) { //loading end
                    if (!(current < totalPage && !loading)) {
                        moreViewBinder.setLoading(false);
                    } else {
                        moreViewBinder.setLoading(true);
                        loadMore();
                    }
                }
                // When the footer is visible and a post sits just above it, that post's pageIndex
                // becomes current. Otherwise, if the last visible item is a post, its pageIndex is
                // used. The input fragment is told the page either way.
                if (last != -1 && items.get(last) instanceof LoadMore && last > 1
                        && items.get(last > 0 ? last - 1 : 0) instanceof PostDetail.ForumPost) {//current page ends
                    current = ((PostDetail.ForumPost) items.get(last > 0 ? last - 1 : 0)).pageIndex;
                    inputFragment.setPageInfo(current, totalPage);
                } else if (last != -1 && items.get(last) instanceof PostDetail.ForumPost) {
                    current = ((PostDetail.ForumPost) items.get(last)).pageIndex;
                    inputFragment.setPageInfo(current, totalPage);
                }
            }
        });
        // The adapter wraps the same items list, so every change to items must be followed by a
        // notify call.
        multiTypeAdapter = new MultiTypeAdapter(items);
        int textSizeDp;
        // Stored font size setting: 1 gives 15dp, 2 gives 12dp, and anything else, including the
        // default value 18, gives 18dp. The head and floor binders both use the result.
        int position = SharedPrefUtils.get("bbs_font_size", 18);
        switch (position) {
            case 1:
                textSizeDp = 15;
                break;
            case 2:
                textSizeDp = 12;
                break;
            default:
                textSizeDp = 18;
        }

        HeadViewBinder headViewBinder = new HeadViewBinder(this);
        headViewBinder.setTextSize(textSizeDp);
        multiTypeAdapter.register(PostHead.class, headViewBinder);
        floorViewBinder = new FloorViewBinder(true);
        floorViewBinder.setTextSizeDp(textSizeDp);
        multiTypeAdapter.register(PostDetail.ForumPost.class, floorViewBinder);
        moreViewBinder = new LoadMoreViewBinder();
        multiTypeAdapter.register(LoadMore.class, moreViewBinder);
        preViewBinder = new LoadPreViewBinder();
        multiTypeAdapter.register(LoadPre.class, preViewBinder);
        recyclerView.setAdapter(multiTypeAdapter);
        // The input fragment is created here and used afterwards by the scroll listener and the
        // response handlers.
        inputFragment = DetailInputFragment_.builder().tid(tid).build();
        inputFragment.setContentView(refreshLayout);
        getSupportFragmentManager().beginTransaction().replace(R.id.inputContainer, inputFragment).commit();

        // Fires onRefreshBegin; current is still 1 here, so the first loadData runs.
        refreshLayout.autoRefresh();

        //记录已读帖子
        Gson gson = new Gson();
        // Read threads are stored as a JSON array of thread ids. An empty string or a parse that
        // yields null starts an empty list.
        String postList = forumPref.readPostList().get();
        ArrayList<Integer> postIds;
        if (!TextUtils.isEmpty(postList)) {
            postIds = gson.fromJson(postList, new TypeToken<ArrayList<Integer>>() {
            }.getType());
            if (postIds == null) {
                postIds = new ArrayList<>();
            }
        } else {
            postIds = new ArrayList<Integer>();
        }
        // The tid is added only once, and the preference is written only when the list has
        // changed.
        if (!postIds.contains(tid)) {
            postIds.add(tid);
            forumPref.readPostList().put(gson.toJson(postIds));
        }
    }

    @Override
    public void vote(String options) {
        Subscription s = ((Api) apiService.getApi()).vote(tid, options, NetworkUtils.getFormHash()).subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
            @Override
            public void onDataResponse(HttpResponse<BaseEntity> response) {
                if (response.Message != null) {
                    if (response.Message.messageval.equals("thread_poll_succeed")) {
                        ToastUtils.showToast("投票成功");
                        loadData();
                    } else if (response.Message.messageval.equals("poll_not_found")) {
                        ToastUtils.showToast("投票未找到");
                    } else if (response.Message.messageval.equals("poll_overdue")) {
                        ToastUtils.showToast("抱歉，投票已过期");
                    } else if (response.Message.messageval.equals("poll_choose_most")) {
                        ToastUtils.showToast("抱歉，选择超出范围");
                    } else if (response.Message.messageval.equals("thread_poll_voted")) {
                        ToastUtils.showToast("抱歉，您已参与过这个投票");
                    } else if (response.Message.messageval.equals("thread_poll_none")) {
                        ToastUtils.showToast("抱歉，本帖非投票帖");
                    }
                } else {
                    ToastUtils.showToast("网络错误");
                }
            }
        });
        addSubscription(s);
    }

    @Override
    public void pay() {
        Subscription s = ((Api) apiService.getApi()).payThread(tid, NetworkUtils.getFormHash()).subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
            @Override
            public void onDataResponse(HttpResponse<BaseEntity> response) {
                if (response.Message != null) {
                    if (response.Message.messageval.equals("thread_pay_succeed")) {
                        ToastUtils.showToast("购买成功");
                        loadData();
                    } else if (response.Message.messageval.equals("credits_transaction_disabled")) {
                        ToastUtils.showToast("抱歉，交易积分尚未启用，无法使用此功能");
                    } else if (response.Message.messageval.equals("credits_balance_insufficient")) {
                        ToastUtils.showToast("抱歉，金钱不足");
                    } else if (response.Message.messageval.equals("thread_pay_error")) {
                        ToastUtils.showToast("抱歉，您不能购买本主题");
                    } else if (response.Message.messageval.equals("group_nopermission")) {
                        ToastUtils.showToast("抱歉，您所在的用户组无法进行此操作");
                    } else if (response.Message.messageval.equals("credits_balance_insufficient_and_charge")) {
                        ToastUtils.showToast("抱歉，金钱不足");
                    } else if (response.Message.messageval.equals("credits_balance_insufficient")) {
                        ToastUtils.showToast("抱歉，金钱不足");
                    } else if (response.Message.messageval.equals("credits_buy_thread")) {
                        ToastUtils.showToast("抱歉，您已购买过此主题，请勿重复付费");
                    }
                } else {
                    ToastUtils.showToast("网络错误");
                }
            }
        });
        addSubscription(s);
    }

    DetailInputFragment inputFragment;


    /**
     * With order 0, the new post's pid is set as jumpPid, so loadData opens the page that contains
     * it. With any other order, page 1 is reloaded and the list scrolls to position 1, the first
     * item after the head.
     */
    public void afterComment(int pid) {
        if (orderType == 0) {
            jumpPid = pid;
            loadData();
        } else {
            current = 1;
            loadData();
            linearLayoutManager.scrollToPosition(1);
        }
    }

    /**
     * Requests page current, or the page holding jumpPid when one is set. The result goes to the
     * jump handler or the normal handler. onEnd stops the refresh animation and clears loading
     * whether or not data arrived.
     */
    public void loadData() {
        // Unless an edit has just succeeded, the list jumps to the top before reloading.
        if (!editSuccess) {
            editSuccess = false;
            linearLayoutManager.scrollToPosition(0);
        }
        loading = true;
        ((Api) apiService.getApi()).getPostDetailAndComment(tid, jumpPid, current, onlyAuthor, orderType).subscribe(new BaseResponseDataSubscriber<PostDetail>() {
            @Override
            public void onDataResponse(HttpResponse<PostDetail> response) {
                // The moderator flag is passed to the floor binder before the items are rebuilt,
                // so the floors are bound with it.
                isManager = response.Variables.ismoderator == 1;
                floorViewBinder.setAdmin(isManager);
                // A missing or unapproved thread shows a toast and closes the screen.
                if (response.Message != null && response.Message.messageval.equals("thread_nonexistence")) {
                    ToastUtils.showToast("指定的主题不存在或正在审核中");
                    finish();
                } else {
                    if (jumpPid != 0) {
                        handleJumpPostResponse(response.Variables);
                    } else {
                        handleResponse(response.Variables);
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                refreshLayout.refreshComplete();
                loading = false;
            }
        });
    }

    /**
     * Moves current back one page (it never goes below 1) and fetches that page without a jump
     * target. handleLoadPre then puts it in front of what is already loaded.
     */
    public void loadPre() {
        if (current > 1) {
            current--;
        }
        loading = true;
        ((Api) apiService.getApi()).getPostDetailAndComment(tid, 0, current, onlyAuthor, orderType).subscribe(new BaseResponseDataSubscriber<PostDetail>() {
            @Override
            public void onDataResponse(HttpResponse<PostDetail> response) {
                if (response.Message != null && response.Message.messageval.equals("thread_nonexistence")) {
                    ToastUtils.showToast("指定的主题不存在或正在审核中");
                    finish();
                } else {
                    handleLoadPre(response.Variables);
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                refreshLayout.refreshComplete();
                loading = false;
            }
        });
    }

    /**
     * Replaces items entirely. An empty post list leaves items unchanged and only stops the footer
     * spinner. On page 1 the first post becomes the head, together with the thread and its poll,
     * and is removed from the floors. Example: 10 posts on page 1 give head + 9 floors + LoadMore
     * = 11 items.
     */
    private void handleResponse(PostDetail postDetail) {
        ppp = postDetail.ppp;
        totalPage = postDetail.totalpage;
        if (postDetail.postlist == null || postDetail.postlist.isEmpty())  {
            moreViewBinder.setLoading(false);
            multiTypeAdapter.notifyDataSetChanged();
        } else {
            // Each post is tagged with its page so the scroll listener can work out which page is
            // on screen.
            for (PostDetail.ForumPost post : postDetail.postlist) {
                post.pageIndex = current;
            }
            items.clear();
            if (current == 1) {
                forumPost = postDetail.postlist.get(0);
                authorid = forumPost.authorid;
                floorViewBinder.setThreadAuthorId(authorid);
                pid = forumPost.pid;
                forumThread = postDetail.thread;
                items.add(new PostHead(postDetail.thread, forumPost, postDetail.special_poll));
                postDetail.postlist.remove(0);
            }
            items.addAll(postDetail.postlist);
            items.add(new LoadMore());
            // The footer spinner shows only when more pages remain.
            moreViewBinder.setLoading(current < totalPage);
            multiTypeAdapter.notifyDataSetChanged();
            if (scrollToFloor > 0) {
                linearLayoutManager.scrollToPosition(scrollToFloor);
                scrollToFloor = 0;
            }

            inputFragment.setPageInfo(current, postDetail.totalpage);
        }
        loading = false;
    }

    /**
     * Puts the previous page in front. The top child's offset is taken before notifying, then the
     * list scrolls to the item that was first before the insert, at that same offset, so the view
     * does not jump. Example: page 1 with 10 posts inserts the head plus 9 floors, position
     * becomes 1, 10 items are inserted and the list scrolls to index 10.
     */
    private void handleLoadPre(PostDetail postDetail) {
        ppp = postDetail.ppp;
        totalPage = postDetail.totalpage;
        if (postDetail.postlist == null || postDetail.postlist.isEmpty())  {
        } else {
            for (PostDetail.ForumPost post : postDetail.postlist) {
                post.pageIndex = current;
            }
            int position = 0;
            if (current == 1) {
                forumPost = postDetail.postlist.get(0);
                authorid = forumPost.authorid;
                floorViewBinder.setThreadAuthorId(authorid);
                items.add(0, new PostHead(postDetail.thread, forumPost, postDetail.special_poll));
                postDetail.postlist.remove(0);
                position = 1;
            }
            items.addAll(position, postDetail.postlist);
            moreViewBinder.setLoading(current < totalPage);
            // Needs at least one child on screen.
            int offset = linearLayoutManager.getChildAt(0).getTop();
            multiTypeAdapter.notifyItemRangeInserted(0, postDetail.postlist.size() + position);
            linearLayoutManager.scrollToPositionWithOffset(postDetail.postlist.size() + position, offset);
        }
        loading = false;
    }

    /**
     * fellow=true inserts the posts before the trailing LoadMore (index size-1); false inserts
     * them at index 1, after the head. loadMore always passes true.
     */
    private void handleLoadMore(boolean fellow, PostDetail postDetail) {
        totalPage = postDetail.totalpage;
        if (postDetail.postlist == null || postDetail.postlist.isEmpty())  {
            moreViewBinder.setLoading(false);
        } else {
            for (PostDetail.ForumPost post : postDetail.postlist) {
                post.pageIndex = current;
            }
            if (fellow) {
                items.addAll(items.size() - 1, postDetail.postlist);
            } else {
                items.addAll(1, postDetail.postlist);
            }
            moreViewBinder.setLoading(current < totalPage);
        }
        multiTypeAdapter.notifyDataSetChanged();
    }

    /**
     * The server returns the page that holds jumpPid and reports it in
     * jump_quote_reply_current_page, which becomes current. items is rebuilt the same way as in
     * handleResponse, then the list scrolls toward the target post.
     */
    private void handleJumpPostResponse(PostDetail postDetail) {
        ppp = postDetail.ppp;
        totalPage = postDetail.totalpage;
        current = postDetail.jump_quote_reply_current_page;
        if (postDetail.postlist == null || postDetail.postlist.isEmpty())  {
            moreViewBinder.setLoading(false);
            multiTypeAdapter.notifyDataSetChanged();
        } else {
            for (PostDetail.ForumPost post : postDetail.postlist) {
                post.pageIndex = current;
            }
            items.clear();
            if (current == 1) {
                forumPost = postDetail.postlist.get(0);
                authorid = forumPost.authorid;
                pid = forumPost.pid;
                forumThread = postDetail.thread;
                items.add(new PostHead(postDetail.thread, forumPost, postDetail.special_poll));
                postDetail.postlist.remove(0);
            }
            items.addAll(postDetail.postlist);
            items.add(new LoadMore());
            moreViewBinder.setLoading(!(current >= totalPage));
            multiTypeAdapter.notifyDataSetChanged();
            // Uses the index within the returned post list. If several posts match, the last one
            // found wins.
            for (int i = 0; i < postDetail.postlist.size(); i++) {
                PostDetail.ForumPost post = postDetail.postlist.get(i);
                if (post.pid == jumpPid) {
                    linearLayoutManager.scrollToPosition(i);
                }
            }
            inputFragment.setPageInfo(current, postDetail.totalpage);
        }
        loading = false;
        // Cleared so the next refresh loads by page number.
        jumpPid = 0;
    }

    @Click
    void backImage() {
        finish();
    }

    @Click
    void moreImage() {
        ShareBase share = new ShareBase();
        share.url = String.format(URLs.THREAD_URL, tid);
        share.title = titleText.getText().toString();
        if (forumThread != null) {
            // An odd status counts as banned: status 3 gives true, status 2 gives false.
            MultiShareActivity_.intent(this).share(share).tid(tid).pid(pid).isManager(isManager)
                    .banned(forumThread.status % 2 != 0).closed(forumThread.closed > 0)
                    .self(forumPost != null && LoginStatus.getLoginUser() != null && authorid == LoginStatus.getLoginUser().getUserId())
                    .isFavour(forumThread.favour_status)
                    .orderType(orderType)
                    .startForResult(POST_DETAIL);
        } else {
            MultiShareActivity_.intent(this).share(share).tid(tid).pid(pid).isManager(isManager)
                    .self(forumPost != null && LoginStatus.getLoginUser() != null && authorid == LoginStatus.getLoginUser().getUserId())
                    .orderType(orderType)
                    .startForResult(POST_DETAIL);
        }
    }

    @Override
    public void onBackPressed() {
        if (inputFragment == null || !inputFragment.hideInputLayout()) {
            super.onBackPressed();
        }
    }

    @Click
    void onlyAuthorTextView(final View view) {
        onlyAuthor = view.isSelected() ? 0 : authorid;
        current = 1;
        ((Api) apiService.getApi()).getPostDetailAndComment(tid, 0, current, onlyAuthor, orderType).subscribe(new BaseResponseDataSubscriber<PostDetail>() {
            @Override
            public void onDataResponse(HttpResponse<PostDetail> response) {
                if (response.Message != null && response.Message.messageval.equals("thread_nonexistence")) {
                    ToastUtils.showToast("指定的主题不存在或正在审核中");
                    finish();
                } else {
                    view.setSelected(!view.isSelected());
                    handleResponse(response.Variables);
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                refreshLayout.refreshComplete();
            }
        });
    }

    /**
     * Requests page current+1. current moves forward only when data arrives, so a failed request
     * leaves it unchanged; loading is cleared in onEnd either way.
     */
    public void loadMore() {
        loading = true;
        final int next = current + 1;
        ((Api) apiService.getApi()).getPostDetailAndComment(tid, 0, next, onlyAuthor, orderType).subscribe(new BaseResponseDataSubscriber<PostDetail>() {
            @Override
            public void onDataResponse(HttpResponse<PostDetail> response) {
                current = next;
                handleLoadMore(true, response.Variables);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                loading = false;
            }
        });
    }

    @Click
    void refreshLayout() {
        if (inputFragment != null) {
            inputFragment.hideInputLayout();
        }
    }

    SelectPageFragment selectPageFragment;

    /**
     * Each call builds a new page selector in pageContainer. hidePageFragment removes the most
     * recent one, so it needs showPageFragment to have run first.
     */
    public void showPageFragment() {
        selectPageFragment = SelectPageFragment_.builder().build();
        getSupportFragmentManager().beginTransaction().replace(R.id.pageContainer, selectPageFragment).commit();
    }

    public void hidePageFragment() {
        getSupportFragmentManager().beginTransaction().remove(selectPageFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            int newOrderType = data.getIntExtra("orderType", orderType);
            if (newOrderType != orderType) {
                orderType = newOrderType;
                current = 1;
                refreshLayout.autoRefresh();
            }

            boolean goEditor = data.getBooleanExtra("goEditor", false);
            if (goEditor) {
                PostCreateActivity_.intent(this).post(forumPost).startForResult(POST_DETAIL);
            }

            editSuccess = data.getBooleanExtra("editSuccess", false);
            if (editSuccess) {
                loadData();
            }
            if (forumThread != null) {
                forumThread.favour_status = data.getIntExtra("isFavour" , forumThread.favour_status);
            }
        }
    }

    /**
     * Sets bottom spacing by view holder type: 4dp for text, 0 for images, 12dp for everything
     * else. It draws a divider line inset 12dp from each side.
     */
    private class ItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable drawable;

        private int bottom;
        private int left;
        private int right;
        private int divider;

        public ItemDecoration(Context context) {
            left = right = UIUtils.dip2px(12);
            divider = context.getResources().getDimensionPixelSize(R.dimen.divider);
            drawable = new ColorDrawable(context.getResources().getColor(R.color.divider));
            bottom = UIUtils.dip2px(12);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildViewHolder(view) instanceof PostTextViewBinder.ViewHolder) {
                outRect.bottom = UIUtils.dip2px(4);
            } else if (parent.getChildViewHolder(view) instanceof PostImageViewBinder.ViewHolder) {
                outRect.bottom = 0;
            } else if (parent.getChildViewHolder(view) instanceof PostActionViewBinder.ViewHolder) {
                outRect.bottom = bottom;
            } else {
                outRect.bottom = bottom;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                if (parent.getChildViewHolder(view) instanceof PostActionViewBinder.ViewHolder) {
                    // A line under each action row, drawn inside the 12dp gap reserved by
                    // getItemOffsets. Floor and author rows get their line right at their bottom
                    // edge.
                    drawable.setBounds(left, view.getBottom() + bottom, view.getWidth() - right, view.getBottom() + bottom + divider);
                    drawable.draw(c);
                }
                if (parent.getChildViewHolder(view) instanceof FloorViewBinder.ViewHolder || parent.getChildViewHolder(view) instanceof PostAuthorViewBinder.ViewHolder) {
                    drawable.setBounds(left, view.getBottom(), view.getWidth() - right, view.getBottom() + divider);
                    drawable.draw(c);
                }
            }
        }
    }

}
