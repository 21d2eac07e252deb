/*
 * Renders the header of a post detail: author, group badge, post time, counters, a styled title,
 * the post body as a nested list, and reply previews. The body is split by ArticleFormatter into
 * typed items in the holder's own list, and a MultiTypeAdapter maps each item class to its binder;
 * a poll or a pay item may be appended after the body. Pay and vote taps are forwarded to the
 * PayOrVoteListener given to the binder, like taps go straight to the server, and a long press on
 * text offers to copy every PostText item to the clipboard. setTextSize takes effect only for
 * holders created after the call.
 */
package com.duowan.bbs.bbs.binder;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.URLs;
import com.duowan.bbs.bbs.ReplyDetailActivity_;
import com.duowan.bbs.bbs.bean.ForumThread;
import com.duowan.bbs.bbs.bean.Pay;
import com.duowan.bbs.bbs.bean.PostHead;
import com.duowan.bbs.bbs.bean.PostImage;
import com.duowan.bbs.bbs.bean.PostStyleText;
import com.duowan.bbs.bbs.bean.PostText;
import com.duowan.bbs.bbs.bean.PostVideo;
import com.duowan.bbs.bbs.bean.SpecialPoll;
import com.duowan.bbs.bbs.event.QuoteEvent;
import com.duowan.bbs.bbs.response.PostDetail;
import com.duowan.bbs.bbs.util.ArticleFormatter;
import com.duowan.bbs.bbs.widget.ReplyLayout;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.common.util.NavigationUtils;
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

public class HeadViewBinder extends BaseBinder<PostHead, BaseBinder.ViewHolder> {

    private PayOrVoteListener payOrVoteListener;
    /**
     * Stays 0 until setTextSize is called; it is read only in onCreateViewHolder, so holders
     * created earlier keep the size they were given.
     */
    private int textSizeDp;

    public HeadViewBinder(PayOrVoteListener payOrVoteListener) {
        this.payOrVoteListener = payOrVoteListener;
    }

    public void setTextSize(int textSizeDp) {
        this.textSizeDp = textSizeDp;
    }

