/*
 * Renders the trailing "more replies" row that CommentVP appends after the replies it shows, and
 * opens the parent comment's detail screen when tapped.
 */
package com.quadavan.mwbox.comment.support.provider;

import android.view.View;
import android.widget.TextView;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.CommentApi;
import com.quadavan.mwbox.comment.db.local.ReplyMore;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;

public class CommentReplyMoreVP extends AbsItemViewProvider<ReplyMore, CommentReplyMoreVP.ViewHolder> {

    @Override
    public int resId() {
        return R.layout.comment_item_reply_more;
    }

    @Override
    protected ViewHolder newInstance(View view) {
        return new ViewHolder(view);
    }

    public class ViewHolder extends AbsViewHolder<ReplyMore> {
        public TextView contentTxt;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            fastInit();
            // The tap needs _comment, which CommentVP sets when it builds this item; without it
            // the tap does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemValue._comment != null) {
                        CommentApi.getInstance().toCommentDetail(v.getContext(), itemValue._comment.id);
                    }
                }
            });
        }

        @Override
        public void toView(ReplyMore data) {
            // When _isAll is set the label is hidden, though its text is still filled. cnt is the
            // number of replies not shown; CommentVP computes it as replyCount minus shown
            // replies, so 10 replies with 3 shown gives 7.
            if(data._isAll) {
                contentTxt.setVisibility(View.GONE);
            } else {
                contentTxt.setVisibility(View.VISIBLE);
            }
            contentTxt.setText(String.format("更多%d条点评", data.cnt));
        }
    }
}
