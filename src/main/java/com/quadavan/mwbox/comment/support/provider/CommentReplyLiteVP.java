/*
 * Renders a Reply in the shared reply layout using CommentReplyVP's holder unchanged; CommentVP
 * registers it for the short reply list inside each comment row.
 */
package com.quadavan.mwbox.comment.support.provider;

import android.view.View;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.db.remote.Reply;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;

public class CommentReplyLiteVP extends AbsItemViewProvider<Reply, CommentReplyLiteVP.ViewHolder> {

    @Override
    public int resId() {
        return R.layout.comment_item_reply;
    }

    @Override
    protected ViewHolder newInstance(View view) {
        return new ViewHolder(view);
    }

    public class ViewHolder extends CommentReplyVP.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
