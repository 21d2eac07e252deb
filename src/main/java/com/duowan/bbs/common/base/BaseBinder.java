package com.duowan.bbs.common.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import me.drakeet.multitype.ItemViewBinder;

/**
 * MultiType binder whose holder binds itself: onBindViewHolder hands the item to
 * ViewHolder.bindData, so a subclass only creates its holder. VH names the holder type the
 * subclass creates; towards MultiType every holder is a BaseBinder.ViewHolder, which lets
 * onCreateViewHolder return either the subclass's own holder or a plain one.
 */
public abstract class BaseBinder<T, VH extends BaseBinder.ViewHolder> extends ItemViewBinder<T, BaseBinder.ViewHolder> {

    @SuppressWarnings("unchecked")
    @Override
    protected void onBindViewHolder(@NonNull BaseBinder.ViewHolder holder, @NonNull T item) {
        holder.bindData(item);
    }

    public static class ViewHolder<T> extends RecyclerView.ViewHolder {

        /**
         * The item bound last.
         */
        protected T data;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Subclasses call super first, then fill their views.
         */
        public void bindData(T data) {
            this.data = data;
        }

        @SuppressWarnings("unchecked")
        protected <V extends View> V f(int id) {
            return (V) itemView.findViewById(id);
        }
    }
}
