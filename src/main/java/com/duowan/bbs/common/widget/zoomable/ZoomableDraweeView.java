/*
 * Wraps the Fresco sample ZoomableDraweeView for inflation from layouts. The constructor installs
 * a DefaultZoomableController built on a new TransformGestureDetector, so every instance starts
 * with pinch and drag handling.
 */
package com.duowan.bbs.common.widget.zoomable;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.samples.gestures.TransformGestureDetector;
import com.facebook.samples.zoomable.DefaultZoomableController;

/**
 * 可双指缩放、拖动的 DraweeView（布局里用）：Fresco 示例的 ZoomableDraweeView 配上它的默认控制器。
 * 最终图片显示后才允许缩放，图片释放时关闭；放大后拖动归图片，1 倍时外面的 ViewPager 仍可左右翻页。
 */
public class ZoomableDraweeView extends com.facebook.samples.zoomable.ZoomableDraweeView {

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZoomableController(new DefaultZoomableController(TransformGestureDetector.newInstance()));
    }
}
