package com.quadavan.mwbox.comment.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.samples.gestures.TransformGestureDetector;
import com.facebook.samples.zoomable.DefaultZoomableController;

/**
 * Pinch-zoom picture of the gallery pager: the zoom comes from the sample zoomable view, and a
 * single tap goes to the OnClickListener set here. The zoom keeps every touch, so taps and long
 * presses are recognised here rather than by View.
 */
public class ZoomableDraweeView extends com.facebook.samples.zoomable.ZoomableDraweeView {

    public interface OnClickListener {
        void onClick();
    }

    private OnClickListener onClickListener;
    private GestureDetector tapDetector;

    public ZoomableDraweeView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setZoomableController(new DefaultZoomableController(TransformGestureDetector.newInstance()));
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onClickListener != null) {
                    onClickListener.onClick();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        super.setOnLongClickListener(l);
        // 长按只由 tapDetector 触发，View 自己不再识别，免得触发两次
        setLongClickable(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        tapDetector.onTouchEvent(event);
        super.onTouchEvent(event);
        // Keeps the whole gesture even before the image has loaded.
        return true;
    }
}
