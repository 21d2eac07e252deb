/*
 * Renders one reply under a video comment and makes its text tappable. A tap starts a reply to
 * that reply's author, using the parent id, bid and type that VideoCommentVP stamped on the reply
 * and the row position.
 */
package com.quadavan.mwbox.comment.support.provider;

import android.view.View;

import com.quadavan.mwbox.comment.CommentApi;
import com.quadavan.mwbox.comment.db.remote.Reply;

public class VideoCommentReplyVP extends CommentReplyVP {

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    public class ViewHolder extends CommentReplyVP.ViewHolder {
        /**
         * Adapter position captured in toView and passed to replyComment when the text is tapped.
         */
        int postion;
        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            super.initView();
            contentTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A reply without userInfo has no author id or nick, so the tap does nothing.
                    if (itemValue.userInfo != null) {
                        CommentApi.getInstance().replyComment(v.getContext(), itemValue._commentId, itemValue.userInfo.id, itemValue._bid, itemValue._type, itemValue.userInfo.nick, postion);
                    }
                }
            });

        }

        @Override
        public void toView(Reply data) {
            super.toView(data);
            postion = getAdapterPosition();
        }
    }
}
