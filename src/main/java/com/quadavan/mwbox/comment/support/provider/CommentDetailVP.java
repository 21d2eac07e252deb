/*
 * Binds a Comment row entirely through BaseCommentVP's layout and holder behaviour; newInstance
 * only makes the holder this nested subclass, which adds nothing.
 */
package com.quadavan.mwbox.comment.support.provider;

import android.view.View;

import com.quadavan.mwbox.comment.db.remote.Comment;

public class CommentDetailVP extends BaseCommentVP<Comment, CommentDetailVP.ViewHolder> {

    @Override
    protected ViewHolder newInstance(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends BaseCommentVP.ViewHolder<Comment> {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
