/*
 * Adapts a user's reply items into rows built by the reply view binder, while each row tap is
 * routed to the listener passed in at construction rather than to the row's own handling.
 */
package com.duowan.bbs.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.user.binder.UserRepliesViewBinder;
import com.duowan.bbs.user.db.GetUserRepliesVar;

/**
 * A user's replies. Rows are UserRepliesViewBinder's; a tap goes to the OnReplyClickListener
 * instead of the row's own handler.
 */
public class UserRepliesAdapter extends BinderRowsAdapter<GetUserRepliesVar.UserReplyItem> {

    /**
     * One binder per adapter, used only to create row holders.
     */
    private final RowBinder rowBinder = new RowBinder();
    private OnReplyClickListener onReplyClickListener;

    public interface OnReplyClickListener {
        void onClick(GetUserRepliesVar.UserReplyItem threadItem);
    }

    public UserRepliesAdapter(Context context, OnReplyClickListener onReplyClickListener) {
        super(context);
        this.onReplyClickListener = onReplyClickListener;
    }

    @Override
    BaseBinder.ViewHolder createRow(ViewGroup parent) {
        return rowBinder.create(inflater, parent);
    }

    @Override
    void onRowClick(GetUserRepliesVar.UserReplyItem item) {
        // With no listener, taps on rows are ignored.
        if (null != onReplyClickListener) {
            onReplyClickListener.onClick(item);
        }
    }

    /**
     * Gives this adapter the binder's row holder.
     */
    private static class RowBinder extends UserRepliesViewBinder {
        /**
         * Wraps the binder's onCreateViewHolder in a method this adapter can call from createRow.
         */
        BaseBinder.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return onCreateViewHolder(inflater, parent);
        }
    }
}
