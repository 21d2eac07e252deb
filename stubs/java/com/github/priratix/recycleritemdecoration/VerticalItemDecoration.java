// Stand-in for recycleritemdecoration (com.github.priratix.recycleritemdecoration): list dividers by view type.
package com.github.priratix.recycleritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Puts a divider drawable, as tall as its intrinsic height, under every item whose view type has
 * one, and optionally a drawable above the first item.
 */
public class VerticalItemDecoration extends RecyclerView.ItemDecoration {
    private final SparseArray<Drawable> mDividers;
    private final Drawable mFirstDivider;

    private VerticalItemDecoration(SparseArray<Drawable> dividers, Drawable firstDivider) {
        mDividers = dividers;
        mFirstDivider = firstDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        Drawable divider = dividerFor(parent, position);
        outRect.set(0, position == 0 ? heightOf(mFirstDivider) : 0, 0, heightOf(divider));
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int translationY = Math.round(child.getTranslationY());
            Drawable divider = dividerFor(parent, position);
            int height = heightOf(divider);
            if (height > 0) {
                int top = child.getBottom() + lp.bottomMargin + translationY;
                divider.setBounds(left, top, right, top + height);
                divider.draw(canvas);
            }
            int firstHeight = heightOf(mFirstDivider);
            if (position == 0 && firstHeight > 0) {
                int bottom = child.getTop() - lp.topMargin + translationY;
                mFirstDivider.setBounds(left, bottom - firstHeight, right, bottom);
                mFirstDivider.draw(canvas);
            }
        }
    }

    private Drawable dividerFor(RecyclerView parent, int position) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null || position >= adapter.getItemCount()) {
            return null;
        }
        return mDividers.get(adapter.getItemViewType(position));
    }

    private static int heightOf(Drawable drawable) {
        return drawable == null ? 0 : Math.max(drawable.getIntrinsicHeight(), 0);
    }

    public static class Builder {
        private final Context mContext;
        private final SparseArray<Drawable> mDividers = new SparseArray<>();
        private Drawable mFirstDivider;

        Builder(Context context) {
            mContext = context;
        }

        /** Items of viewType get drawableRes under them. */
        public Builder type(int viewType, int drawableRes) {
            mDividers.put(viewType, ContextCompat.getDrawable(mContext, drawableRes));
            return this;
        }

        /** drawableRes goes above the first item. */
        public Builder first(int drawableRes) {
            mFirstDivider = ContextCompat.getDrawable(mContext, drawableRes);
            return this;
        }

        public VerticalItemDecoration create() {
            return new VerticalItemDecoration(mDividers.clone(), mFirstDivider);
        }
    }
}
