/*
 * Adds a fixed gap between RecyclerView grid items by giving every item an offset of divider
 * pixels above it and to its right. The private helpers sort an adapter position into first or
 * last row or column for GridLayoutManager and StaggeredGridLayoutManager. They use only the
 * position, the span count and the item count, and getSpanCount reads the span count from either
 * manager. onDraw hands the canvas to draw after the base drawing runs.
 */
package com.quadavan.mwbox.video.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap size in pixels, applied unchanged to every item.
     */
    private int divider;
    private Paint paint;


    public DividerGridItemDecoration(int divider) {
        this.divider = divider;
        paint = new Paint();
        paint.setColor(0xFFFFFF);
    }

    /**
     * Position plays no part here: with divider 10 each item gets the rect (0, 10, 10, 0), so two
     * items side by side are 10 apart, and so are two items stacked one above the other.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        int top = 0;

        int left = 0;
        int right = 0;
        int bottom = 0;

        top = divider;
        right = divider;

        outRect.set(left,top,right,bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        draw(c, parent);

    }

    private void draw(Canvas canvas, RecyclerView parent) {
    }

    /**
     * In a grid, position 5 with 3 spans is last because (5 + 1) % 3 == 0. A horizontal staggered
     * grid instead marks every position at or past the last full group of spans, so 7 items in 3
     * spans cut at 6 and only position 6 is last.
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount)
    {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager)
        {
            if ((pos + 1) % spanCount == 0)
            {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager)
        {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL)
            {

                if ((pos + 1) % spanCount == 0)// 如果是最后一列则不需要绘制右边
                {
                    return true;
                }
            } else
            {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)// 如果是最后一列则不需要绘制右边
                    return true;
            }
        }
        return false;
    }

    /**
     * A position p is first when p % spanCount == 0 in grids and vertical staggered grids, so with
     * 3 spans that is 0, 3 and 6. In a horizontal staggered grid only positions below spanCount
     * qualify, which is 0 to 2 for 3 spans.
     */
    private boolean isFirstColumn(RecyclerView parent, int pos, int spanCount, int childCount){
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager)
        {
            if (pos % spanCount == 0)
            {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager)
        {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL)
            {
                if (pos % spanCount == 0)// 如果是第一列则不需要绘制左边
                    return true;
            } else
            {
                if (pos < spanCount)// 如果是第一列则不需要绘制左边
                    return true;
            }
        }
        return false;
    }

    /**
     * For a grid the row count is childCount / spanCount rounded up, so 7 items in 3 spans make 3
     * rows, and positions 6 and up are last because 6 / 3 + 1 == 3. Staggered grids reuse the
     * column tests with the vertical and horizontal cases swapped.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager)
        {
            // 总行数
            int lines = childCount % spanCount == 0 ? childCount / spanCount : (childCount / spanCount + 1);
            return lines == pos / spanCount + 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager)
        {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            // StaggeredGridLayoutManager 且纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL)
            {
                childCount = childCount - childCount % spanCount;
                // 如果是最后一行，则不需要绘制底部
                if (pos >= childCount)
                    return true;
            } else
            // StaggeredGridLayoutManager 且横向滚动
            {
                // 如果是最后一行，则不需要绘制底部
                if ((pos + 1) % spanCount == 0)
                {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * For a grid a position is in the first row when pos / spanCount is 0, that is when pos is
     * below spanCount. The staggered branches apply the same tests as isLastRow.
     */
    private boolean isFirstRow(RecyclerView parent, int pos, int spanCount, int childCount){
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int lastRowCount = childCount % spanCount == 0 ? childCount / spanCount : (childCount / spanCount + 1);
            return ((pos / spanCount + 1) == 1);
        } else if (layoutManager instanceof StaggeredGridLayoutManager)
        {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            // StaggeredGridLayoutManager 且纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL)
            {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)
                    return true;
            } else
            // StaggeredGridLayoutManager 且横向滚动
            {
                if ((pos + 1) % spanCount == 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Yields -1 for any other layout manager, such as a LinearLayoutManager, or when no manager is
     * set, because instanceof is false for null.
     */
    private int getSpanCount(RecyclerView parent){
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager){
            spanCount = ((GridLayoutManager)layoutManager).getSpanCount();
        }else if(layoutManager instanceof StaggeredGridLayoutManager){
            spanCount = ((StaggeredGridLayoutManager)layoutManager).getSpanCount();
        }
        return spanCount;
    }
}
