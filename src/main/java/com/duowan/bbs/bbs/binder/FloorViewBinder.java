/*
 * Binds one reply "floor" of a post detail to a row. The row shows the author name, avatar and
 * level badge, the floor number and time, the body rendered by a nested RecyclerView, and an
 * optional block of sub-replies. The outer binder only stores settings and copies them into each
 * ViewHolder when that holder is created, so the setters affect only holders created after they
 * are called. bindData parses the message into the holder's own item list and refreshes the inner
 * adapter. onClick dispatches on the tapped view: like, the more menu (options depend on admin
 * rights and authorship), reply detail, author profile, or quoting via EventBus.
 */
package com.duowan.bbs.bbs.binder;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.URLs;
import com.duowan.bbs.WebActivity_;
import com.duowan.bbs.bbs.MultiShareActivity;
import com.duowan.bbs.bbs.PostCreateActivity_;
import com.duowan.bbs.bbs.ReplyDetailActivity_;
import com.duowan.bbs.bbs.bean.PostImage;
import com.duowan.bbs.bbs.bean.PostStyleText;
import com.duowan.bbs.bbs.bean.PostText;
import com.duowan.bbs.bbs.bean.PostVideo;
import com.duowan.bbs.bbs.event.QuoteEvent;
import com.duowan.bbs.bbs.response.PostDetail;
import com.duowan.bbs.bbs.util.ArticleFormatter;
import com.duowan.bbs.bbs.widget.ReplyLayout;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.common.util.NavigationUtils;
import com.duowan.bbs.common.widget.PopMenu;
import com.duowan.bbs.login.LoginStatus;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.TimeFormatter;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 帖子详情回复去
 */

public class FloorViewBinder extends BaseBinder<PostDetail.ForumPost, BaseBinder.ViewHolder> {
    /**
     * Always overwritten by the constructor; each new holder uses it to show or hide the quote
     * button.
     */
    private boolean showQuote = true;

    public FloorViewBinder(boolean showQuote) {
        this.showQuote = showQuote;
    }

    /**
     * Read only when a holder is created, so setAdmin must run before the list creates its holders
     * for the menu to use it.
     */
    private boolean isAdmin = false;

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    /**
     * Stays 0 until setTextSizeDp is called; handed to PostTextViewBinder for the body text size.
     */
    private int textSizeDp;

    public void setTextSizeDp(int textSizeDp) {
        this.textSizeDp = textSizeDp;
    }

    /**
     * Compared with each post's authorid to decide whether the thread-author badge is shown.
     */
    private int threadAuthorId;

    public void setThreadAuthorId(int threadAuthorId) {
        this.threadAuthorId = threadAuthorId;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View root = inflater.inflate(R.layout.post_detail_floor_item, parent, false);
        // Passes a snapshot of the current settings; later setter calls do not reach this holder.
        return new ViewHolder(root, showQuote, isAdmin, textSizeDp, threadAuthorId);
    }

    /**
     * Each holder owns an item list and a MultiTypeAdapter, so every floor renders its body in its
     * own inner list. The LongClickListener callback it implements does nothing.
     */
    public static class ViewHolder extends BaseBinder.ViewHolder<PostDetail.ForumPost> implements View.OnClickListener, PostTextViewBinder.LongClickListener {
        /**
         * Parsed content blocks of the bound post. The inner adapter renders this list, and the
         * copy actions read its PostText entries.
         */
        private List<Object> items = new ArrayList<>();
        LinearLayout authorLayout;
        TextView author;
        ImageView level;
        SimpleDraweeView avatarDrawee;
        TextView nickText;
        TextView replyText;
        TextView quoteText;
        TextView likeText;
        ImageView moreImage;
        TextView timeText;
        RecyclerView contentRecyclerView;
        LinearLayout contentLayout;
        MultiTypeAdapter multiTypeAdapter;
        PostImageViewBinder postImageViewBinder;
        /**
         * Copied at construction; used only to pick the menu variant in onClick.
         */
        private boolean isAdmin;
        /**
         * Copied at construction; bindData compares it with data.authorid.
         */
        private int threadAuthorId;
        /**
         * Created on the first bind whose post has comments, then reused and only shown or hidden
         * on later binds.
         */
        ReplyLayout replyLayout;

