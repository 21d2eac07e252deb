package com.duowan.bbs.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.duowan.bbs.bbs.bean.ForumThread;
import com.duowan.bbs.bbs.binder.PostItemViewBinder;
import com.duowan.bbs.common.base.BaseBinder;

/**
 * A user's threads. Rows are the forum's thread rows (PostItemViewBinder); a tap goes to the
 * OnThreadClickListener instead of the row's own handler.
 */
public class UserThreadsAdapter extends BinderRowsAdapter<ForumThread> {

    private final RowBinder rowBinder = new RowBinder();
    private OnThreadClickListener onThreadClickListener;

    public interface OnThreadClickListener {
        void onClick(ForumThread threadItem);
    }

    public UserThreadsAdapter(Context context, OnThreadClickListener onThreadClickListener) {
        super(context);
        this.onThreadClickListener = onThreadClickListener;
    }

    @Override
    BaseBinder.ViewHolder createRow(ViewGroup parent) {
        return rowBinder.create(inflater, parent);
    }

    @Override
    void onRowClick(ForumThread item) {
        if (null != onThreadClickListener) {
            onThreadClickListener.onClick(item);
        }
    }

    /**
     * Gives this adapter the binder's row holder.
     */
    private static class RowBinder extends PostItemViewBinder {
        BaseBinder.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return onCreateViewHolder(inflater, parent);
        }
    }
}
