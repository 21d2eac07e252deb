/*
 * Reads a gif stream fully into memory and decodes it with Movie. A result with a positive
 * duration and width is drawn frame by frame; otherwise the same bytes are decoded as a still
 * Bitmap. Each draw of an animation picks its frame from elapsed uptime and posts one delayed
 * listener callback to the main thread. The listener is expected to redraw, which draws again and
 * schedules the next callback. Bounds start at the image's natural size.
 */
package com.duowan.bbs.common.gifemoji;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 会动的 gif 表情。每次绘制时按当前时间取帧，并在一帧之后调用 UpdateListener.update() 请求重绘；
 * 不再绘制（控件不可见）时动画自然停止。无法按动画解码时显示第一帧。
 * 可以在后台线程创建，重绘请求总是发到主线程。
 */
public class AnimatedGifDrawable extends Drawable {

    public interface UpdateListener {
        void update();
    }

    // 两次重绘之间的间隔，毫秒
    private static final int FRAME_DELAY = 100;

    private final Movie movie;
    private final Bitmap still;
    private final UpdateListener listener;
    /**
     * Both drawing paths use this paint, so setAlpha and setColorFilter affect animated and still
     * images alike.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Zero until the first draw sets it to the current uptime, so the animation starts at frame 0
     * when first shown.
     */
    private long startTime;
    /**
     * Keeps callbacks from stacking up when draw runs several times within one FRAME_DELAY.
     */
    private boolean updatePending;

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before calling the listener so the redraw it triggers can schedule the next
            // callback.
            updatePending = false;
            if (listener != null) {
                listener.update();
            }
        }
    };

    /**
     * 读完并关闭 source。
     */
    public AnimatedGifDrawable(InputStream source, UpdateListener listener) {
        this.listener = listener;
        byte[] data = readAll(source);
        // An empty read skips decoding and leaves both movie and still null, so nothing is drawn
        // and the intrinsic size is -1.
        Movie decoded = data.length > 0 ? Movie.decodeByteArray(data, 0, data.length) : null;
        // A zero duration would make the modulo in draw divide by zero, so such results take the
        // Bitmap path.
        if (decoded != null && decoded.duration() > 0 && decoded.width() > 0) {
            movie = decoded;
            still = null;
            setBounds(0, 0, movie.width(), movie.height());
        } else {
            movie = null;
            still = data.length > 0 ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
            if (still != null) {
                setBounds(0, 0, still.getWidth(), still.getHeight());
            }
        }
    }

    private static byte[] readAll(InputStream source) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            // An IOException partway through keeps the bytes read so far, and the finally block
            // closes the stream either way.
            while ((len = source.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                source.close();
            } catch (IOException ignored) {
            }
        }
        return out.toByteArray();
    }

    @Override
    public void draw(Canvas canvas) {
        android.graphics.Rect bounds = getBounds();
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (startTime == 0) {
                startTime = now;
            }
            // Example: with a duration of 1200 ms, 2500 ms after the start gives time 100, the
            // first 100 ms of the third loop.
            movie.setTime((int) ((now - startTime) % movie.duration()));
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            // Scales the natural-size frame to fill the bounds; 48x48 bounds on a 24x24 gif draw
            // it at twice its size.
            canvas.scale((float) bounds.width() / movie.width(), (float) bounds.height() / movie.height());
            movie.draw(canvas, 0, 0, paint);
            canvas.restore();
            // Posting after each draw keeps the animation going only while something keeps drawing
            // it.
            scheduleUpdate();
        } else if (still != null) {
            canvas.drawBitmap(still, null, bounds, paint);
        }
    }

    private void scheduleUpdate() {
        if (listener != null && !updatePending) {
            updatePending = true;
            handler.postDelayed(updateRunnable, FRAME_DELAY);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 reports no intrinsic size when neither an animation nor a bitmap was decoded.
        return movie != null ? movie.width() : (still != null ? still.getWidth() : -1);
    }

    @Override
    public int getIntrinsicHeight() {
        return movie != null ? movie.height() : (still != null ? still.getHeight() : -1);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
