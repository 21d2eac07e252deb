package com.duowan.bbs.selectpic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.duowan.bbs.BBSApplication;
import com.duowan.bbs.R;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪图片：在 uri 指向的图片上拖动正方形选框，确定后把选中部分存成 jpg，
 * 以 RESULT_OK 返回，Intent 的 data 是该文件的 file:// Uri。
 */
@EActivity(resName = "bbs2_activity_crop_image")
public class CropImageActivity extends BaseActivity {

    // 解码时长边不超过这个值，避免大图占用太多内存
    private static final int MAX_DECODE_SIZE = 1024;

    @Extra
    Uri uri;

    @ViewById(resName = "crop_container")
    FrameLayout container;

    private CropView cropView;

    @AfterViews
    void init() {
        Bitmap bitmap = decodeBitmap(uri);
        if (bitmap == null) {
            ToastUtils.showToast(R.string.bbs2_crop_load_failed);
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        cropView = new CropView(this, bitmap);
        container.addView(cropView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Click(resName = "crop_cancel")
    void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Click(resName = "crop_confirm")
    void confirm() {
        if (cropView == null) {
            return;
        }
        Bitmap cropped = cropView.crop();
        BBSApplication.getInstance().initPath();
        File file = new File(BBSApplication.getInstance().getThumbPath(), "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            ToastUtils.showToast(R.string.bbs2_crop_save_failed);
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        Intent data = new Intent();
        data.setData(Uri.fromFile(file));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * 先读尺寸，再按 2 的倍数缩小解码；uri 为空或读不出图片时返回 null。
     */
    private Bitmap decodeBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIZE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * 图片等比缩放居中显示，上面一个可拖动的正方形选框，选框外变暗。
     */
    static class CropView extends View {
        private final Bitmap bitmap;
        private final RectF imageRect = new RectF();
        private final RectF cropRect = new RectF();
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint maskPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            maskPaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(UIUtils.dip2px(2));
        }

        /**
         * 选框边长取图片显示区域的短边，初始居中。
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float imageWidth = bitmap.getWidth() * scale;
            float imageHeight = bitmap.getHeight() * scale;
            imageRect.set((w - imageWidth) / 2, (h - imageHeight) / 2, (w + imageWidth) / 2, (h + imageHeight) / 2);
            float size = Math.min(imageWidth, imageHeight);
            cropRect.set(imageRect.centerX() - size / 2, imageRect.centerY() - size / 2,
                    imageRect.centerX() + size / 2, imageRect.centerY() + size / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
            canvas.drawRect(0, 0, getWidth(), cropRect.top, maskPaint);
            canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), maskPaint);
            canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
            canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, maskPaint);
            canvas.drawRect(cropRect, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    moveCropRect(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    return true;
            }
            return super.onTouchEvent(event);
        }

        /**
         * 选框只能在图片范围内移动。
         */
        private void moveCropRect(float dx, float dy) {
            dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
            dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
            cropRect.offset(dx, dy);
        }

        /**
         * 把选框换算回原图坐标，切出对应的正方形。
         */
        Bitmap crop() {
            float scale = bitmap.getWidth() / imageRect.width();
            int x = Math.round((cropRect.left - imageRect.left) * scale);
            int y = Math.round((cropRect.top - imageRect.top) * scale);
            int size = Math.round(cropRect.width() * scale);
            x = Math.max(0, Math.min(x, bitmap.getWidth() - 1));
            y = Math.max(0, Math.min(y, bitmap.getHeight() - 1));
            size = Math.max(1, Math.min(size, Math.min(bitmap.getWidth() - x, bitmap.getHeight() - y)));
            return Bitmap.createBitmap(bitmap, x, y, size, size);
        }
    }
}
