/*
 * Base for share platforms. A subclass checks availability in onPrepare, sends in postShare and
 * reports through onComplete, onCancel or onError, which reach the listener only if one was set.
 * It also holds the caller's activity and share type. Its helpers cover the image step: download a
 * remote cover into the app cache, fall back to the app icon, or shrink a local file into small
 * JPEG thumbnail bytes.
 */
package com.duowan.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个分享平台。子类实现准备、分享和结果处理；结果通过 onComplete / onCancel / onError 交给
 * setListener 设置的监听。
 */
public abstract class Social {

    /**
     * 微信的 app id 和统计事件名。
     */
    public static class WX {
        public static final String APP_KEY = "YOUR_WX_APP_ID";
        public static final String EVENT = "share_wx";
        public static final String EVENT_TIMELINE = "share_wx_timeline";
    }

    public interface SocialListener {
        void onError(String msg);

        void onComplete();

        void onCancel();
    }

    // 微信缩略图不能超过 32K
    private static final int THUMB_SIZE = 150;
    /**
     * Byte limit for the JPEG returned by getImageData.
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    protected Activity activity;
    protected SocialListener listener;
    /**
     * Stays Normal unless setShareType is called.
     */
    protected ShareObject.ShareType shareType = ShareObject.ShareType.Normal;

    public Social(Activity activity) {
        this.activity = activity;
    }

    /** 平台名称，用于提示 */
    public abstract String name(Context context);

    /** 统计事件名，为空时分享成功不提示 */
    public abstract String event();

    /** 检查客户端和 SDK 是否可用，不可用返回 false */
    public abstract boolean onPrepare(Activity activity);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void postShare(Activity activity, String title, String content, String url, String image);

    /** 平台通过新 intent 回到分享页面时调用 */
    public void onNewIntent(Activity activity, Intent intent) {

    }

    public void setListener(SocialListener listener) {
        this.listener = listener;
    }

    public void setShareType(ShareObject.ShareType shareType) {
        this.shareType = shareType;
    }

    /**
     * Each of these three callbacks drops the result silently when no listener is set.
     */
    public void onComplete() {
        if (listener != null) {
            listener.onComplete();
        }
    }

    public void onCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void onError(String msg) {
        if (listener != null) {
            listener.onError(msg);
        }
    }

    /**
     * 下载网络图片到缓存目录，返回本地路径。同一个 url 只下载一次。在后台线程调用。
     */
    public String saveImageHttpUrl(Context context, String url) throws IOException {
        // Files live under cache/share, created on demand. If the directory is missing and cannot
        // be made, an IOException is thrown.
        File dir = new File(context.getCacheDir(), "share");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The cache name is the url's hashCode in hex plus .img. A repeat call with the same url
        // finds the file and skips the network, but a zero-length file counts as absent and is
        // downloaded again.
        File file = new File(dir, Integer.toHexString(url.hashCode()) + ".img");
        if (file.exists() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts of 10 s to connect and 20 s between reads, so a stalled server ends in an
        // IOException instead of holding the calling thread.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try {
            // Any status other than 200 fails, with the code and url in the message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + connection.getResponseCode() + " " + url);
            }
            // Bytes go to a .tmp sibling first and are renamed only after a full copy. An
            // interrupted download therefore never leaves a partial file under the final name,
            // which the length check above would return.
            File tmp = new File(dir, file.getName() + ".tmp");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // Both streams are closed even when a read or write fails.
                out.close();
                in.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            // The connection is released on every path, including the error thrown for a bad
            // status.
            connection.disconnect();
        }
        return file.getAbsolutePath();
    }

    /** 应用图标，作为没有封面时的缩略图 */
    protected Bitmap getIconBitmap(Context context) {
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        // A bitmap-backed icon is returned as is, without copying.
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Other drawables are drawn into a new ARGB bitmap at their intrinsic size. When the
        // drawable reports none (0 or less), 150 px per side is used.
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : THUMB_SIZE;
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : THUMB_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return bitmap;
    }

    /**
     * 本地图片压成不超过 150 像素、32K 以内的 JPEG 缩略图；文件不存在或无法解码时返回 null。
     */
    protected byte[] getImageData(String image) {
        if (image == null || !new File(image).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions. A size of 0 or less means the file could not
        // be read as an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample size while halving again would keep both sides at least 150 px. For
        // example, 1200x800 goes to sample 2, then 4 (300x200); at 8 the height would be 100, so 4
        // is kept.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(image, options);
        if (bitmap == null) {
            return null;
        }
        // Shrinks so the longer side is at most 150 px and never enlarges, so 300x200 becomes
        // 150x100. Math.max(1, …) keeps a thin image such as 3000x1 from rounding its height to 0.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // Starts at quality 90 and steps down by 10 while the output exceeds 32K, stopping at 10.
        // The last encoding is returned even if it is still over the limit.
        int quality = 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > THUMB_MAX_BYTES && quality > 10) {
            quality -= 10;
            out.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
