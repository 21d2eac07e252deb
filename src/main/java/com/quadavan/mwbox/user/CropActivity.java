/*
 * Loads the picture named by the uri extra once the layout is bound, downsampling it and turning
 * it upright, and hands it to a CropView filling cropContainer. The user pans and pinches, and
 * limit() pulls the picture back after every gesture step. ok asks crop() for the covered square,
 * writes it to a new cache file and finishes with its URI; cancel or an unreadable picture finish
 * with RESULT_CANCELED. fit() needs both the bitmap and a non-zero view size, so it runs from
 * setBitmap and again from onSizeChanged.
 */
package com.quadavan.mwbox.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.BitmapUtil;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Square crop of the picture at uri, for the avatar. The picture is dragged and pinched under a
 * fixed square frame; ok saves what the frame covers as a JPEG in the cache folder and returns its
 * file: URI as the result data, which the callers turn into a File to upload.
 */
@EActivity(R.layout.box2_user_crop_activity)
public class CropActivity extends BaseActivity {

    /**
     * Longest side of the saved picture in pixels; a smaller crop keeps its size.
     */
    private static final int OUTPUT_SIZE = 400;
    /**
     * Pictures are decoded at most about this size, so a camera photo does not fill the memory.
     */
    private static final int MAX_DECODE_SIZE = 2048;

    /**
     * Filled by AndroidAnnotations from the launching intent's extras; null when the caller sets
     * none, which onAfterViews treats as a failed read.
     */
    @Extra
    protected Uri uri;

    @ViewById
    protected FrameLayout cropContainer;

    private CropView cropView;

