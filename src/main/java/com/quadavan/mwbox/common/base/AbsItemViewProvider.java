package com.quadavan.mwbox.common.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadavan.mwbox.R;

import java.lang.reflect.Field;

import me.drakeet.multitype.ItemViewBinder;

/**
 * MultiType binder base: a subclass names its layout in resId() and builds its holder in
 * newInstance(). The holder finds its views once in initView() and shows an item in toView().
 */
public abstract class AbsItemViewProvider<T, V extends AbsItemViewProvider.AbsViewHolder<T>> extends ItemViewBinder<T, V> {

    public abstract int resId();

    protected abstract V newInstance(View root);

    @NonNull
    @Override
    protected V onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(resId(), parent, false);
        V holder = newInstance(root);
        holder.initView();
        return holder;
    }

    @Override
    protected void onBindViewHolder(@NonNull V holder, @NonNull T item) {
        holder.itemValue = item;
        holder.toView(item);
    }

    public static abstract class AbsViewHolder<T> extends RecyclerView.ViewHolder {

        /**
         * The item bound last; set before toView is called.
         */
        protected T itemValue;

        public AbsViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void initView();

        public abstract void toView(T item);

        public T getValue() {
            return itemValue;
        }

        @SuppressWarnings("unchecked")
        public <E extends View> E findView(int id) {
            return (E) itemView.findViewById(id);
        }

        /**
         * Fills every public View field of this holder (inherited ones too) with the view whose id
         * has the field's name, e.g. field headImg gets R.id.headImg. Fields with no such id or
         * view are left as they are.
         */
        protected void fastInit() {
            for (Field field : getClass().getFields()) {
                if (!View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                int id;
                try {
                    id = R.id.class.getField(field.getName()).getInt(null);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    continue;
                }
                View view = itemView.findViewById(id);
                if (view != null && field.getType().isInstance(view)) {
                    try {
                        // the holder class itself may be package-private
                        field.setAccessible(true);
                        field.set(this, view);
                    } catch (IllegalAccessException e) {
                        // not reached after setAccessible
                    }
                }
            }
        }
    }
}
