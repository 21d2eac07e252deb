/*
 * Lists the comments of one reply in a vertical RecyclerView, adding a trailing "more" row when
 * the post reports more comments than it carries. setData refills the list the MultiTypeAdapter
 * was built on, so a refresh only needs notifyDataSetChanged. Tapping reply on a comment posts a
 * ReplyCommentEvent when already inside ReplyDetailActivity; otherwise it opens that screen with
 * the post and the comment. Tapping the more row opens the screen with the post alone.
 */
package com.duowan.bbs.bbs.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.ReplyDetailActivity;
import com.duowan.bbs.bbs.ReplyDetailActivity_;
import com.duowan.bbs.bbs.bean.ForumComment;
import com.duowan.bbs.bbs.binder.ReplyItemViewBinder;
import com.duowan.bbs.bbs.event.ReplyCommentEvent;
import com.duowan.bbs.bbs.response.PostDetail;
import com.duowan.bbs.common.base.BaseBinder;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class ReplyLayout extends RecyclerView implements ReplyItemViewBinder.OnReplyListener{

    MultiTypeAdapter multiTypeAdapter;
    /**
     * Backing list handed to the adapter in init. It is cleared and refilled, never replaced, so
     * the adapter keeps reading the same list.
     */
    private List<Object> list = new ArrayList<>();
    PostDetail.ForumPost post;

    public ReplyLayout(Context context) {
        super(context);
        init();
    }

    public ReplyLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init(){
        inflate(getContext(), R.layout.post_detail_reply_layout,this);
        setBackgroundColor(getResources().getColor(R.color.bg1));
        setPadding(UIUtils.dip2px(10),UIUtils.dip2px(16),
                UIUtils.dip2px(10),UIUtils.dip2px(16));
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row except the last gets 16dp of space below it, so no gap follows the
                // final row.
                if(parent.getChildLayoutPosition(view)!=parent.getAdapter().getItemCount()-1){
                    outRect.bottom = UIUtils.dip2px(16);
                }
            }
        });
        // RecyclerView.LayoutParams with 12dp side margins, set on this view itself.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = UIUtils.dip2px(12);
        layoutParams.rightMargin = UIUtils.dip2px(12);
        setLayoutParams(layoutParams);
        multiTypeAdapter = new MultiTypeAdapter(list);
        multiTypeAdapter.register(ForumComment.class,new ReplyItemViewBinder(this));
        multiTypeAdapter.register(CommentMore.class,new CommentMoreViewBinder());
        setAdapter(multiTypeAdapter);
    }

    public void setData(PostDetail.ForumPost post){
        this.post = post;
        list.clear();
        list.addAll(post.comments.list);
        // The more row is added only when the total exceeds the loaded comments, e.g. a count of 8
        // with 3 loaded appends CommentMore(8).
        if(post.comments.count>post.comments.list.size()){
            list.add(new CommentMore(post.comments.count));
        }
        multiTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReply(ForumComment comment) {
        // Inside the detail screen the event lets that screen handle the reply; anywhere else a
        // new detail screen is started with the post and the chosen comment.
        if(getContext() instanceof ReplyDetailActivity){
            EventBus.getDefault().post(new ReplyCommentEvent(comment));
        }else {
            ReplyDetailActivity_.intent(getContext()).post(post).replyComment(comment).start();
        }
    }

    /**
     * Marker item holding the post's total comment count; it has its own binder, so it renders as
     * a separate row type after the comments.
     */
    private class CommentMore{
        public CommentMore(int count) {
            this.count = count;
        }

        int count;
    }

    private class CommentMoreViewBinder extends BaseBinder<CommentMore, ViewHolder>{

        @Override
        @NonNull
        protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            return new ViewHolder(textView);
        }
    }

    private class ViewHolder extends BaseBinder.ViewHolder<CommentMore>{
        TextView textView;
        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView)itemView;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the outer post field at click time, so it opens the post most recently
                    // passed to setData.
                    ReplyDetailActivity_.intent(view.getContext()).post(post).start();
                }
            });
        }

        @Override
        public void bindData(CommentMore data) {
            super.bindData(data);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            textView.setTextColor(itemView.getResources().getColor(R.color.c));
            // Shows the total minus three, e.g. a count of 8 gives 5.
            textView.setText(String.format("更多%d条点评",data.count-3));
        }
    }


}
