package com.duowan.bbs.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.common.base.BaseRecyclerViewAdapter;

/**
 * A list whose rows one binder's holder shows, under the base class's header and footer rows; a
 * tap on a row goes to onRowClick instead of the row's own handler.
 */
abstract class BinderRowsAdapter<T> extends BaseRecyclerViewAdapter<T> {

    /**
     * The row position comes from the view tag set in onBindViewHolder.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRowClick(getItem((Integer) v.getTag()));
        }
    };

    BinderRowsAdapter(Context context) {
        super(context);
    }

    abstract BaseBinder.ViewHolder createRow(ViewGroup parent);

    abstract void onRowClick(T item);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return super.onCreateViewHolder(parent, viewType);
        }
        return createRow(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            ((BaseBinder.ViewHolder<T>) holder).bindData(getItem(position));
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(onClickListener);
        }
    }
}
