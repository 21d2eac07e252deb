/*
 * RecyclerView decoration that reserves a strip under every item and fills it with a solid
 * rectangle. getItemOffsets makes the room and onDraw paints into it, so both rely on the same
 * height field read once in the constructor.
 */
package com.duowan.bbs.bbs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duowan.bbs.R;

/**
 * 列表分隔线：每一项下方留出 R.dimen.divider 的高度，并在其中画一条 R.color.divider 颜色的线
 */
public class LineDivider extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public LineDivider(Context context) {
        paint.setColor(context.getResources().getColor(R.color.divider));
        height = context.getResources().getDimensionPixelSize(R.dimen.divider);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom offset is set, and the last item gets one too.
        outRect.bottom = height;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int left = parent.getPaddingLeft();
        // The line spans the list's content width, inside its horizontal padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            // Line top is the child's bottom plus its bottom margin. For a bottom of 200, a margin
            // of 8 and a height of 2, rows 208 to 210 are filled.
            int top = view.getBottom() + ((RecyclerView.LayoutParams) view.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
