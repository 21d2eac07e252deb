/*
 * Wraps a prepared drawable in a bottom-aligned span; getDrawable returns the same instance every
 * time, so its bounds and frame timing carry over between layouts and draws.
 */
package com.duowan.bbs.common.gifemoji;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * 显示 AnimatedGifDrawable 的 span；drawable 绘制时自己切换帧，TextView 重绘即可看到动画。
 */
public class AnimatedImageSpan extends DynamicDrawableSpan {

    private final Drawable drawable;

    public AnimatedImageSpan(Drawable drawable) {
        super(ALIGN_BOTTOM);
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}
