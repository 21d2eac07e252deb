package com.quadavan.mwbox.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.quadavan.mwbox.floatwindow.view.FloatWindowBigView;
import com.quadavan.mwbox.floatwindow.view.FloatWindowSmallView;

/**
 * Adds and removes the two float windows over other apps: the small draggable button and the big
 * panel it opens. At most one of each exists; they are kept here, so every call may pass any
 * context (the application context is used for the windows).
 */
public class MyWindowManager {

    private static FloatWindowSmallView smallWindow;
    private static FloatWindowBigView bigWindow;
    /**
     * Kept across removals, so the button comes back where it was dragged to.
     */
    private static WindowManager.LayoutParams smallWindowParams;

    public static void createSmallWindow(Context context) {
        if (smallWindow != null) {
            return;
        }
        Context app = context.getApplicationContext();
        smallWindow = new FloatWindowSmallView(app);
        if (smallWindowParams == null) {
            smallWindowParams = newParams();
            smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            smallWindowParams.width = FloatWindowSmallView.viewWidth;
            smallWindowParams.height = FloatWindowSmallView.viewHeight;
            // 初始在屏幕右边缘的中间
            smallWindowParams.x = app.getResources().getDisplayMetrics().widthPixels - FloatWindowSmallView.viewWidth;
            smallWindowParams.y = app.getResources().getDisplayMetrics().heightPixels / 2;
        }
        smallWindow.setParams(smallWindowParams);
        getWindowManager(app).addView(smallWindow, smallWindowParams);
    }

    public static void removeSmallWindow(Context context) {
        if (smallWindow != null) {
            getWindowManager(context).removeView(smallWindow);
            smallWindow = null;
        }
    }

    /**
     * The big window covers the screen; it is focusable so its search box can take input.
     */
    public static void createBigWindow(Context context) {
        if (bigWindow != null) {
            return;
        }
        Context app = context.getApplicationContext();
        bigWindow = new FloatWindowBigView(app);
        WindowManager.LayoutParams params = newParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        getWindowManager(app).addView(bigWindow, params);
    }

    public static void closeBigWindow(Context context) {
        if (bigWindow != null) {
            getWindowManager(context).removeView(bigWindow);
            bigWindow = null;
        }
    }

    public static boolean isWindowShowing() {
        return smallWindow != null || bigWindow != null;
    }

    private static WindowManager.LayoutParams newParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Windows over other apps; the type changed in Android 8.
        if (Build.VERSION.SDK_INT >= 26) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        return params;
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
