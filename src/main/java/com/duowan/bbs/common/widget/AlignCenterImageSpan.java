/*
 * An ImageSpan that centres its drawable on the text's vertical centre. getSize widens the line
 * metrics for images taller than the font, and draw shifts the drawable to that same centre.
 */
package com.duowan.bbs.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字垂直居中对齐的图片 span，用于标题前的置顶、热门等图标。
 */
public class AlignCenterImageSpan extends ImageSpan {

    public AlignCenterImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            // 行高至少容纳图片，图片中心对齐文字中心
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            // Example: a font with ascent -28 and descent 8 has height 36 and centre -10. A 48 px
            // image then sets ascent -34 and descent 14, so the line grows evenly above and below.
            if (rect.height() > fontHeight) {
                int centerY = pfm.ascent + fontHeight / 2;
                fm.ascent = centerY - rect.height() / 2;
                fm.descent = fm.ascent + rect.height();
            } else {
                fm.ascent = pfm.ascent;
                fm.descent = pfm.descent;
            }
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The width is the drawable's right bound, which equals its width when the bounds start at
        // 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        // Drawing uses the paint's font metrics, not the line's top and bottom, so the image stays
        // centred on the text even after getSize enlarged the line.
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // 文字中心在 baseline + (ascent + descent) / 2
        int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
