/*
 * Shows the row for further replies under a video comment. A tap opens the detail screen for the
 * parent comment, passing the row's stored type.
 */
package com.quadavan.mwbox.comment.support.provider;

import android.view.View;

import com.quadavan.mwbox.comment.CommentApi;

public class VideoCommentReplyMoreVP extends CommentReplyMoreVP {

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    public class ViewHolder extends CommentReplyMoreVP.ViewHolder{

        public ViewHolder(View itemView) {
            super(itemView);
        }
        @Override
        public void initView() {
            super.initView();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // VideoCommentVP.setReplys fills _comment; a row without it ignores taps.
                    if (itemValue._comment != null) {
                        CommentApi.getInstance().toVideoCommentDetail(v.getContext(), itemValue._comment, itemValue._type);
                    }
                }
            });
        }

    }
}
