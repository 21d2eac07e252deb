/*
 * Draws a vertical index bar of 26 letters plus "#". The bar splits its content height into equal
 * cells and centres one label in each.
 */
package com.duowan.bbs.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.duowan.bbs.R;

/**
 * 好友列表旁的字母索引条：从上到下平分高度，画出 A~Z 和 #（与 FirstLetterUtil 的分组相同）。
 */
public class SectionView extends View {

    private static final String[] SECTIONS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.color9));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 宽度为最宽的字母加内边距；wrap_content 时高度为每个字母一行。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // "W" is taken as the widest label, and the width is rounded up to whole pixels.
        int width = (int) Math.ceil(paint.measureText("W")) + getPaddingLeft() + getPaddingRight();
        // The natural height stacks 27 lines of ascent-to-descent height. For example, a 16 px
        // line gives 432 px plus padding, which resolveSize then fits to the spec.
        int height = (int) Math.ceil((fm.descent - fm.ascent) * SECTIONS.length) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = getPaddingTop();
        // Cells divide the actual height, so a stretched bar spaces the labels further apart
        // instead of enlarging them.
        float cell = (float) (getHeight() - top - getPaddingBottom()) / SECTIONS.length;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // 每个字母在自己那一格里垂直居中
        float offset = -(fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < SECTIONS.length; i++) {
            // The baseline is the cell centre plus offset, so each label's ascent-descent midpoint
            // lands on the centre of its cell.
            canvas.drawText(SECTIONS[i], x, top + cell * i + cell / 2f + offset, paint);
        }
    }
}
