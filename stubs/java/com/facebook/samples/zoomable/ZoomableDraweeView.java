// Stand-in for Fresco's sample zoomable view (com.facebook.samples.zoomable): a pinch-zoom DraweeView.
package com.facebook.samples.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;

/**
 * Draws its image through the zoomable controller's transform. Zooming is on once the final image
 * is set and off again when the image is released.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {
    private final RectF mImageBounds = new RectF();
    private final RectF mViewBounds = new RectF();
    /**
     * Stays null until setZoomableController is called, so until then the view draws and handles
     * touches as a plain DraweeView; Fresco's sample view creates a default controller itself.
     */
    private DefaultZoomableController mZoomableController;

    private final ControllerListener<Object> mControllerListener = new BaseControllerListener<Object>() {
        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            if (mZoomableController != null) {
                updateBounds();
                mZoomableController.setEnabled(true);
            }
        }

        @Override
        public void onRelease(String id) {
            if (mZoomableController != null) {
                mZoomableController.setEnabled(false);
            }
        }
    };

    private final DefaultZoomableController.Listener mZoomableListener = new DefaultZoomableController.Listener() {
        @Override
        public void onTransformChanged(Matrix transform) {
            invalidate();
        }
    };

    public ZoomableDraweeView(Context context) {
        super(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomableController(DefaultZoomableController zoomableController) {
        if (mZoomableController != null) {
            mZoomableController.setListener(null);
        }
        mZoomableController = zoomableController;
        zoomableController.setListener(mZoomableListener);
        updateBounds();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setController(DraweeController controller) {
        DraweeController old = getController();
        if (old instanceof AbstractDraweeController) {
            ((AbstractDraweeController) old).removeControllerListener(mControllerListener);
        }
        if (controller instanceof AbstractDraweeController) {
            ((AbstractDraweeController) controller).addControllerListener(mControllerListener);
        }
        super.setController(controller);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        if (mZoomableController != null) {
            canvas.concat(mZoomableController.getTransform());
        }
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mZoomableController != null && mZoomableController.onTouchEvent(event)) {
            // A zoomed image keeps the gesture; at 1x a pager around it may still take the swipe.
            ViewParent parent = getParent();
            if (parent != null && mZoomableController.getScaleFactor() > 1f) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateBounds() {
        if (mZoomableController == null || !hasHierarchy()) {
            return;
        }
        getHierarchy().getActualImageBounds(mImageBounds);
        mViewBounds.set(0, 0, getWidth(), getHeight());
        mZoomableController.setViewBounds(mViewBounds);
        mZoomableController.setImageBounds(mImageBounds);
    }
}
