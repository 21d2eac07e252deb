/*
 * Creates each reply row as a ReplyLayout built in code from the parent's context instead of being
 * inflated from XML; the holder keeps it as replyLayout, and bindData only performs the base
 * binding.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.bbs.bean.Reply;
import com.duowan.bbs.bbs.widget.ReplyLayout;
import com.duowan.bbs.common.base.BaseBinder;

import java.util.List;

public class ReplyViewBinder extends BaseBinder<Reply, ReplyViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        ReplyLayout replyLayout = new ReplyLayout(parent.getContext());
        return new ViewHolder(replyLayout);
    }

    static class ViewHolder extends BaseBinder.ViewHolder<Reply> {

        ReplyLayout replyLayout;
        List<Object> items;

        ViewHolder(View itemView) {
            super(itemView);
            // Holders made by this binder always receive the ReplyLayout created above, so the
            // cast holds for them.
            replyLayout = (ReplyLayout) itemView;
        }

        @Override
        public void bindData(Reply data) {
            super.bindData(data);

        }
    }
}