        public ViewHolder(View root, boolean showQuote, boolean isAdmin, int textSizeDp, int threadAuthorId) {
            super(root);
            this.isAdmin = isAdmin;
            this.threadAuthorId = threadAuthorId;
            authorLayout = f(R.id.authorLayout);
            author = f(R.id.post_author);
            level = f(R.id.level);
            replyText = f(R.id.replyText);
            quoteText = f(R.id.quoteText);
            likeText = f(R.id.likeText);
            timeText = f(R.id.timeText);
            contentRecyclerView = f(R.id.contentRecyclerView);
            avatarDrawee = f(R.id.avatarDrawee);
            nickText = f(R.id.nickText);
            moreImage = f(R.id.moreImage);
            contentLayout = f(R.id.contentLayout);
            // Vertical list with nested scrolling off, so the body does not scroll on its own
            // inside the outer list.
            contentRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            contentRecyclerView.setNestedScrollingEnabled(false);

            // The adapter wraps items directly, so bindData can clear and refill that same list
            // and then call notifyDataSetChanged.
            multiTypeAdapter = new MultiTypeAdapter(items);
            // Kept as a field because bindData hands it the image URLs of each newly bound post.
            postImageViewBinder = new PostImageViewBinder();
            // The text binder is also kept locally, because copying reads PostText items from the
            // list rather than from the binder.
            PostTextViewBinder postTextViewBinder = new PostTextViewBinder(textSizeDp);
            multiTypeAdapter.register(PostText.class, postTextViewBinder);
            multiTypeAdapter.register(PostImage.class, postImageViewBinder);
            multiTypeAdapter.register(PostStyleText.class, new PostStyleTextViewBinder());
            multiTypeAdapter.register(PostVideo.class, new PostVideoViewBinder());
            multiTypeAdapter.register(PostQuote.class, new PostQuoteViewBinder());
            multiTypeAdapter.register(PostNotice.class, new PostNoticeViewBinder());
            multiTypeAdapter.register(PostWarn.class, new PostWarnViewBinder());
            contentRecyclerView.setAdapter(multiTypeAdapter);

            avatarDrawee.setOnClickListener(this);
            nickText.setOnClickListener(this);
            replyText.setOnClickListener(this);
            quoteText.setOnClickListener(this);
            likeText.setOnClickListener(this);
            // The like button is always hidden here, though its click handler is still registered.
            likeText.setVisibility(View.GONE);
            moreImage.setOnClickListener(this);
            // Set once per holder, so a holder keeps its quote visibility for every post it later
            // shows.
            quoteText.setVisibility(showQuote ? View.VISIBLE : View.GONE);
        }


