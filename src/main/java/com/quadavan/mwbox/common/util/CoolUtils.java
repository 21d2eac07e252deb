package com.quadavan.mwbox.common.util;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

public class CoolUtils {

    /**
     * Fresco's default rounding (BITMAP_ONLY) does not round animated images, so a round avatar
     * that turns out to be a GIF is switched to overlay rounding: the corners are painted white.
     * Views without rounding and non-GIF urls are left as they are.
     */
    public static void handleRoungGif(SimpleDraweeView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        String path = Uri.parse(url).getPath();
        if (path == null || !path.toLowerCase().endsWith(".gif")) {
            return;
        }
        RoundingParams roundingParams = view.getHierarchy().getRoundingParams();
        if (roundingParams == null
                || roundingParams.getRoundingMethod() == RoundingParams.RoundingMethod.OVERLAY_COLOR) {
            return;
        }
        roundingParams.setOverlayColor(Color.WHITE);
        view.getHierarchy().setRoundingParams(roundingParams);
    }
}