    @AfterViews
    protected void onAfterViews() {
        // The view is added before decoding, so it may have no size yet when setBitmap runs; fit()
        // then waits for onSizeChanged.
        cropView = new CropView(this);
        cropContainer.addView(cropView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // On a failed read the activity finishes without setResult, which reaches the caller as
        // RESULT_CANCELED.
        Bitmap bitmap = uri == null ? null : decode(uri);
        if (bitmap == null) {
            ToastUtils.showToast("图片读取失败");
            finish();
            return;
        }
        cropView.setBitmap(bitmap);
    }

    @Click
    protected void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Click
    protected void ok() {
        // Null before the frame is laid out or when the covered area is empty; the tap is then
        // ignored and the screen stays open.
        Bitmap cropped = cropView.crop(OUTPUT_SIZE);
        if (cropped == null) {
            return;
        }
        // A timestamped name gives each crop its own file, so an earlier crop's file is not
        // overwritten.
        File file = new File(FileUtils.getCacheDir(this), "crop_" + System.currentTimeMillis() + ".jpg");
        if (!BitmapUtil.saveBitmap(cropped, file.getAbsolutePath(), 90)) {
            ToastUtils.showToast("图片保存失败");
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    /**
     * Null when the picture cannot be read.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the picture's size and allocates no pixels; the stream is
            // reopened afterwards because this one has been consumed.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // A stream that is not a decodable image leaves the size non-positive.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            // Doubles the sample until both sides fit. A 4000×3000 photo fails at 1 (4000 > 2048)
            // and stops at 2, decoding about 2000×1500.
            int sample = 1;
            while (options.outWidth / sample > MAX_DECODE_SIZE || options.outHeight / sample > MAX_DECODE_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return rotate(bitmap, readDegree(uri));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Camera photos are often stored turned and say so in their EXIF data; only file: URIs are
     * read here.
     */
    private static int readDegree(Uri uri) {
        if (!"file".equals(uri.getScheme())) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(uri.getPath());
            // A missing tag reads as normal, and mirrored orientations also fall through to 0, so
            // the picture stays as decoded.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degree);
        // For 90 or 270 degrees the new bitmap has width and height swapped; filtering smooths the
        // resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * Shows the picture through a matrix under a centred square frame. The picture always covers
     * the frame: it cannot be zoomed out below that or dragged off an edge of the frame.
     */
    static class CropView extends View {
        /**
         * Largest zoom relative to minScale(): the picture can grow to four times the size that
         * just covers the frame.
         */
        private static final float MAX_ZOOM = 4f;

        private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Paint maskPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix matrix = new Matrix();
        private final RectF frame = new RectF();
        private final RectF imageRect = new RectF();
        private final float[] values = new float[9];
        private final GestureDetector dragDetector;
        private final ScaleGestureDetector scaleDetector;
        private Bitmap bitmap;

        CropView(Context context) {
            super(context);
            maskPaint.setColor(Color.argb(0x99, 0, 0, 0));
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(UIUtils.dip2px(1));
            dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // GestureDetector reports distance as previous minus current position, so it
                    // is negated to make the picture follow the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    limit();
                    invalidate();
                    return true;
                }
            });
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    // The factor is relative to the previous scale event; scaling about the focus
                    // keeps the point between the fingers in place.
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    limit();
                    invalidate();
                    return true;
                }
            });
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            fit();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fit();
        }

        /**
         * Places the frame (the view's shorter side less 20dp on each side) and scales the
         * picture so it just covers the frame, centred.
         */
        private void fit() {
            if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            // Example with 20dp at 60 px on a 1080×1920 view: side is 960, and the frame runs from
            // (60, 480) to (1020, 1440).
            float side = Math.min(getWidth(), getHeight()) - 2 * UIUtils.dip2px(20);
            frame.set((getWidth() - side) / 2f, (getHeight() - side) / 2f,
                    (getWidth() + side) / 2f, (getHeight() + side) / 2f);
            float scale = minScale();
            matrix.setScale(scale, scale);
            // Centres the scaled picture on the frame. For a 2000×1500 picture the scale is 0.64,
            // giving 1280×960 with its left edge at -100.
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2f,
                    frame.centerY() - bitmap.getHeight() * scale / 2f);
            invalidate();
        }

        /**
         * The larger ratio makes both sides reach the frame. With 960/2000 = 0.48 and 960/1500 =
         * 0.64 it picks 0.64, and the short side then exactly spans the frame.
         */
        private float minScale() {
            return Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        }

        /**
         * The matrix only gets uniform scales and translations here, so MSCALE_X is the zoom.
         */
        private float currentScale() {
            matrix.getValues(values);
            return values[Matrix.MSCALE_X];
        }

        /**
         * Runs after every gesture step. It first brings the zoom into [minScale, 4 × minScale]
         * about the frame centre, then maps the picture's bounds to the screen and shifts it so no
         * edge lies inside the frame.
         */
        private void limit() {
            float scale = currentScale();
            float min = minScale();
            if (scale < min) {
                matrix.postScale(min / scale, min / scale, frame.centerX(), frame.centerY());
            } else if (scale > min * MAX_ZOOM) {
                matrix.postScale(min * MAX_ZOOM / scale, min * MAX_ZOOM / scale, frame.centerX(), frame.centerY());
            }
            imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(imageRect);
            float dx = 0;
            float dy = 0;
            // One correction per axis is enough because the zoom is at least minScale, so the
            // picture cannot fall short on both sides. For example, a left edge at 100 with the
            // frame at 60 gives dx = -40.
            if (imageRect.left > frame.left) {
                dx = frame.left - imageRect.left;
            } else if (imageRect.right < frame.right) {
                dx = frame.right - imageRect.right;
            }
            if (imageRect.top > frame.top) {
                dy = frame.top - imageRect.top;
            } else if (imageRect.bottom < frame.bottom) {
                dy = frame.bottom - imageRect.bottom;
            }
            matrix.postTranslate(dx, dy);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null) {
                return false;
            }
            // Both detectors see every event, so one gesture can pan and pinch together.
            scaleDetector.onTouchEvent(event);
            dragDetector.onTouchEvent(event);
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null || frame.isEmpty()) {
                return;
            }
            // Drawn before the mask, so the four mask rectangles sit on top of the picture.
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
            // Darkens everything outside the frame.
            canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
            canvas.drawRect(frame, framePaint);
        }

        /**
         * The part of the picture under the frame, scaled down to at most maxSize on a side; null
         * before the picture is laid out.
         */
        Bitmap crop(int maxSize) {
            if (bitmap == null || frame.isEmpty()) {
                return null;
            }
            // Inverting the matrix maps the on-screen frame back to bitmap pixels. In the fit()
            // example (scale 0.64, offset -100) the frame maps to x 250 to 1750 and y 0 to 1500.
            Matrix inverse = new Matrix();
            if (!matrix.invert(inverse)) {
                return null;
            }
            RectF src = new RectF(frame);
            inverse.mapRect(src);
            // Rounding can step a pixel past the bitmap, so each edge is clamped to it.
            int left = Math.max(0, Math.round(src.left));
            int top = Math.max(0, Math.round(src.top));
            int right = Math.min(bitmap.getWidth(), Math.round(src.right));
            int bottom = Math.min(bitmap.getHeight(), Math.round(src.bottom));
            // Taking the shorter side keeps the result square if rounding or clamping made the
            // sides differ.
            int size = Math.min(right - left, bottom - top);
            if (size <= 0) {
                return null;
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, size, size);
            // For example, a 1500 px crop becomes 400×400, while a 300 px crop stays 300.
            if (size > maxSize) {
                cropped = Bitmap.createScaledBitmap(cropped, maxSize, maxSize, true);
            }
            return cropped;
        }
    }
}
