// Stand-in for Fresco's sample gestures (com.facebook.samples.gestures): pan and pinch tracking.
package com.facebook.samples.gestures;

import android.view.MotionEvent;

/**
 * Follows up to two pointers. A gesture restarts whenever a pointer goes down or up; during it,
 * the translation is how far the pointers' midpoint moved and the scale is how much their
 * distance grew, both from the gesture's start.
 */
public class TransformGestureDetector {
    private static final int MAX_POINTERS = 2;

    public interface Listener {

        void onGestureBegin(TransformGestureDetector detector);

        void onGestureUpdate(TransformGestureDetector detector);

        void onGestureEnd(TransformGestureDetector detector);
    }

    private Listener mListener;
    private boolean mInProgress;
    private int mPointerCount;
    private final int[] mIds = new int[MAX_POINTERS];
    private final float[] mStartX = new float[MAX_POINTERS];
    private final float[] mStartY = new float[MAX_POINTERS];
    private final float[] mCurrentX = new float[MAX_POINTERS];
    private final float[] mCurrentY = new float[MAX_POINTERS];

    public static TransformGestureDetector newInstance() {
        return new TransformGestureDetector();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < mPointerCount; i++) {
                    int index = event.findPointerIndex(mIds[i]);
                    if (index != -1) {
                        mCurrentX[i] = event.getX(index);
                        mCurrentY[i] = event.getY(index);
                    }
                }
                if (mInProgress && mListener != null) {
                    mListener.onGestureUpdate(this);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                endGesture();
                readPointers(event);
                if (mPointerCount > 0) {
                    mInProgress = true;
                    if (mListener != null) {
                        mListener.onGestureBegin(this);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                mPointerCount = 0;
                break;
        }
        return true;
    }

    private void endGesture() {
        if (mInProgress) {
            mInProgress = false;
            if (mListener != null) {
                mListener.onGestureEnd(this);
            }
        }
    }

    /** Takes the first pointers still down, skipping the one that is going up. */
    private void readPointers(MotionEvent event) {
        int action = event.getActionMasked();
        int upIndex = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                ? event.getActionIndex() : -1;
        mPointerCount = 0;
        for (int i = 0; i < event.getPointerCount() && mPointerCount < MAX_POINTERS; i++) {
            if (i == upIndex) {
                continue;
            }
            mIds[mPointerCount] = event.getPointerId(i);
            mStartX[mPointerCount] = mCurrentX[mPointerCount] = event.getX(i);
            mStartY[mPointerCount] = mCurrentY[mPointerCount] = event.getY(i);
            mPointerCount++;
        }
    }

    public float getPivotX() {
        return average(mStartX);
    }

    public float getPivotY() {
        return average(mStartY);
    }

    public float getTranslationX() {
        return average(mCurrentX) - average(mStartX);
    }

    public float getTranslationY() {
        return average(mCurrentY) - average(mStartY);
    }

    /**
     * Apart from translation, scale is the only measure this stub gives. Fresco's
     * TransformGestureDetector also reports a rotation angle between the two pointers.
     */
    public float getScale() {
        if (mPointerCount < 2) {
            return 1f;
        }
        float start = (float) Math.hypot(mStartX[1] - mStartX[0], mStartY[1] - mStartY[0]);
        float current = (float) Math.hypot(mCurrentX[1] - mCurrentX[0], mCurrentY[1] - mCurrentY[0]);
        return start == 0 ? 1f : current / start;
    }

    private float average(float[] values) {
        if (mPointerCount == 0) {
            return 0f;
        }
        float sum = 0;
        for (int i = 0; i < mPointerCount; i++) {
            sum += values[i];
        }
        return sum / mPointerCount;
    }
}
