/*
 * Converts image URLs between size variants. Each variant is marked by a size prefix, such as
 * "120_120_", placed on the last path segment. converImageUrl moves a URL from one declared size
 * to another, while getOrigImageUrl and converImageUrl4RealSize strip the prefixes to reach the
 * full-size image. PictureUploader itself is a lazily created singleton that holds a fixed pool of
 * 10 threads.
 */
package com.quadavan.mwbox.common.util;

import android.text.TextUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PictureUploader {

    private Executor taskExecutor = Executors.newFixedThreadPool(10);

    private static PictureUploader instance;

    /**
     * Each non-original constant matches one file-name prefix: SIZE_64_64 with "64_64_", and so
     * on. SIZE_ORIG means no prefix.
     */
    public enum EImgUrlSize {
        SIZE_64_64, SIZE_120_120, SIZE_300_300, SIZE_ORIG
    }

    /**
     * Checks the prefixes in the order 64, 120, 300 and strips only the first one found, removing
     * every occurrence of it. The match does not require a leading slash, so "a/120_120_b.jpg"
     * becomes "a/b.jpg". A null or empty input is returned as is.
     */
    public static String getOrigImageUrl(String originUrl) {
        String resultUrl = originUrl;
        if (!TextUtils.isEmpty(originUrl)) {
            String[] childStr = new String[] { "64_64_", "120_120_", "300_300_" };
            for (String str : childStr) {
                if (originUrl != null && originUrl.contains(str)) {
                    resultUrl = originUrl.replace(str, "");
                    break;
                }
            }
        }
        return resultUrl;
    }

    /**
     * Returns the input unchanged when it is null or blank, when both sizes are equal, or when the
     * target is SIZE_ORIG. For the original-size case, use converImageUrl4RealSize.
     */
    public static String converImageUrl(String originImageUrl, EImgUrlSize oldUrlSize, EImgUrlSize newUrlSize) {
        // feature: 32324/abcasd.jpg -> 32324/120_120_abcasd.jpg
        // 32324/abcasd.jpg -> 32324/300_300_abcasd.jpg

        String newImageUrl = originImageUrl;
        // Because equal sizes are excluded here, each inner switch needs no case for its own
        // target size.
        if (originImageUrl != null && !originImageUrl.trim().equals("") && (oldUrlSize != newUrlSize)) {
            try {
                switch (newUrlSize) {
                case SIZE_120_120:
                    switch (oldUrlSize) {
                    case SIZE_64_64:
                        newImageUrl = originImageUrl.replace("/64_64_", "/120_120_");
                        break;
                    case SIZE_300_300:
                        newImageUrl = originImageUrl.replace("/300_300_", "/120_120_");
                        break;
                    case SIZE_ORIG:
                        break;
                    }
                    // If the old prefix was absent, the new prefix is inserted after the last
                    // slash. For example, "32324/abcasd.jpg" gives pos 5 and becomes
                    // "32324/120_120_abcasd.jpg". A URL with no slash, or one ending in a slash,
                    // fails the position check and is left unchanged.
                    if (!newImageUrl.contains("/120_120_")) {
                        int pos = newImageUrl.lastIndexOf("/");
                        if (pos >= 0 && pos < newImageUrl.length() - 1) {
                            String prefix = newImageUrl.substring(0, pos + 1);
                            String lastUrl = newImageUrl.substring(pos + 1);
                            newImageUrl = prefix + "120_120_" + lastUrl;
                        }
                    }
                    break;
                case SIZE_300_300:
                    switch (oldUrlSize) {
                    case SIZE_64_64:
                        newImageUrl = originImageUrl.replace("/64_64_", "/300_300_");
                        break;
                    case SIZE_120_120:
                        newImageUrl = originImageUrl.replace("/120_120_", "/300_300_");
                        break;
                    case SIZE_ORIG:
                        break;
                    }
                    // Works like the 120 case. For example, "a/b.jpg" becomes "a/300_300_b.jpg".
                    if (!newImageUrl.contains("/300_300_")) {
                        int pos = newImageUrl.lastIndexOf("/");
                        if (pos >= 0 && pos < newImageUrl.length() - 1) {
                            String prefix = newImageUrl.substring(0, pos + 1);
                            String lastUrl = newImageUrl.substring(pos + 1);
                            newImageUrl = prefix + "300_300_" + lastUrl;
                        }
                    }
                    break;
                case SIZE_64_64:
                    switch (oldUrlSize) {
                    case SIZE_120_120:
                        newImageUrl = originImageUrl.replace("/120_120_", "/64_64_");
                        break;
                    case SIZE_300_300:
                        newImageUrl = originImageUrl.replace("/300_300_", "/64_64_");
                        break;
                    case SIZE_ORIG:
                        break;
                    }
                    // Works like the 120 case. For example, "a/b.jpg" becomes "a/64_64_b.jpg".
                    if (!newImageUrl.contains("/64_64_")) {
                        int pos = newImageUrl.lastIndexOf("/");
                        if (pos >= 0 && pos < newImageUrl.length() - 1) {
                            String prefix = newImageUrl.substring(0, pos + 1);
                            String lastUrl = newImageUrl.substring(pos + 1);
                            newImageUrl = prefix + "64_64_" + lastUrl;
                        }
                    }
                    break;
                case SIZE_ORIG:
                    break;
                }
            } catch (Exception e) {
                // Reached when a size is null, since switching on a null enum throws. The original
                // URL is returned.
                newImageUrl = originImageUrl;
            }
        }
        return newImageUrl;
    }

    /**
     * Removes all three prefixes, but only where they directly follow a slash. For example,
     * "a/64_64_b.jpg" becomes "a/b.jpg", while "64_64_b.jpg" stays unchanged.
     */
    public static String converImageUrl4RealSize(String originImageUrl) {
        String newImageUrl = originImageUrl;
        if (originImageUrl != null && originImageUrl.length() > 0) {
            newImageUrl = newImageUrl.replace("/120_120_", "/");
            newImageUrl = newImageUrl.replace("/300_300_", "/");
            newImageUrl = newImageUrl.replace("/64_64_", "/");
        }
        return newImageUrl;
    }

    /**
     * Creates the instance on the first call and returns that same object afterward. The
     * constructor is private, so this is the only way to get an instance.
     */
    public static PictureUploader getInstance() {
        if (instance == null) {
            instance = new PictureUploader();
        }
        return instance;
    }

    private PictureUploader() {
    }

}
