/*
 * Extends the base comment row with a nested list showing at most three of the comment's replies.
 * When the comment's replyCount is larger than the number shown, a ReplyMore item follows.
 * initView inflates the reply tail into tailFl and configures the inner RecyclerView once per
 * holder. toView hides the base reply counter, builds a fresh inner adapter and sets a row click
 * that starts a reply to the comment itself.
 */
package com.quadavan.mwbox.comment.support.provider;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.quadavan.library.util.CollectionUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.CommentApi;
import com.quadavan.mwbox.comment.db.local.ReplyMore;
import com.quadavan.mwbox.comment.db.remote.Comment;
import com.quadavan.mwbox.comment.db.remote.Reply;

import java.util.ArrayList;

import me.drakeet.multitype.MultiTypeAdapter;

public class CommentVP extends BaseCommentVP<Comment, CommentVP.ViewHolder> {

    @Override
    protected ViewHolder newInstance(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends BaseCommentVP.ViewHolder<Comment> {
        RecyclerView replysRcv;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            super.initView();
            // The tail layout is attached into tailFl, and replysRcv is then found inside it.
            LayoutInflater.from(itemView.getContext()).inflate(R.layout.comment_layout_note_comment_tail, tailFl);
            replysRcv = (RecyclerView) findView(R.id.replysRcv);
            replysRcv.setLayoutManager(new LinearLayoutManager(itemView.getContext(),LinearLayoutManager.VERTICAL,false));
            // The inner list takes no focus, runs no item animations and does no nested scrolling,
            // so scroll gestures stay with the outer list.
            replysRcv.setFocusableInTouchMode(false);
            replysRcv.setItemAnimator(null);
            replysRcv.setNestedScrollingEnabled(false);
        }

        @Override
        public void toView(Comment data) {
            super.toView(data);
            // The base counter is hidden here because the nested list and the "more" row show the
            // replies instead.
            commentCntTxt.setVisibility(View.GONE);
            setReplys(data);
            // The position is captured at bind time; the click passes the comment id twice, 0 as
            // the target user and 1 as the type.
            final int postion = getAdapterPosition();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemValue.userInfo != null) {
                        CommentApi.getInstance().replyComment(v.getContext(),
                                itemValue.id, 0L, itemValue.id, 1, itemValue.userInfo.nick,postion);
                    }
                }
            });
        }

        void setReplys(Comment data) {
            if (CollectionUtils.isEmpty(data.postReplies)) {
                replysRcv.setVisibility(View.GONE);
            } else {
                replysRcv.setVisibility(View.VISIBLE);
                // At most three replies are shown; each gets _commentId so tapping it replies
                // within this comment.
                int cnt = data.postReplies.size() > 3 ? 3 : data.postReplies.size();
                ArrayList randomReplies = new ArrayList<>();
                Reply reply;
                for (int i = 0; i < cnt; ++i) {
                    reply = data.postReplies.get(i);
                    reply._commentId = data.id;
                    randomReplies.add(reply);
                }
                // Compares with replyCount rather than the loaded list. For example, replyCount 10
                // with 5 loaded shows 3 and a more item with cnt 7, while replyCount 3 with 3
                // loaded adds none.
                if (cnt < itemValue.replyCount) {
                    ReplyMore replyMore = new ReplyMore();
                    replyMore.id = itemValue.id;
                    replyMore.cnt = itemValue.replyCount - cnt;
                    replyMore._comment = data;
                    randomReplies.add(replyMore);
                }

                // A new adapter is built on each bind, mapping Reply to the lite provider and
                // ReplyMore to the more provider.
                MultiTypeAdapter adapter = new MultiTypeAdapter(randomReplies);
                adapter.register(Reply.class, new CommentReplyLiteVP());
                adapter.register(ReplyMore.class, new CommentReplyMoreVP());
                replysRcv.setAdapter(adapter);
            }
        }
    }
}
