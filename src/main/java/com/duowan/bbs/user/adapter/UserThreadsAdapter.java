package com.duowan.bbs.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.bbs.bean.ForumThread;
import com.duowan.bbs.bbs.binder.PostItemViewBinder;
import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;

/**
 * A user's threads. Rows are the forum's thread rows (PostItemViewBinder); a tap goes to the
 * OnThreadClickListener instead of the row's own handler.
 */
public class UserThreadsAdapter extends BaseRecyclerViewAdapter<ForumThread> {

    private final RowBinder rowBinder = new RowBinder();
    private OnThreadClickListener onThreadClickListener;

    /**
     * The row position comes from the view tag set in onBindViewHolder.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (null != onThreadClickListener) {
                onThreadClickListener.onClick(getItem(position));
            }
        }
    };

    public interface OnThreadClickListener {
        void onClick(ForumThread threadItem);
    }

    public UserThreadsAdapter(Context context, OnThreadClickListener onThreadClickListener) {
        super(context);
        this.onThreadClickListener = onThreadClickListener;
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
            ((BaseBinder.ViewHolder<ForumThread>) holder).bindData(getItem(position));
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(onClickListener);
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
