package com.duowan.bbs.common.widget.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Controller that keeps a transform matrix for an image inside a view and updates it from touch
 * events. The view and image bounds are given separately, and the registered Listener receives the
 * new matrix on every change.
 */
public interface ZoomableController {

    /** Listener interface for listening to changes in the underlying transform. */
    public interface Listener {

        /**
         * Gets called when the transform changes.
         *
         * @param transform the new value of the transform
         */
        void onTransformChanged(Matrix transform);
    }

    /**
     * Sets the listener that will be notified of transformation changes.
     *
     * @param listener the new listener
     */
    void setListener(Listener listener);

    /**
     * Sets the bounds of the view.
     *
     * @param viewBounds the desired value of view bounds
     */
    void setViewBounds(RectF viewBounds);

    /**
     * Sets the current image bounds rectangle.
     *
     * @param imageBounds the image bounds
     */
    void setImageBounds(RectF imageBounds);

    /**
     * Returns the current transform.
     *
     * @return the current transform
     */
    Matrix getTransform();

    /**
     * Returns the scale factor.
     *
     * @return the scale factor
     */
    float getScaleFactor();

    /**
     * Allows or disallows zooming / panning by the user.
     *
     * @param isEnabled true if the user is allowed to zoom / pan the image, false otherwise
     */
    void setEnabled(boolean isEnabled);

    /**
     * Returns the enable state of this controller.
     */
    boolean isEnabled();

    /**
     * Needs to be called on touch events in order for the controller to work.
     *
     * @param event the touch event that occurred
     * @return whether the event was handled
     */
    boolean onTouchEvent(MotionEvent event);
}