    @NonNull
    @Override
    protected HeadViewBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.post_detail_post_content, parent, false);
        // Each holder captures the listener and the current text size once, at creation.
        return new HeadViewBinder.ViewHolder(root, payOrVoteListener, textSizeDp);
    }

    public interface PayOrVoteListener{
        void pay();
        void vote(String answer);
    }

    public static class ViewHolder extends BaseBinder.ViewHolder<PostHead> implements View.OnClickListener, PostTextViewBinder.LongClickListener {

        SimpleDraweeView avatarDrawee = f(R.id.avatarDrawee);
        TextView nameText = f(R.id.nameText);
        ImageView level = f(R.id.level);
        ImageView ruanmei = f(R.id.post_ruanmei);
        TextView timeTextView = f(R.id.timeTextView);
        TextView commentText = f(R.id.commentText);
        TextView watchText = f(R.id.watchText);
        TextView titleTextView = f(R.id.titleTextView);
        TextView replyText = f(R.id.replyText);
        TextView quoteText = f(R.id.quoteText);
        TextView likeText = f(R.id.likeText);
        TextView timeText = f(R.id.timeText);
        RecyclerView contentRecyclerView = f(R.id.contentRecyclerView);

        /**
         * Built over the items list below and never replaced; bindData refills that same list and
         * then notifies this adapter.
         */
        MultiTypeAdapter multiTypeAdapter;

        /**
         * Shared by the nested adapter and the long-press copy, so both always see the body of the
         * post bound last.
         */
        private List<Object> items = new ArrayList<>();

        /**
         * Kept as a field because each bind must hand it the image URLs found in the new body.
         */
        PostImageViewBinder postImageViewBinder;
        /**
         * Created lazily on the first bind of a post with comments, appended to the item view,
         * which must be a LinearLayout for the cast below, and reused after that.
         */
        ReplyLayout replyLayout;
        public ViewHolder(View itemView, PayOrVoteListener payOrVoteListener, int textSizeDp) {
            super(itemView);
            contentRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            // The inner list sits inside the outer scrolling list, so its own nested scrolling is
            // turned off and it scrolls with the page.
            contentRecyclerView.setNestedScrollingEnabled(false);
            multiTypeAdapter = new MultiTypeAdapter(items);
            postImageViewBinder = new PostImageViewBinder();
            PostTextViewBinder postTextViewBinder = new PostTextViewBinder(textSizeDp);
            postTextViewBinder.setLongClickListener(this);
            multiTypeAdapter.register(PostText.class, postTextViewBinder);
            multiTypeAdapter.register(PostImage.class, postImageViewBinder);
            multiTypeAdapter.register(PostStyleText.class, new PostStyleTextViewBinder());
            multiTypeAdapter.register(PostVideo.class, new PostVideoViewBinder());
            multiTypeAdapter.register(PostQuote.class, new PostQuoteViewBinder());
            multiTypeAdapter.register(PostNotice.class, new PostNoticeViewBinder());
            multiTypeAdapter.register(PostWarn.class, new PostWarnViewBinder());
            // The listener is checked for null at tap time, so with no listener pay and vote taps
            // do nothing.
            multiTypeAdapter.register(Pay.class, new PayViewBinder(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(payOrVoteListener != null)
                        payOrVoteListener.pay();
                }
            }));
            multiTypeAdapter.register(SpecialPoll.class, new VoteViewBinder(new VoteViewBinder.VoteListener() {
                @Override
                public void submit(String answer) {
                    if(payOrVoteListener != null)
                        payOrVoteListener.vote(answer);
                }
            }));
            contentRecyclerView.setAdapter(multiTypeAdapter);
            avatarDrawee.setOnClickListener(this);
            nameText.setOnClickListener(this);
            replyText.setOnClickListener(this);
            quoteText.setOnClickListener(this);
            likeText.setOnClickListener(this);
        }

        @Override
        public void bindData(PostHead data) {
            super.bindData(data);
            ForumThread thread = data.thread;
            PostDetail.ForumPost post = data.post;
            String name;
            // Anonymous posts (anonymous == 1) get the fixed placeholder name and skip the avatar
            // update entirely.
            if(post.anonymous == 1){
                name = "多玩网友";
            } else {
                // An empty authorid shows no avatar; otherwise it must be a decimal integer string,
                // or Integer.valueOf throws.
                if (TextUtils.isEmpty(thread.authorid)) {
                    avatarDrawee.setImageURI((String) null);
                } else {
                    avatarDrawee.setImageURI(URLs.getAvatarUrl(Integer.valueOf(thread.authorid), "middle", thread.member_avatar));
                }
                // An empty author name falls back to the same placeholder used for anonymous
                // posts.
                if(TextUtils.isEmpty(thread.author)){
                    name = "多玩网友";
                } else {
                    name =  thread.author;
                }
            }
            nameText.setText(name);
            // The badge resource name is built from the group id, e.g. groupid 3 looks up mipmap
            // "group3"; getIdentifier returns 0 when no such resource exists, which hides the
            // badge.
            int groupResId = itemView.getResources().getIdentifier(String.format("group%d", post.groupid), "mipmap", itemView.getContext().getPackageName());
            if(groupResId > 0) {
                level.setImageResource(groupResId);
                level.setVisibility(View.VISIBLE);
            } else {
                level.setVisibility(View.GONE);
            }
            String time;
            // dbdateline wins when positive; otherwise the dateline string is parsed as a long,
            // which throws NumberFormatException on non-numeric text. Both are scaled by 1000 as
            // seconds to milliseconds, e.g. 90 becomes 90000.
            if(thread.dbdateline > 0){
                time = TimeFormatter.getTimeFormat1(thread.dbdateline * 1000);
            } else {
                time = TimeFormatter.getTimeFormat1(Long.valueOf(thread.dateline) * 1000);
            }
            timeTextView.setText(time);
            commentText.setText(""+ thread.replies);
            watchText.setText(""+ thread.views);
            // The count shows recommend_add, and the selected state marks a thread the user has
            // already liked.
            likeText.setText(String.valueOf(thread.recommend_add));
            likeText.setSelected(thread.is_recommend> 0);
            // With a type name the title becomes "[type] subject" with the bracketed part in
            // colorC; e.g. type "News" and subject "Hi" give "[News] Hi", coloring 0..6 for the
            // type and 7..9 for the subject.
            if(!TextUtils.isEmpty(thread.type_name)){
                String typeText = String.format("[%s]", thread.type_name);
                SpannableStringBuilder titleBuilder = new SpannableStringBuilder(typeText + " " + thread.subject);
                titleBuilder.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.colorC)), 0, typeText.length(), Spanned.SPAN_COMPOSING);
                if(!TextUtils.isEmpty(thread.color)){
                    // thread.color must be in a format Color.parseColor accepts, such as
                    // "#RRGGBB", or it throws IllegalArgumentException.
                    titleBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(thread.color)), titleBuilder.length() - thread.subject.length(), titleBuilder.length(), Spanned.SPAN_COMPOSING);
                }
                titleTextView.setText(titleBuilder);
            } else {
                // Without a type name there is no span, so the color is applied to the whole
                // TextView.
                if(!TextUtils.isEmpty(thread.color)){
                    titleTextView.setTextColor(Color.parseColor(thread.color));
                }
                titleTextView.setText(thread.subject);
            }
            // Clearing first keeps a rebound holder from stacking a new body onto the old one.
            items.clear();
            ArticleFormatter.format1(items, post.message);
            // A poll (special == 1) takes precedence; a Pay item carrying the price is added only
            // for non-poll threads with need_pay above zero, so at most one of the two is
            // appended.
            if(thread.special == 1){
                items.add(data.specialPoll);
            } else if(thread.need_pay>0) {
                items.add(new Pay(thread.price));
            }
            // Image URLs are collected only after the list is complete, so they match exactly the
            // PostImage items about to be shown.
            postImageViewBinder.setImageUrls(ArticleFormatter.getPostImage(items));
            multiTypeAdapter.notifyDataSetChanged();
            // Reply previews appear only when the post has at least one comment.
            if(post.comments.count > 0) {
                if(replyLayout == null){
                    replyLayout = new ReplyLayout(itemView.getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.topMargin = UIUtils.dip2px(16);
                    replyLayout.setLayoutParams(params);
                    ((LinearLayout)itemView).addView(replyLayout);
                }
                replyLayout.setVisibility(View.VISIBLE);
                replyLayout.setData(post);
            } else {
                // The layout is hidden rather than removed, so a later bind with comments reuses
                // it.
                if(replyLayout != null)
                replyLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {

            // A like is sent only when post.is_recommend is 0; the flag, the selected state and
            // the counter change at once, before the request, and the reply is used only to log
            // success or show the server's message.
            if(likeText == v){
                if(data.post.is_recommend == 0){
                    data.post.is_recommend = 1;
                    likeText.setSelected(true);
                    data.thread.recommend_add ++;
                    likeText.setText(String.valueOf(data.thread.recommend_add));
                    ApiService_.getInstance_(v.getContext())
                            .getApi()
                            .likeThread(data.thread.tid, NetworkUtils.getFormHash())
                            .subscribe(new BaseResponseDataSubscriber<BaseEntity>() {
                                @Override
                                public void onDataResponse(HttpResponse<BaseEntity> response) {
                                    if(response.Message != null){
                                        if(response.Message.messageval.equals("recommend_succed")){
                                            Log.i("HeadViewBinder", "点赞成功");
                                        } else {
                                            ToastUtils.showToast(response.Message.messagestr);
                                        }
                                    }
                                }
                            });
                }

            } else if(replyText == v) {
                ReplyDetailActivity_.intent(v.getContext())
                        .post(data.post)
                        .start();
            } else if(avatarDrawee == v || nameText == v) {
                // Taps on the avatar or name do nothing for anonymous posts or for the logged-in
                // user's own posts; otherwise the author's page opens.
                if(data.post.anonymous == 1 || data.post.authorid == LoginStatus.getLoginUser().getUserId())
                    return;
                NavigationUtils.openAuthorActivity(v.getContext(), data.post.authorid);
            } else if(quoteText == v){
                // A quote is not handled here: the post id and author are posted on the default
                // EventBus for whichever subscriber handles QuoteEvent.
                EventBus.getDefault().post(new QuoteEvent(data.post.pid, data.post.author));
            }
        }

        @Override
        public void onLongClick() {
            new AlertDialog.Builder(itemView.getContext())
                    .setMessage("是否复制帖子内容文字")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StringBuilder builder = new StringBuilder();
                            // Only PostText items are copied, joined in list order with no
                            // separator; images, polls, pay and other item types are skipped.
                            for(int i = 0; i < items.size() ; i++){
                                Object item = items.get(i);
                                if(item instanceof PostText){
                                    PostText postText = (PostText) item;
                                    builder.append(postText.builder);
                                }
                            }
                            final ClipboardManager cm = (ClipboardManager)itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            // Puts the collected text on the system clipboard as plain text,
                            // replacing whatever was there.
                            cm.setText(builder);
                            ToastUtils.showToast("复制成功");
                        }
                    })
                    .setNegativeButton("否", null)
                    .show();
        }
    }
}
