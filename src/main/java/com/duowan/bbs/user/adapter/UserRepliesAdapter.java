package com.duowan.bbs.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;
import com.duowan.bbs.user.binder.UserRepliesViewBinder;
import com.duowan.bbs.user.db.GetUserRepliesVar;

/**
 * A user's replies. Rows are UserRepliesViewBinder's; a tap goes to the OnReplyClickListener
 * instead of the row's own handler.
 */
public class UserRepliesAdapter extends BaseRecyclerViewAdapter<GetUserRepliesVar.UserReplyItem> {

    private final RowBinder rowBinder = new RowBinder();
    private OnReplyClickListener onReplyClickListener;

    /**
     * The row position comes from the view tag set in onBindViewHolder.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (null != onReplyClickListener) {
                onReplyClickListener.onClick(getItem(position));
            }
        }
    };

    public interface OnReplyClickListener {
        void onClick(GetUserRepliesVar.UserReplyItem threadItem);
    }

    public UserRepliesAdapter(Context context, OnReplyClickListener onReplyClickListener) {
        super(context);
        this.onReplyClickListener = onReplyClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return super.onCreateViewHolder(parent, viewType);
        }
        return rowBinder.create(inflater, parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            ((BaseBinder.ViewHolder<GetUserRepliesVar.UserReplyItem>) holder).bindData(getItem(position));
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Gives this adapter the binder's row holder.
     */
    private static class RowBinder extends UserRepliesViewBinder {
        BaseBinder.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return onCreateViewHolder(inflater, parent);
        }
    }
}
