package com.duowan.bbs.common.widget.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.facebook.samples.gestures.TransformGestureDetector;

/**
 * ZoomableDraweeView 默认的控制器：双指缩放（1 倍到 MAX_SCALE 倍，以手指中点为中心），单指拖动。
 * 图片比 view 小的方向上居中，比 view 大的方向上边缘不留空白。
 */
class DefaultZoomableController implements ZoomableController {
    private static final float MAX_SCALE = 3f;

    private final TransformGestureDetector mGestureDetector;
    private Listener mListener;
    private boolean mIsEnabled;
    private final RectF mViewBounds = new RectF();
    private final RectF mImageBounds = new RectF();
    private final RectF mTransformedImageBounds = new RectF();
    // 手势开始时的变换，手势过程中在它的基础上叠加
    private final Matrix mPreviousTransform = new Matrix();
    private final Matrix mActiveTransform = new Matrix();
    private final float[] mTempValues = new float[9];

    DefaultZoomableController() {
        mGestureDetector = TransformGestureDetector.newInstance();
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
                onTransformChanged();
            }

            @Override
            public void onGestureEnd(TransformGestureDetector detector) {
            }
        });
    }

    @Override
    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void setViewBounds(RectF viewBounds) {
        mViewBounds.set(viewBounds);
    }

    /**
     * 图片位置或大小变了就回到 1 倍。
     */
    @Override
    public void setImageBounds(RectF imageBounds) {
        if (!imageBounds.equals(mImageBounds)) {
            mImageBounds.set(imageBounds);
            reset();
        }
    }

    @Override
    public Matrix getTransform() {
        return mActiveTransform;
    }

    @Override
    public float getScaleFactor() {
        mActiveTransform.getValues(mTempValues);
        return mTempValues[Matrix.MSCALE_X];
    }

    /**
     * 关闭时同时取消缩放。
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
        if (!isEnabled) {
            reset();
        }
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsEnabled) {
            return mGestureDetector.onTouchEvent(event);
        }
        return false;
    }

    private void reset() {
        mPreviousTransform.reset();
        mActiveTransform.reset();
        onTransformChanged();
    }

    private void onTransformChanged() {
        if (mListener != null) {
            mListener.onTransformChanged(mActiveTransform);
        }
    }

    private void limitScale(float pivotX, float pivotY) {
        float currentScale = getScaleFactor();
        float targetScale = Math.max(1f, Math.min(currentScale, MAX_SCALE));
        if (targetScale != currentScale) {
            float scale = targetScale / currentScale;
            mActiveTransform.postScale(scale, scale, pivotX, pivotY);
        }
    }

    private void limitTranslation() {
        RectF bounds = mTransformedImageBounds;
        mActiveTransform.mapRect(bounds, mImageBounds);
        float offsetLeft = getOffset(bounds.left, bounds.width(), mViewBounds.left, mViewBounds.width());
        float offsetTop = getOffset(bounds.top, bounds.height(), mViewBounds.top, mViewBounds.height());
        if (offsetLeft != 0 || offsetTop != 0) {
            mActiveTransform.postTranslate(offsetLeft, offsetTop);
        }
    }

    /**
     * 图片在这个方向上比 view 小时移到居中；否则把露出的空白补上。
     */
    private static float getOffset(float imageStart, float imageSize, float viewStart, float viewSize) {
        if (imageSize <= viewSize) {
            return viewStart + (viewSize - imageSize) / 2 - imageStart;
        }
        if (imageStart > viewStart) {
            return viewStart - imageStart;
        }
        float imageEnd = imageStart + imageSize;
        float viewEnd = viewStart + viewSize;
        if (imageEnd < viewEnd) {
            return viewEnd - imageEnd;
        }
        return 0;
    }
}
