/*
 * Prepares a local image for upload. It reads only the size first and returns GIFs untouched.
 * Otherwise it decodes a power-of-two subsampled copy, scales and rotates it by its EXIF
 * orientation to fit the given box, and writes it as a JPEG into a new file under outDir.
 * readRotation supplies the angle used both for the fit checks and for the final matrix.
 */
package com.duowan.bbs.bbs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 上传前压缩图片。
 */
public class ImageZip {

    private static final int JPEG_QUALITY = 85;

    /**
     * 把 srcPath 的图片按比例缩到 maxWidth x maxHeight 以内（按 EXIF 方向转正），存成 JPEG 放到
     * outDir，返回新文件路径。GIF 不压缩，直接返回原路径，以免丢掉动画。
     *
     * @throws IOException 图片无法解码或无法写出
     */
    public static String ratioImage(String srcPath, String outDir, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions and MIME type; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("cannot decode " + srcPath);
        }
        if ("image/gif".equals(options.outMimeType)) {
            return srcPath;
        }

        int rotation = readRotation(srcPath);
        // 旋转 90/270 度时宽高互换后再比较
        int srcWidth = rotation % 180 == 0 ? options.outWidth : options.outHeight;
        int srcHeight = rotation % 180 == 0 ? options.outHeight : options.outWidth;

        int sample = 1;
        // Doubles the sample while halving again still covers the box on both sides. For 4000x3000
        // into 1280x720, 2000>=1280 and 1500>=720 give 2; then 1000<1280 stops, so about 2000x1500
        // is decoded.
        while (srcWidth / (sample * 2) >= maxWidth && srcHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + srcPath);
        }

        int width = rotation % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
        int height = rotation % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
        // Capped at 1, so small images are never enlarged. In the example, min(0.64, 0.48) = 0.48
        // gives 960x720.
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        // An image already inside the box with no rotation is written out exactly as decoded.
        if (scale < 1f || rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Scale is applied first, then rotation; createBitmap sizes the result to the
            // transformed bounds.
            matrix.postRotate(rotation);
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the same instance, and recycling it then would destroy the
            // result.
            if (result != bitmap) {
                bitmap.recycle();
            }
            bitmap = result;
        }

        File dir = new File(outDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + outDir);
        }
        // The timestamp keeps repeated compressions of the same source from overwriting each
        // other. ".jpg" is appended after the original file name, extension included.
        File outFile = new File(dir, "zip_" + System.currentTimeMillis() + "_" + new File(srcPath).getName() + ".jpg");
        OutputStream out = new FileOutputStream(outFile);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
            // Recycled after compress, including when compress or close throws.
            bitmap.recycle();
        }
        return outFile.getPath();
    }

    private static int readRotation(String path) {
        try {
            // A missing orientation tag counts as normal.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // Mirrored and transposed orientations fall here and are treated as unrotated.
                    return 0;
            }
        } catch (IOException e) {
            // Unreadable EXIF counts as no rotation rather than failing the compression.
            return 0;
        }
    }
}