        @Override
        public void bindData(PostDetail.ForumPost data) {
            super.bindData(data);
            String name;
            // Anonymous posts (anonymous == 1) get the placeholder name "论坛网友" and a cleared
            // avatar. Other posts use that placeholder only when author is empty.
            if (data.anonymous == 1) {
                name = "论坛网友";
                avatarDrawee.setImageURI((Uri) null);
            } else {
                if (TextUtils.isEmpty(data.author)) {
                    name = "论坛网友";
                } else {
                    name = data.author;
                }
                avatarDrawee.setImageURI(URLs.getAvatarUrl(Integer.valueOf(data.authorid), "middle", data.member_avatar));
            }
            nickText.setText(name);
            // The badge is shown only when this floor's author is the thread's author.
            author.setVisibility(data.authorid == threadAuthorId ?
                    View.VISIBLE : View.GONE);
            // Looks up a mipmap named "group" plus the group id; for example, groupid 12 gives
            // "group12". getIdentifier returns 0 when no such resource exists, which hides the
            // level icon.
            int res = itemView.getResources().getIdentifier(String.format("group%d", data.groupid), "mipmap", itemView.getContext().getPackageName());
            if (res > 0) {
                level.setImageResource(res);
                level.setVisibility(View.VISIBLE);
            } else {
                level.setVisibility(View.GONE);
            }
            // Cleared first because the holder is reused; format1 appends the new post's blocks to
            // the list.
            items.clear();
            ArticleFormatter.format1(items, data.message);
            // Gives the image binder the image URLs collected from the same parsed items.
            postImageViewBinder.setImageUrls(ArticleFormatter.getPostImage(items));
            multiTypeAdapter.notifyDataSetChanged();
            // Floor number, three spaces, then the formatted time; dbdateline is multiplied by
            // 1000 before being passed to TimeFormatter.
            String timeString = data.number + "   " + TimeFormatter.getTimeFormat2(data.dbdateline * 1000);
            timeText.setText(timeString);
            likeText.setSelected(data.is_recommend > 0);
            // Concatenated with "" so the count is set as text; setText(int) would treat the
            // number as a string resource id.
            likeText.setText(data.support + "");
            // 回复
            if (data.comments.list.size() > 0) {
                if (replyLayout == null) {
                    replyLayout = new ReplyLayout(itemView.getContext());
                    // Full width, wrapping height, with a 16dp gap above; the layout is added to
                    // contentLayout once per holder.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = UIUtils.dip2px(16);
                    replyLayout.setLayoutParams(layoutParams);
                    contentLayout.addView(replyLayout);
                }
                replyLayout.setVisibility(View.VISIBLE);
                replyLayout.setData(data);
            } else if (replyLayout != null) {
                // Hidden rather than removed, so a recycled holder does not show the previous
                // post's replies.
                replyLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            if (likeText == v) {
                // Liking only works once: it updates local state and the count before the request,
                // and the empty response handler never reverts them.
                if (data.is_recommend == 0) {
                    data.is_recommend = 1;
                    likeText.setSelected(true);
                    data.support++;
                    likeText.setText(String.valueOf(data.support));
                    Api api = ApiService_.getInstance_(v.getContext()).getApi();
                    api.likePost(data.tid, data.pid, NetworkUtils.getFormHash())
                            .subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
                                @Override
                                public void onDataResponse(HttpResponse<BaseEntity> response) {

                                }
                            });
                }
            } else if (moreImage == v) {
                PopMenu popMenu = new PopMenu(v.getContext(), 0);
                if (isAdmin) {
                    // The fifth label depends on status parity: an odd status (for example 1)
                    // shows "解除", an even one shows "屏蔽".
                    String[] tabsAdmin = {"编辑", "复制", "举报", "删除", data.status % 2 != 0 ? "解除" : "屏蔽", "警告"};
                    popMenu.setTextSize(11);
                    popMenu.setData(tabsAdmin);
                    popMenu.setOnSelectListener(new PopMenu.OnSelectListener() {
                        @Override
                        public void onSelect(int position) {
                            // Dispatch is by label instead of position, because the fifth label
                            // changes with the post status.
                            if (tabsAdmin[position].equals("编辑")) {
                                // Opens the editor with this post, using request code 222 for the
                                // result.
                                PostCreateActivity_.intent(moreImage.getContext()).post(data).startForResult(222);
                            } else if (tabsAdmin[position].equals("复制")) {
                                // Copies only text: it joins the builder of every PostText in
                                // items and skips images and other blocks. Inside the loop, data
                                // is a local that shadows the bound post.
                                StringBuilder builder = new StringBuilder();
                                for (int i = 0; i < items.size(); i++) {
                                    Object data = items.get(i);
                                    if (data instanceof PostText) {
                                        PostText postText = (PostText) data;
                                        builder.append(postText.builder);
                                    }
                                }
                                ClipboardManager cm = (ClipboardManager) moreImage.getContext().
                                        getSystemService(Context.CLIPBOARD_SERVICE);
                                cm.setText(builder);
                                ToastUtils.showToast("复制成功");
                            } else if (tabsAdmin[position].equals("举报")) {
                                Api api = ApiService_.getInstance_(itemView.getContext()).getApi();
                                // Reports with an empty reason string; the response is ignored.
                                api.report("", data.tid, data.pid, NetworkUtils.getFormHash()).
                                        subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
                                            @Override
                                            public void onDataResponse(HttpResponse<BaseEntity> response) {

                                            }
                                        });
                                // The toast appears right away, without waiting for the report
                                // request.
                                ToastUtils.showToast("已举报");
                            } else if (tabsAdmin[position].equals("删除")) {
                                // Delete, block, unblock and warn each open a web page built by
                                // pareUrl from a base page plus tid and pid, titled with the tab
                                // label.
                                String url = MultiShareActivity.pareUrl("http://forum.example/m/index.html?page=bbs-delete&type=delete", data.tid, data.pid);
                                WebActivity_.intent(itemView.getContext()).title(tabsAdmin[position]).url(url).start();
                            } else if (tabsAdmin[position].equals("屏蔽")) {
                                String url = MultiShareActivity.pareUrl("http://forum.example/m/index.html?page=bbs-delete&type=banpost", data.tid, data.pid);
                                WebActivity_.intent(itemView.getContext()).title(tabsAdmin[position]).url(url).start();
                            } else if (tabsAdmin[position].equals("解除")) {
                                String url = MultiShareActivity.pareUrl("http://forum.example/m/index.html?page=bbs-delete&type=unbanpost",data.tid,  data.pid);
                                WebActivity_.intent(itemView.getContext()).title(tabsAdmin[position]).url(url).start();
                            } else if (tabsAdmin[position].equals("警告")) {
                                String url = MultiShareActivity.pareUrl("http://forum.example/m/index.html?page=bbs-report",data.tid,  data.pid);
                                WebActivity_.intent(itemView.getContext()).title(tabsAdmin[position]).url(url).start();
                            }

                            popMenu.dismiss();
                        }
                    });
                    popMenu.setBackgroundResource(R.drawable.pop_up_bg_right);
                    // Shifts the menu left by 100dp per half tab, so six tabs give dip2px(-300),
                    // and up by 40dp.
                    popMenu.showAsDropDown(moreImage, UIUtils.dip2px(-100*tabsAdmin.length/2), UIUtils.dip2px(-40));
                } else {
                    int x;
                    //自己
                    if (LoginStatus.getLoginUser() != null && data.authorid == LoginStatus.getLoginUser().getUserId()) {
                        String[] tabs = {"编辑", "复制", "举报"};
                        popMenu.setData(tabs);
                        popMenu.setOnSelectListener(new PopMenu.OnSelectListener() {
                            @Override
                            public void onSelect(int position) {
                                // Position-based dispatch is used here because these labels are
                                // fixed: 0 edit, 1 copy, otherwise report.
                                if (position == 0) {
                                    PostCreateActivity_.intent(moreImage.getContext()).post(data).startForResult(222);
                                } else if(position ==1){
                                    StringBuilder builder = new StringBuilder();
                                    for (int i = 0; i < items.size(); i++) {
                                        Object data = items.get(i);
                                        if (data instanceof PostText) {
                                            PostText postText = (PostText) data;
                                            builder.append(postText.builder);
                                        }
                                    }
                                    ClipboardManager cm = (ClipboardManager) moreImage.getContext().
                                            getSystemService(Context.CLIPBOARD_SERVICE);
                                    cm.setText(builder);
                                    ToastUtils.showToast("复制成功");
                                }else {
                                    Api api = ApiService_.getInstance_(itemView.getContext()).getApi();
                                    api.report("", data.tid, data.pid, NetworkUtils.getFormHash()).
                                            subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
                                                @Override
                                                public void onDataResponse(HttpResponse<BaseEntity> response) {

                                                }
                                            });
                                    ToastUtils.showToast("已举报");
                                }
                                popMenu.dismiss();
                            }
                        });
                        // Integer math: three tabs give -115 * 3 / 2 = -172 before dip2px.
                        x = UIUtils.dip2px(-115 * tabs.length/2);
                    } else {//别人
                        // Other users' posts offer only copy (position 0) and report.
                        String[] tabs = {"复制", "举报"};
                        popMenu.setData(tabs);
                        popMenu.setOnSelectListener(new PopMenu.OnSelectListener() {
                            @Override
                            public void onSelect(int position) {
                                if(position == 0){
                                    StringBuilder builder = new StringBuilder();
                                    for (int i = 0; i < items.size(); i++) {
                                        Object data = items.get(i);
                                        if (data instanceof PostText) {
                                            PostText postText = (PostText) data;
                                            builder.append(postText.builder);
                                        }
                                    }
                                    ClipboardManager cm = (ClipboardManager) moreImage.getContext().
                                            getSystemService(Context.CLIPBOARD_SERVICE);
                                    cm.setText(builder);
                                    ToastUtils.showToast("复制成功");
                                } else {
                                    Api api = ApiService_.getInstance_(itemView.getContext()).getApi();
                                    api.report("", data.tid, data.pid, NetworkUtils.getFormHash()).
                                            subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
                                                @Override
                                                public void onDataResponse(HttpResponse<BaseEntity> response) {

                                                }
                                            });
                                    ToastUtils.showToast("已举报");
                                }
                                popMenu.dismiss();
                            }
                        });
                        // Two tabs give -115 * 2 / 2 = -115 before dip2px.
                        x = UIUtils.dip2px(-115 * tabs.length/2);
                    }
                    popMenu.setBackgroundResource(R.drawable.pop_up_bg_right);
                    popMenu.showAsDropDown(moreImage, x, UIUtils.dip2px(-40));
                }
            } else if (replyText == v) {
                // Opens the reply detail screen for this floor.
                ReplyDetailActivity_.intent(v.getContext()).post(data).start();
            } else if (avatarDrawee == v || nickText == v) {
                // The profile opens only for non-anonymous posts that are not by the logged-in
                // user; otherwise the tap does nothing.
                if (data.anonymous != 1 && (LoginStatus.getLoginUser() == null || data.authorid != LoginStatus.getLoginUser().getUserId())) {
                    NavigationUtils.openAuthorActivity(v.getContext(), data.authorid);
                }
            } else if (quoteText == v) {
                // Posts a QuoteEvent carrying this floor's pid and author on the default EventBus;
                // this holder does nothing else for a quote tap.
                EventBus.getDefault().post(new QuoteEvent(data.pid, data.author));
            }
        }

        @Override
        public void onLongClick() {

        }
    }
}
