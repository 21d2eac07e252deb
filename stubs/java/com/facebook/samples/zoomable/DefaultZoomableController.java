// Stand-in for Fresco's sample zoomable view (com.facebook.samples.zoomable): the zoom and pan state.
package com.facebook.samples.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.facebook.samples.gestures.TransformGestureDetector;

/**
 * Keeps the matrix that maps the image as laid out onto the screen. Pinching scales it between
 * 1x and MAX_SCALE around the fingers, dragging pans it; the image never leaves a gap at an edge
 * it could cover, and is centred along an axis where it is smaller than the view.
 */
public class DefaultZoomableController {
    private static final float MAX_SCALE = 3f;

    /** Hears every change of the transform. */
    interface Listener {
        void onTransformChanged(Matrix transform);
    }

    private final TransformGestureDetector mGestureDetector;
    private Listener mListener;
    private boolean mEnabled;
    private final RectF mViewBounds = new RectF();
    private final RectF mImageBounds = new RectF();
    private final RectF mTransformedImageBounds = new RectF();
    private final Matrix mPreviousTransform = new Matrix();
    private final Matrix mActiveTransform = new Matrix();
    private final float[] mValues = new float[9];

    public DefaultZoomableController(TransformGestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
        mGestureDetector.setListener(new TransformGestureDetector.Listener() {
            @Override
            public void onGestureBegin(TransformGestureDetector detector) {
                mPreviousTransform.set(mActiveTransform);
            }

            @Override
            public void onGestureUpdate(TransformGestureDetector detector) {
                mActiveTransform.set(mPreviousTransform);
                float scale = detector.getScale();
                mActiveTransform.postScale(scale, scale, detector.getPivotX(), detector.getPivotY());
                mActiveTransform.postTranslate(detector.getTranslationX(), detector.getTranslationY());
                limitScale(detector.getPivotX(), detector.getPivotY());
                limitTranslation();
                notifyChanged();
            }

            @Override
            public void onGestureEnd(TransformGestureDetector detector) {
            }
        });
    }

    /** Handles the event while enabled, that is while an image is shown. */
    public boolean onTouchEvent(MotionEvent event) {
        if (mEnabled) {
            return mGestureDetector.onTouchEvent(event);
        }
        return false;
    }

    void setListener(Listener listener) {
        mListener = listener;
    }

    /** Disabling also drops any zoom. */
    void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (!enabled) {
            reset();
        }
    }

    void setViewBounds(RectF viewBounds) {
        mViewBounds.set(viewBounds);
    }

    /** A new image size or place starts again at 1x. */
    void setImageBounds(RectF imageBounds) {
        if (!imageBounds.equals(mImageBounds)) {
            mImageBounds.set(imageBounds);
            reset();
        }
    }

    Matrix getTransform() {
        return mActiveTransform;
    }

    float getScaleFactor() {
        mActiveTransform.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private void reset() {
        mActiveTransform.reset();
        mPreviousTransform.reset();
        notifyChanged();
    }

    private void notifyChanged() {
        if (mListener != null) {
            mListener.onTransformChanged(mActiveTransform);
        }
    }

    private void limitScale(float pivotX, float pivotY) {
        float scale = getScaleFactor();
        float limited = Math.min(Math.max(scale, 1f), MAX_SCALE);
        if (limited != scale) {
            float factor = limited / scale;
            mActiveTransform.postScale(factor, factor, pivotX, pivotY);
        }
    }

    private void limitTranslation() {
        mActiveTransform.mapRect(mTransformedImageBounds, mImageBounds);
        float dx = offsetInto(mTransformedImageBounds.left, mTransformedImageBounds.right,
                mViewBounds.left, mViewBounds.right);
        float dy = offsetInto(mTransformedImageBounds.top, mTransformedImageBounds.bottom,
                mViewBounds.top, mViewBounds.bottom);
        if (dx != 0 || dy != 0) {
            mActiveTransform.postTranslate(dx, dy);
        }
    }

    /** The shift that centres a span smaller than the view, or closes a gap at either edge. */
    private static float offsetInto(float start, float end, float viewStart, float viewEnd) {
        if (end - start <= viewEnd - viewStart) {
            return (viewStart + viewEnd) / 2f - (start + end) / 2f;
        }
        if (start > viewStart) {
            return viewStart - start;
        }
        if (end < viewEnd) {
            return viewEnd - end;
        }
        return 0f;
    }
}
