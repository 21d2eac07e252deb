/*
 * Converts dp to pixels and reports screen size, either from fields filled once when the class
 * loads or read fresh from a given context's display metrics.
 */
package com.quadavan.library.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.quadavan.library.BaseApplication;

public class UIUtils {

    /**
     * Display size in pixels, read once from the application's resources.
     */
    public static int screenWidth;
    public static int screenHeight;

    static {
        // Runs on first use of the class, so BaseApplication.app must already be set; the fields
        // keep this first size, while getScreenWidth and getScreenHeight read the current one.
        DisplayMetrics metrics = BaseApplication.app.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Rounded to the nearest pixel: 50dp at density 3 gives 150.
     */
    public static int dip2px(float dp) {
        float density = BaseApplication.app.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
